/*
 * Bridges the app to three remote services (network, function and DLNA), holding one interface
 * reference for each, which the setListener overloads store. Once all three references are
 * non-null, the adapter tells its OnBindService through onBindCompleted, so callers can wait for
 * that before using it. Device get and set commands on the network service are queued on a static
 * single-thread executor, so they run off the caller's thread and reach the service in the order
 * they were queued. Before each set call the queued task also passes the matching status command
 * to the optional restrict filter. Function and most DLNA calls run on the caller's thread, and
 * remote calls that throw RemoteException print a stack trace and fall back to a default return
 * value.
 */
package com.zendanor.Cocoon;

import android.os.Bundle;
import android.os.RemoteException;

import com.zendanor.Cocoon.util.command.Clock;
import com.zendanor.Cocoon.util.command.Display;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.Language;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.Cocoon.util.command.Network;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.util.command.Volume;
import com.zendanor.Cocoon.util.command.Vtuner;
import com.zendanor.CocoonLib.IServiceDLNA;
import com.zendanor.CocoonLib.IServiceDLNACallback;
import com.zendanor.CocoonLib.IServiceDLNACallback2;
import com.zendanor.CocoonLib.IServiceFunction;
import com.zendanor.CocoonLib.IServiceFunctionCallback;
import com.zendanor.CocoonLib.IServiceNetwork;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.WaitCommand;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsdtimer.PollingType;
import com.zendanor.CocoonLib.service.ContentInfo;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * アプリとServiceとの通信ブリッジとして動作するクラスです。
 *
 */
public class ServiceAdapter {

	/**
	 * Keeping this at one is what gives the shared executor its strict first-in, first-out order;
	 * a larger pool would let a set and a following get reach the service in either order.
	 */
	private static final int EXEC_THREAD_MAX = 1;

	/**
	 * This one static pool is shared by every ServiceAdapter instance. With a single worker
	 * thread, queued calls run one at a time and reach the service in the order they were queued.
	 */
	private static ExecutorService sExecutor = Executors.newFixedThreadPool(EXEC_THREAD_MAX);

	/**
	 * Receives onBindCompleted each time a setListener call leaves all three service references
	 * non-null.
	 */
	private OnBindService mBindService;

	/**
	 * Target of every queued device get and set command, and of the network callback registration;
	 * it must be set before any of those methods is called or run.
	 */
	private IServiceNetwork mNetListener;

	/**
	 * Target of the demo mode, polling, device selection and last-status calls, all of which use
	 * it without a null check.
	 */
	private IServiceFunction mAppListener;

	/**
	 * Target of the DLNA search, browse and playback calls; only isPlaybackControlling checks it
	 * for null.
	 */
	private IServiceDLNA mDLNAListener;

	// コマンド送信の制限を行うためのフィルタ
	private IServiceNetworkCallback mRestrictCmdFilter = null;

	/**
	 * コンストラクタ
	 *
	 * @param bindService サービスとの接続処理
	 */
	public ServiceAdapter(OnBindService bindService) {
		mBindService = bindService;
	}

	/**
	 * アプリとNetwork Serviceとの通信ブリッジを設定します。
	 *
	 * @param listener アプリとNetwork Serviceとの通信ブリッジ
	 */
	public void setListener(IServiceNetwork listener) {
		mNetListener = listener;
		// The same three-way check appears in each setListener overload, so whichever call
		// completes the set fires onBindCompleted. For example, setting network, then function,
		// then DLNA fires it once, on the DLNA call. Setting any listener again while the other
		// two are present fires it again, and setting null fires nothing.
		if (mNetListener != null && mAppListener != null && mDLNAListener != null) {
			mBindService.onBindCompleted();
		}
	}

