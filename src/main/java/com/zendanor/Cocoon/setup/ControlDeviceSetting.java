/*
 * Lists the devices found on the network and takes the device the user picks through a start-up
 * sequence before leaving this screen. initialize registers three service callbacks and then
 * starts a search. Tapping a row remembers the previous device, selects the new one and asks for
 * its information. The replies chain through the callbacks: device information leads to a language
 * send, then a clock status request, an optional clock send, and finally the room-name judgement
 * and navigation. Every callback posts its work to mHandler, so view and field changes run on that
 * handler's thread. A 5 second timeout alerts if no device appears after a search, and release
 * unregisters the callbacks.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zendanor.Cocoon.Boot;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.adapter.DeviceAdapter;
import com.zendanor.Cocoon.skindb.IconState;
import com.zendanor.Cocoon.util.AppSettings;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.Clock;
import com.zendanor.Cocoon.util.command.Language;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.ListViewEx;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceDLNACallback;
import com.zendanor.CocoonLib.IServiceDLNACallbackStub;
import com.zendanor.CocoonLib.IServiceFunctionCallback;
import com.zendanor.CocoonLib.IServiceFunctionCallbackStub;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * ControlDevice
 *
 */
public class ControlDeviceSetting extends Setting.SetttingViewBase {
	/**
	 * タイトル
	 */
	protected static final int TITLEBAR_TITLE = R.string.S06_devices;
	/**
	 * タイムアウト
	 */
	protected static final int TIMEOUT = 5000;
	/** レイアウトビュー */
	protected LinearLayoutEx mItems;
	/** ListViewEx */
	protected ListViewEx mListView;
	/** Adapter */
	protected DeviceAdapter mAdapter;
	/** インフレータ */
	protected LayoutInflater mInflater;
	/** 最終のデバイス */
	protected DSDDevice mLastDevice;
	/** リフレッシュ完了フラグ */
	protected boolean mIsRefreshComplete = false;
	/** フレンドリー名取得フラグ */
	protected boolean mIsGetFriendlyName = true;
	/** エラー表示フラグ */
	protected boolean mIsShowErrorDialog = false;
	/** イベントリスナー */
	protected ControlDeviceEventListener mListener = new ControlDeviceEventListener();

	/**
	 * コンストラクタ
	 *
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            アトリビュート属性
	 */
	public ControlDeviceSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初期化
	 *
	 */
	@Override
	public void initialize() {
		LogUtil.IN();

		// The callbacks are registered before setup() at the end of this method starts a search,
		// so that add-device and refresh-complete events caused by that search can reach this
		// view.
		mService.registerCallback(mAppCallback);
		mService.registerCallback(mNetCallback);
		mService.registerResitctCmdFilter(mNetCallback);
		mService.registerCallback(mDLNACallback);
		mInflater = LayoutInflater.from(getContext());
		mItems = (LinearLayoutEx) findViewById(R.id.control_device_items);
		createTitle(mItems, getContext().getString(R.string.S06_choose_a_device));
		mListView = (ListViewEx) findViewById(R.id.device_list_view);
		// A cache color hint of 0 makes the list's scrolling cache transparent, so the row
		// background shows through while scrolling.
		mListView.setCacheColorHint(0);
		mListView.setAlwaysDrawnWithCacheEnabled(true);
		mListView.setOnItemClickListener(mListener);
		// The same mListener receives both the list's row clicks and the adapter's cell and arrow
		// events, so every selection path ends in ControlDeviceEventListener.
		mAdapter = new DeviceAdapter(mListView.getContext(),
				R.layout.device_listitem);
		mAdapter.setListener(mListener);
		mListView.setAdapter(mAdapter);
		setup();
		LogUtil.OUT();
	}

	@Override
	public void doOnPause() {
	}

	@Override
	public void doOnResume() {
		// Asks for the friendly name again on resume whenever a device is selected. The reply
		// arrives in onGetFriendlyName, which renames the current row.
		DSDDevice device = mService.getCurrentDevice();
		if (mIsGetFriendlyName == true && device != null) {
			mService.getFriendlyName();
		}
	}