	/**
	 * アプリケーションの手動で指定するコールバックとして有効にします。
	 *
	 * @param listener コールバック
	 */
	public void registerCallback(IServiceNetworkCallback listener) {
		// Registration runs on the caller's thread rather than the executor, so it can take effect
		// before commands that are still queued.
		try {
			mNetListener.registerCallback(listener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * アプリケーションの手動で指定するコールバックからを無効にします。
	 *
	 * @param listener コールバック
	 */
	public void unregisterCallback(IServiceNetworkCallback listener) {
		try {
			mNetListener.unregisterCallback(listener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * コマンド送信の制限を行うためのコールバックを登録します。
	 *
	 * @param listener コールバック
	 */
	public void registerResitctCmdFilter(IServiceNetworkCallback listener) {
		// The field is only stored here and is read when each queued task runs, so a filter set
		// after a command was queued but before it ran is still used; passing null turns the
		// filtering off.
		mRestrictCmdFilter = listener;
	}

	/**
	 * アプリとFunction Serviceとの通信ブリッジを設定します。
	 *
	 * @param listener アプリとFunction Serviceとの通信ブリッジ
	 */
	public void setListener(IServiceFunction listener) {
		mAppListener = listener;
		if (mNetListener != null && mAppListener != null && mDLNAListener != null) {
			mBindService.onBindCompleted();
		}
	}

	public void registerCallback(IServiceFunctionCallback listener) {
		try {
			mAppListener.registerCallback(listener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void unregisterCallback(IServiceFunctionCallback listener) {
		try {
			mAppListener.unregisterCallback(listener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// DLNA
	public void setListener(IServiceDLNA listener) {
		mDLNAListener = listener;
		if (mNetListener != null && mAppListener != null && mDLNAListener != null) {
			mBindService.onBindCompleted();
		}
	}

	public void registerCallback(IServiceDLNACallback callback) {
		try {
			mDLNAListener.registerCallback(callback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void unregisterCallback(IServiceDLNACallback callback) {
		try {
			mDLNAListener.unregisterCallback(callback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void registerCallback(IServiceDLNACallback2 callback) {
		try {
			mDLNAListener.registerCallback2(callback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void unregisterCallback(IServiceDLNACallback2 callback) {
		try {
			mDLNAListener.unregisterCallback2(callback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	//______________________________
	//------ インターフェース ------

	public void getDispSetting() {

		// Returns before the remote call is made and gives no result; the task just runs in its
		// turn behind earlier queued commands.
		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.getDispSetting();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setDisplaySetting(final Display.Type value) {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// The filter hears which status command this set affects before the set is
					// sent; because both steps run in the same task, no other queued command can
					// run between them.
					if (mRestrictCmdFilter != null) {
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetDispSetting);
					}

					// The enum's string form is taken on the worker thread when the task runs, not
					// when the method is called.
					mNetListener.setDisplaySetting(value.getString());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getSIStatus() {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.getSIStatus();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setInputSource(final InputSource.Type value) {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (mRestrictCmdFilter != null) {
						// A set on the input source is paired with the GetSIStatus command, so the
						// filter sees it as affecting that status query.
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetSIStatus);
					}

					mNetListener.setInputSource(value.getString());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getLanguage() {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.getLanguage();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setLangSetting(final Language.Type value) {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (mRestrictCmdFilter != null) {
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetLanguage);
					}

					// Language is the one enum setting sent in its XML string form, through
					// getXMLString, while the other enum settings use getString.
					mNetListener.setLangSetting(value.getXMLString());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getNetStatus() {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.getNetStatus();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setNetControl(final NetControl.Type value) {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (mRestrictCmdFilter != null) {
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetNetStatus);
					}

					mNetListener.setNetControl(value.getString());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getNetworkSetting() {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.getNetworkSetting();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setNetworkSetting(final Network value) {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (mRestrictCmdFilter != null) {
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetNetworkSetting);
					}

					// Unlike the enum-based setters, the whole Network object is handed to the
					// service unchanged.
					mNetListener.setNetworkSetting(value);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getSourceName() {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.getSourceName();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setSourceName(final SourceName value) {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (mRestrictCmdFilter != null) {
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetSourceName);
					}

					mNetListener.setSourceName(value);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getClockStatus() {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.getClockStatus();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setClock(final Clock value) {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (mRestrictCmdFilter != null) {
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetClockStatus);
					}

					mNetListener.setClock(value);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Unlike the other set commands, this one passes nothing to the restrict filter before the
	 * call.
	 */
	public void setVtuner(final Vtuner vtuner) {
		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.setVtuner(vtuner);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getMVStatus() {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.getMVStatus();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The volume travels as a string, passed on unchanged; no range or format check is done here.
	 */
	public void setMasterVolume(final String mv) {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (mRestrictCmdFilter != null) {
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetMVStatus);
					}

					mNetListener.setMasterVolume(mv);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getVolLimStatus() {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.getVolLimStatus();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setVolLimit(final String limit) {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (mRestrictCmdFilter != null) {
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetVolLimStatus);
					}

					mNetListener.setVolLimit(limit);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getStartVolStatus() {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.getStartVolStatus();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setStartVolume(final String standby) {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (mRestrictCmdFilter != null) {
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetStartVolStatus);
					}

					mNetListener.setStartVolume(standby);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getVolLimitAndStartVol() {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.getVolLimitAndStartVol();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * One remote call changes two settings, so the filter is told about both related status
	 * commands, volume limit first and start volume second, before the combined set is sent.
	 */
	public void setVolLimitAndStartVol(final String limit, final String standby) {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (mRestrictCmdFilter != null) {
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetVolLimStatus);
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetStartVolStatus);
					}

					mNetListener.setVolLimitAndStartVol(limit, standby);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getFriendlyName() {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.getFriendlyName();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The name string goes to the service unchanged; an empty or null value is not checked here.
	 */
	public void setFriendlyName(final String value) {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (mRestrictCmdFilter != null) {
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetFriendlyName);
					}

					mNetListener.setFriendlyName(value);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getSleepStatus() {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.getSleepStatus();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}
	public void setSleepTimer(final String value) {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (mRestrictCmdFilter != null) {
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetSleepStatus);
					}

					mNetListener.setSleepTimer(value);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Battery, color and internet radio status are read only; this adapter has no matching set
	 * command for them.
	 */
	public void getBatStatus() {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.getBatStatus();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getColorStatus() {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.getColorStatus();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getIRadioStatus() {

		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mNetListener.getIRadioStatus();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getPowerStatus() {

		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					mNetListener.getPowerStatus();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Delegates with false, so only the power status is passed to the filter and the plain
	 * setPower remote call is used.
	 */
	public void setPower(final String value) {
		setPower(value, false);
	}

	public void setPower(final String value, final boolean setNetworkControl) {
		// Anything other than exactly "ON" or "STANDBY" returns without queuing; the check is
		// case-sensitive, and a null value throws NullPointerException on the caller's thread.
		if (!value.equals("ON") && !value.equals("STANDBY")) {
			return;
		}

		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (mRestrictCmdFilter != null) {
					try {
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetPowerStatus);
						// With the flag true, both the power and the network control statuses are
						// passed to the filter, and one combined call carries the value and the
						// flag; with it false, only the power status is passed and setPower is
						// used.
						if (setNetworkControl) {
							mRestrictCmdFilter.useSetCmd(WaitCommand.GetNetworkControl);
							mNetListener.setPowerAndNetworkControl(value, setNetworkControl);
						} else {
							mNetListener.setPower(value);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void getNetworkControl() {

		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					mNetListener.getNetworkControl();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setNetworkControl(final String value) {
		// Only exact "ON" or "OFF" is accepted; any other value is dropped before queuing, and
		// null throws NullPointerException on the caller's thread.
		if (!value.equals("ON") && !value.equals("OFF")) {
			return;
		}

		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (mRestrictCmdFilter != null) {
					try {
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetNetworkControl);
						mNetListener.setNetworkControl(value);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void getAutoStandby() {

		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					mNetListener.getAutoStandby();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setAutoStandby(final String value) {
		// Same exact "ON"/"OFF" gate as network control; any other string is ignored without
		// notice to the caller.
		if (!value.equals("ON") && !value.equals("OFF")) {
			return;
		}

		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (mRestrictCmdFilter != null) {
					try {
						mRestrictCmdFilter.useSetCmd(WaitCommand.GetAutoStandby);
						mNetListener.setAutoStandby(value);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	//_____________________________
	//------ アプリケーション制御 --

	/**
	 * デモモードを設定します。
	 *
	 * @param enable true なら有効にします。
	 */
	public void setDemoMode(boolean enable) {
		// Runs on the caller's thread; if the remote call fails, the demo setting is left as the
		// service last had it.
		try {
			mAppListener.setDemoMode(enable);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * デモモードか否かを取得します。
	 *
	 * @return true ならデモ
	 */
	public boolean isDemoMode() {
		// Starts as true, so a failed remote call makes the caller treat the app as in demo mode.
		boolean demo = true;
		try {
			demo = mAppListener.isDemoMode();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return demo;
	}

	/**
	 * ポーリングを有効にします。
	 *
	 * @param pollingType ポーリングの種類
	 */
	public void requestStartPolling(PollingType pollingType) {
		// The polling type is passed through as given, on the caller's thread and not queued
		// behind device commands.
		try {
			mAppListener.requestStartPolling(pollingType);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ポーリングを無効にします。
	 */
	public void requestStopPolling() {
		try {
			mAppListener.requestStopPolling();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public boolean requestReStartPolling() {
		// A failed remote call yields false, the same value as a service that declines to restart
		// polling.
		boolean result = false;
		try {
			result = mAppListener.requestReStartPolling();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 接続対象のデバイスを選択します。
	 *
	 * @param device 選択したデバイス
	 */
	public void selectedCurrentDevice(DSDDevice device) {
		try {
			mAppListener.selectedCurrentDevice(device);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 選択されているデバイスを取得します。
	 *
	 * @return 接続しているデバイス
	 */
	public DSDDevice getCurrentDevice() {
		// Null means either that no device is selected or that the call failed; the caller cannot
		// tell which from the result.
		DSDDevice device = null;
		try {
			device = mAppListener.getCurrentDevice();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return device;
	}

	/**
	 * サービスで登録されているデバイスを取得します。
	 *
	 * @return デバイスリスト
	 */
	public List<DSDDevice> getDevices() {
		// A failed call returns null rather than an empty list, so callers need a null check
		// before iterating.
		List<DSDDevice> deviceList = null;
		try {
			deviceList = mAppListener.getDevices();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return deviceList;
	}

	/**
	 * ポーリングでの最後にリモートで操作された MV 情報を取得します。
	 *
	 * @return 最後に操作された MV 情報
	 */
	public Volume getLastMV() {
		// Returns null when the remote call fails; the caller gets no other sign of the error.
		Volume volume = null;
		try {
			volume = mAppListener.getLastMV();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return volume;
	}

	/**
	 * ポーリングでの最後にリモートで操作された Input Source の情報を取得します。
	 *
	 * @return 最後に操作された Input Sourceの情報
	 */
	public InputSource getLastSIStatus() {
		// Returns null on failure, the same as getLastMV.
		InputSource inputSource = null;
		try {
			inputSource = mAppListener.getLastSIStatus();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return inputSource;
	}

	/**
	 * MRからデバイス情報を取得します。
	 */
	public void getDeviceInfomation(final boolean disableNoticeToListener) {

		// Unlike the other function service calls, this one is queued on the shared executor, so
		// it runs after any device commands already waiting; the flag is passed through unchanged.
		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mAppListener.getDeviceInfomation(disableNoticeToListener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread and yields null when the remote call fails.
	 */
	public ContentInfo getPlayContentInfo() {
		ContentInfo ci = null;
		try {
			ci = mAppListener.getPlayContentInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ci;
	}

	/* for DMR START --> */

	/**
	 * DMC Component
	 */
	public void deviceSearch() {
		// Queued, so the search starts only after earlier device commands have been sent.
		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mDLNAListener.deviceSearch();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * DMR List の更新
	 */
	public void refreshDeviceList() {
		// Queued like deviceSearch, so a refresh requested after a search reaches the service
		// after it.
		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					mDLNAListener.refreshDeviceList();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * DMS List の更新
	 */
	public void refreshServerList() {
		// Runs at once on the caller's thread, not queued like the renderer list refresh, so it
		// can reach the service before earlier queued commands.
		try {
			mDLNAListener.refreshServerList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int startGetContentList(String deviceId, String containerId, String sortCriteria) {
		try {
			// The service's return value is passed straight through, and -1 is returned when the
			// remote call fails.
			return mDLNAListener.startGetContentList(deviceId, containerId, sortCriteria);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int startSearchContentList(String deviceId, String containerId, String searchCriteria) {
		try {
			// Same contract as startGetContentList: it returns the service's value, or -1 when the
			// remote call fails.
			return mDLNAListener.startSearchContentList(deviceId, containerId, searchCriteria);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void cancelContentListOperation(int requestId) {
		try {
			// Takes a request id as returned by the two start methods and passes it through; -1 is
			// not filtered out.
			mDLNAListener.cancelContentListOperation(requestId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void cancelAllContentListOperation() {
		try {
			// Sent at once, not through the executor.
			mDLNAListener.cancelAllContentListOperation();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


	/**
	 * DMR Playback Service Component
	 */
	public void requestDLNAPlaybackStatus() {
		try {
			mDLNAListener.requestPlaybackStatus();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void registerDLNAPlaybackNotificationEvents(String[] eventNames, boolean enableAtStartPoliling) {
		try {
			// The event names and flag are forwarded unchanged on the caller's thread.
			mDLNAListener.registerPlaybackNotificationEvents(eventNames, enableAtStartPoliling);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void unregisterDLNAPlaybackNotificationEvents(String[] eventNames, boolean restartPoliling) {
		try {
			// Mirrors registerDLNAPlaybackNotificationEvents, passing the names and the restart
			// flag through unchanged.
			mDLNAListener.unregisterPlaybackNotificationEvents(eventNames, restartPoliling);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void executeDLNAPlaybackCommand(Bundle commandSet) {
		// A null bundle is ignored, with no remote call and no filter notification.
		if (commandSet != null) {
			try {
				if (mRestrictCmdFilter != null) {
					// The filter is told about each key the bundle holds, so a bundle with both
					// "position" and "volume_value" marks both the seek and the set-volume command
					// before the single playback call. Other keys mark nothing.
					if (commandSet.containsKey("position")) {
						mRestrictCmdFilter.useSetCmd(WaitCommand.DLNA_Seek);
					}
					if (commandSet.containsKey("volume_value")) {
						mRestrictCmdFilter.useSetCmd(WaitCommand.DLNA_SetVolume);
					}
				}

				mDLNAListener.executePlaybackCommand(commandSet);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isPlaybackControlling() {
		boolean ret = false;
		// Returns false without a remote call while the DLNA service is not set, and also when the
		// call fails.
		if (mDLNAListener != null) {
			try {
				ret = mDLNAListener.isPlaybackControlling();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	public void viewHomeFinish() {
		try {
			// Sent directly on the caller's thread, not through the executor.
			mDLNAListener.viewHomeFinish();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/* <-- for DMR END */

}