	@Override
	public void storeAppData() {
	}

	/**
	 * setup
	 *
	 */
	protected void setup() {
		refreshDevices();
	}

	@Override
	public int getTitleTextId() {
		// Sends an analytics screen view each time the title id is requested, not only once per
		// screen.
		GaUtil.doSendView(getContext(),"Control Devices");
		return TITLEBAR_TITLE;
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public int getLeftButtonTextId() {
		return R.string.navigation_bar_back;
	}

	@Override
	public int getLeftButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public void onLeftButtonClick() {
		showPreviousView();
	}

	@Override
	public int getRightButtonTextId() {
		return 0;
	}

	@Override
	public int getRightButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public void onRightButtonClick() {
		// A new search is allowed only when nothing is in progress and the last search has
		// finished. mIsRefreshComplete becomes true in onRefreshComplete, or at once when Wi-Fi is
		// off.
		if (mProgress.isShowing()==false && mIsRefreshComplete == true) {
			refreshDevices();
		}
	}

	@Override
	public Drawable getRightButtonImage() {
		return IconState.getIconRefresh(getContext());
	}

	@Override
	protected void release() {
		mService.unregisterCallback(mAppCallback);
		mService.unregisterCallback(mDLNACallback);
		mService.unregisterCallback(mNetCallback);
		mProgress.dismiss();
	}

	/**
	 * Wifi接続チェック
	 *
	 * @return true:Wifiが有効 false:Wifiが無効
	 */
	protected boolean isWifiEnabled(){
		WifiManager wm = (WifiManager) getContext().getSystemService(
				Context.WIFI_SERVICE);
		// WifiManager.isWifiEnabled reports whether the radio is switched on, not whether it is
		// connected to a network.
		return wm.isWifiEnabled();
	}

	/**
	 * リフレッシュ
	 *
	 */
	protected void refreshDevices() {
		// With Wi-Fi on, the list is reduced to the current device while the service searches, and
		// the timeout is armed; onAddDevice cancels it. With Wi-Fi off no search runs and the flag
		// is set at once, so the refresh button stays usable.
		if (isWifiEnabled()) {
			mProgress.doShow();
			mIsRefreshComplete = false;
			mService.refreshDeviceList();
			viewRefresh();
			// タイムアウトのセット
			mHandler.postDelayed(mTimeOut, TIMEOUT);
		} else {
			mIsRefreshComplete = true;
			viewRefresh();
		}
	}

	/**
	 * Viewのリフレッシュ
	 */
	protected void viewRefresh(){
		if (mAdapter != null) {
			DSDDevice device = mService.getCurrentDevice();
			// The adapter is reset with the current device, which may be null, and the friendly
			// name is requested again for a non-null device.
			mAdapter.clear(device);
			mAdapter.notifyDataSetChanged();
			if (mIsGetFriendlyName == true && device != null) {
				mService.getFriendlyName();
			}
		}
	}

	/**
	 * 更新
	 *
	 */
	protected void update() {
		DSDDevice device = mService.getCurrentDevice();
		// The current device must be non-null here. Without cached device information, the service
		// is asked for it and the reply arrives in onGetDeviceInfoSuccess or onGetDeviceInfoError.
		// With the information already cached, the fetch is skipped and the special boot runs
		// directly.
		if (device.getDeviceInfomation() == null) {
			// 情報の更新
			mService.getDeviceInfomation(false);
		} else {
			//起動処理を実行
			mActivity.doSpecialBoot();
		}
	}

	/**
	 * デバイスの更新
	 */
	protected void updateDevices() {
		LogUtil.v("do updateDevices");

		DSDDevice device = mService.getCurrentDevice();
		List<DSDDevice> devices = mService.getDevices();

		// Adapterの更新
		mAdapter.updateDisplayList(devices, device);
		// The adapter is set on the list again after its data changes, so the list rebuilds every
		// row. onGetFriendlyName does the same.
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 項目をクリック
	 */
	protected void doItemClick() {
		LogUtil.v("do doItemClick");
		// The friendly-name screen opens only when no selection or search is in progress.
		if(mProgress.isShowing() == false){
			// フレンドリーネームを設定する
			showNextView(Setting.SetttingViews.VIEW_FRIENDLY);
		}
	}

	/**
	 * タイトルを生成する
	 *
	 * @param newView
	 *            ビューグループ
	 * @param msg
	 *            メッセージ
	 */
	protected void createTitle(ViewGroup newView, String msg) {
		View vitem = mInflater.inflate(R.layout.setup_text_title,
				newView, false);
		TextViewEx title = (TextViewEx) vitem.findViewById(R.id.text_title);
		FontUtil.setTypefaceBd(title);
		// A null message is shown as an empty title.
		if (msg == null) {
			title.setText("");
		} else {
			title.setText(msg);
		}
		newView.addView(vitem);
	}

	/**
	 * デバイス名の選択
	 *
	 * @return EnRoomNameSettingJudge 判定結果
	 */
	private Boot.EnRoomNameSettingJudge judgeDispRoomNameSetting() {
		// The result is NO when the current device or the device list is null. It is SAMENAME when
		// another device with a different UDN has the same friendly name. Otherwise it is YES, or
		// NO when the current UDN equals the last saved UDN. For example, with the current device
		// "Kitchen"/A and another device "Kitchen"/B, the result is SAMENAME. With a unique name
		// and a saved UDN of A, it is NO; with a saved UDN of B, it is YES.
		Boot.EnRoomNameSettingJudge enRoomNameSettingJudgeAns = Boot.EnRoomNameSettingJudge.ENROOMNAMESETTINGJUDGE_NO;
		// 選択されたデバイスの情報
		DSDDevice currentDevice = mService.getCurrentDevice();
		List<DSDDevice> devices = mService.getDevices();
		if (currentDevice == null || devices == null) {
			return enRoomNameSettingJudgeAns;
		} else {
			// 同名ルームが存在するか
			boolean isSameName = false;
			for (DSDDevice device : devices) {
				if (currentDevice != null) {
					// equals is called on the current device's friendly name, so that name must be
					// non-null. An entry with the current UDN, meaning the current device itself,
					// is never counted as a duplicate.
					if (currentDevice.getFriendlyName().equals(
							device.getFriendlyName())) {
						if (!currentDevice.getUdn().equals(device.getUdn())) {
							isSameName = true;
							break;
						}
					}
				}
			}

			if (isSameName) {// 同名ルームが存在時、同名ルームフラグを返却する
				return Boot.EnRoomNameSettingJudge.ENROOMNAMESETTINGJUDGE_SAMENAME;
			} else {// 同名ルームが存在しないときの処理

				// 接続したデバイスのUDNを取得する
				String lastUDN = AppSettings.getLastUDN(getContext());

				// 同一デバイス判定
				if (currentDevice.getUdn().equals(lastUDN)) {
					enRoomNameSettingJudgeAns = Boot.EnRoomNameSettingJudge.ENROOMNAMESETTINGJUDGE_NO;// Friendly
																									// Nameを表示しない
				} else {
					enRoomNameSettingJudgeAns = Boot.EnRoomNameSettingJudge.ENROOMNAMESETTINGJUDGE_YES;// Friendly
																									// Nameを表示する
				}

				return enRoomNameSettingJudgeAns;
			}

		}

	}

	/**
	 * Friendly Name表示判断
	 *
	 * @param enRoomNameSettingJudgeAns
	 *            判定結果
	 */
	protected void dispRoomName(final Boot.EnRoomNameSettingJudge enRoomNameSettingJudgeAns) {
		LogUtil.v("do dispRoomName");
		// The progress dialog is hidden and the callbacks are released before the next view is
		// shown, so later service events no longer reach this screen. YES and SAMENAME both open
		// the friendly-name view, with different source pages; NO and any other value show
		// VIEW_NONE.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgress.hide();
				release();
				switch (enRoomNameSettingJudgeAns) {
				default:
					showNextView(Setting.SetttingViews.VIEW_NONE);
					break;
				case ENROOMNAMESETTINGJUDGE_YES:
					showNextView(Setting.SetttingViews.VIEW_FRIENDLY, Setting.EnFromPage.ENFROMPAGE_BOOTFIRST);
					break;
				case ENROOMNAMESETTINGJUDGE_SAMENAME:
					showNextView(Setting.SetttingViews.VIEW_FRIENDLY, Setting.EnFromPage.ENFROMPAGE_BOOTFLOW);
					break;
				}
			}
		});
	}

	/**
	 * App のコールバックの生成
	 */
	private IServiceFunctionCallback mAppCallback = new IServiceFunctionCallbackStub() {

		@Override
		public void onGetDeviceInfoSuccess(final boolean isLastOne)
				throws RemoteException {
			super.onGetDeviceInfoSuccess(isLastOne);

			mHandler.post(new Runnable() {
				public void run() {
					// DLNAのコールバックを解除する
					mActivity.unregisterDLNAPlayback();
					// GCを呼ぶ
					System.gc();
					// Saved control items are cleared because a new device's information has just
					// arrived.
					AppSettings.clearControlItems(getContext());

					final DSDDevice device = mService.getCurrentDevice();
					// スキン情報の変更
					int new_skin = device.getDeviceInfomation()
							.getDeviceColor();
					// The device's color is stored as "skin" in the private "skin_option"
					// preferences. apply() writes to storage asynchronously.
					SharedPreferences sp = getContext().getSharedPreferences(
							"skin_option", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putInt("skin", new_skin);
					edit.apply();

					if (device != null) {
						// デバイスの情報が取得できているか
						if (device.getDeviceInfomation() != null) {
							// For communication API versions below 220, isLastOne decides the next
							// step: when false the language is sent, and when true the flow goes
							// straight to clock status. From version 220 on, the device's
							// language-set flag decides instead. For example, version 210 with
							// isLastOne false sends the language, while version 230 with the flag
							// set asks for clock status. A successful language send reaches
							// onSuccess("SetLangSetting"), which then asks for clock status.
							if(device.getDeviceInfomation().getCommApiVers()<220) {
								if(!isLastOne) {
									// 言語設定を送信する
									String lang = AppSettings.getLanguage(getContext());
									try {
										// If the stored language setting cannot be mapped and
										// getDispObject throws, English is sent instead.
										Language.Type dispLang = Language.Type.getDispObject(lang);
										mService.setLangSetting(dispLang);
									} catch (Exception e) {
										// Exception時は英語を設定する
										mService.setLangSetting(Language.Type.ENG);
									}
								} else {
									mService.getClockStatus();
								}
							} else {
								if (!device.getDeviceInfomation().getLanguageHasSetFlag()) {
									// 言語設定を送信する
									String lang = AppSettings.getLanguage(getContext());

									try {
										Language.Type dispLang = Language.Type.getDispObject(lang);
										mService.setLangSetting(dispLang);
									} catch (Exception e) {
										// Exception時は英語を設定する
										mService.setLangSetting(Language.Type.ENG);
									}
								} else {
									// 言語が既に設定済み
									mService.getClockStatus();
								}
							}
						}
					}
				}
			});
		}

		/**
		 * モデル判定にエラー発生
		 */
		@Override
		public void onGetDeviceInfoError() throws RemoteException {
			super.onGetDeviceInfoError();
			mHandler.post(new Runnable() {
				public void run() {
					mProgress.hide();

					// On OK, the previously selected device and its demo mode are restored from
					// mLastDevice, then a new search is posted. mIsShowErrorDialog is true only
					// while this dialog is open.
					mIsShowErrorDialog = true;
					final CommonAlertDialog dialog = new CommonAlertDialog(
							getContext(), R.string.P19_message);
					dialog.setPositiveListener(R.string.P19_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface i, int id) {
									mService.setDemoMode(mLastDevice
											.isDemoDevice());
									mService.selectedCurrentDevice(mLastDevice);
									mIsShowErrorDialog = false;
									mHandler.post(new Runnable() {
										public void run() {
											refreshDevices();
										}
									});
								}
							});
					mActivity.showDialog(dialog);
				}
			});
		}
	};

	/**
	 * DLNA のコールバックの生成
	 */
	protected IServiceDLNACallback mDLNACallback = new IServiceDLNACallbackStub() {

		@Override
		public void onAddDevice() throws RemoteException {
			super.onAddDevice();

			// The first device reported cancels the pending 5 second timeout and hides the
			// progress dialog before the list is rebuilt.
			mHandler.post(new Runnable() {
				public void run() {
					// ProgressDialogを非表示にする
					mProgress.hide();
					// タイムアウトの解除
					mHandler.removeCallbacks(mTimeOut);
					updateDevices();
				}
			});

		}

		@Override
		public void onRemoveDevice() throws RemoteException {
			super.onRemoveDevice();

			mHandler.post(new Runnable() {
				public void run() {
					updateDevices();
				}
			});
		}

		/**
		 * リフレッシュ完了通知
		 */
		@Override
		public void onRefreshComplete() throws RemoteException {
			super.onRefreshComplete();
			mHandler.post(new Runnable() {
				public void run() {
					// This flag re-enables the refresh button, which onRightButtonClick checks.
					mIsRefreshComplete = true;
				}
			});
		}
	};

	/**
	 * ネットワーク関連のコールバックの生成
	 */
	private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub() {

		/**
		 *  ネットワーク接続に成功
		 */
		@Override
		public void onSuccess(final String cmd) throws RemoteException {
			super.onSuccess(cmd);

			// The reply is handled after a one second delay. SetLangSetting leads to a clock
			// status request, and SetClockTimeZone ends the sequence. Any other command name is
			// ignored.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(cmd.equalsIgnoreCase("SetLangSetting")) {
						mService.getClockStatus();
					} else if (cmd.equalsIgnoreCase("SetClockTimeZone")) {

						// ルーム名設定画面の表示判断
						Boot.EnRoomNameSettingJudge enRoomNameSettingJudgeAns = judgeDispRoomNameSetting();

						DSDDevice mDevice = mService.getCurrentDevice();
						String strUDN = mDevice.getUdn();
						String strIP = mDevice.getIpAddress();

						// Udn保持領域
						AppSettings.setLastUDN(getContext(), strUDN);

						// IP保持領域
						AppSettings.setLastIP(getContext(), strIP);

						dispRoomName(enRoomNameSettingJudgeAns);
					}
				}
			}, 1000);
		}

		/**
		 * ネットワーク接続に失敗
		 */
		@Override
		public void onError() throws RemoteException {
			super.onError();

			// Any network failure leaves this screen and shows the connection error screen.
			mHandler.post(new Runnable() {
				public void run() {
					// ProgressDialogを非表示にする
					mProgress.hide();
					// ControlDevice画面を離れる
					release();
					// 接続に失敗
					mActivity.showConnectionError();
				}

			});
		}

		/**
		 * フレンドリーネーム取得完了
		 */
		@Override
		public void onGetFriendlyName(final String value) throws RemoteException {
			super.onGetFriendlyName(value);

			mHandler.post(new Runnable() {
				public void run() {
					// 選択されたデバイスの情報
					DSDDevice dsdDevice = mService.getCurrentDevice();
					// 選択されたデバイスの情報に表示するルーム名の情報を設定する
					dsdDevice.setFriendlyName(value);
					// AdapterのcurrentItemを更新する
					mAdapter.updateCurrentItem(dsdDevice);
					// Adapterの更新
					mListView.setAdapter(mAdapter);
				}
			});
		}

		/**
		 * 時計状態取得完了
		 */
		@Override
		public void onGetClockStatus(final Clock value) throws RemoteException {
			super.onGetClockStatus(value);

			mHandler.post(new Runnable() {
				public void run() {
					// When the device clock is automatic, a clock is sent in automatic mode with
					// the phone's current daylight-saving state, and the room-name step is left to
					// onSuccess. When the clock is manual, the room-name step runs here in the
					// same order as in onSuccess.
					if (value.isAuto()) {
						Clock clock = new Clock();
						clock.setMode(true);

						boolean inDaylightTime = TimeZone.getDefault()
								.inDaylightTime((new Date()));
						clock.setSummer(inDaylightTime);
						clock.setTimeZone(clock.getTimeZoneValue());

						mService.setClock(clock);
					} else {

						// ルーム名設定画面の表示判断
						Boot.EnRoomNameSettingJudge enRoomNameSettingJudgeAns = judgeDispRoomNameSetting();

						DSDDevice mDevice = mService.getCurrentDevice();
						String strUDN = mDevice.getUdn();
						String strIP = mDevice.getIpAddress();

						// Udn保持領域
						AppSettings.setLastUDN(getContext(), strUDN);

						// IP保持領域
						AppSettings.setLastIP(getContext(), strIP);

						dispRoomName(enRoomNameSettingJudgeAns);
					}
				}
			});
		}
	};

	/**
	 * Adapter と ListViewのイベントリスナー
	 *
	 */
	class ControlDeviceEventListener implements AdapterView.OnItemClickListener,
			DeviceAdapter.OnChangeListener {
		/**
		 * 選択したアイテムがカレントと同じかチェックする
		 *
		 * @param pos
		 *            アイテム位置
		 *
		 * @return チェックの結果
		 */
		protected boolean isCurrentDevice(int pos) {
			// Whether a row is current comes from the adapter's select flag on that row, not from
			// comparing devices.
			DeviceAdapter.DispDevice disp = (DeviceAdapter.DispDevice) mAdapter.getItem(pos);
			return disp.isSelect();
		}

		/**
		 * アイテムをクリックする（セルの選択）
		 *
		 * @param pos
		 *            アイテム位置
		 */
		@Override
		public void onChooseCellClick(int pos) {
			LogUtil.IN();

			// Taps are ignored while the progress dialog is showing, so two selection sequences
			// cannot overlap.
			if(mProgress.isShowing()) {
				return;
			}
			mSoundEffect.setSoundEffect();

			mProgress.doShow();

			// Tapping the current device only continues the start-up through update(). Tapping
			// another device turns demo mode off, keeps the old device in mLastDevice so
			// onGetDeviceInfoError can restore it, and selects the new one.
			if (isCurrentDevice(pos)) {
				update();
			} else {
				mService.setDemoMode(false);
				mLastDevice = mService.getCurrentDevice();
				DeviceAdapter.DispDevice disp = (DeviceAdapter.DispDevice) mAdapter.getItem(pos);
				mService.selectedCurrentDevice(disp.getDevice());
				update();
			}
			LogUtil.OUT();
		}

		/**
		 * アイテムをクリックする（アローの選択）
		 *
		 * @param pos
		 *            アイテム位置
		 */
		@Override
		public void onChooseArrowClick(int pos) {
			LogUtil.IN();
			// 選択したデバイスと選択されたデバイスが同じなら、次の画面（フレンドリーネーム選択画面）に進む
			if (isCurrentDevice(pos)) {
				doItemClick();
			}
			LogUtil.OUT();
		}

		/**
		 * アイテムをクリックする
		 *
		 * @param parent
		 *            親ビュー
		 * @param view
		 *            ビュー
		 * @param pos
		 *            アイテム位置
		 * @param id
		 *            アイテムのID
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			LogUtil.IN();
			// A plain row click takes the same path as a cell tap.
			onChooseCellClick(pos);
			LogUtil.OUT();
		}
	}

	/**
	 * タイムアウト ※通信タイムアウト 5秒
	 */
	protected Runnable mTimeOut = new Runnable() {
		public void run() {
			// The alert appears only if the progress dialog is still showing after 5 seconds,
			// meaning no device was added. Its OK button just hides the keyboard and does not
			// search again.
			if (mProgress.isShowing()) {
				mProgress.hide();
				// Alert Dialogを表示する
				final CommonAlertDialog dialog = new CommonAlertDialog(
						getContext(), R.string.P19_message);
				dialog.setPositiveListener(R.string.P19_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface i, int id) {
								hideKeyBoard();
							}
						});
				mActivity.showDialog(dialog);
			}
		}
	};
}
