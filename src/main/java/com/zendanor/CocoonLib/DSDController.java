/*
 * Runs an Android service that lets bound clients control a networked audio device and browse
 * media servers through three AIDL interfaces, chosen by the action string used to bind. Device
 * commands become ApiCommand objects. These are posted through ApiOperation, ApiOperationAsync or,
 * in demo mode, ApiOperationDemo, and results come back through onSuccess and onError, which fan
 * them out to registered network callbacks. Device search results arrive through onAddDevice and
 * onRemoveDevice, and playback and server events arrive through a DMDeviceController listener;
 * each kind is broadcast on its own RemoteCallbackList. The demo flag, the current device held by
 * DSDDeviceManager and the cached volume and input-source readings are shared across these paths.
 * onCreate must run before any binder call, because it builds the handler, the controller and the
 * poller.
 */
package com.zendanor.CocoonLib;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.zendanor.Cocoon.util.AppSettings;
import com.zendanor.Cocoon.util.FileUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.AutoStandby;
import com.zendanor.Cocoon.util.command.Clock;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.Cocoon.util.command.Network;
import com.zendanor.Cocoon.util.command.NetworkControl;
import com.zendanor.Cocoon.util.command.Sleep;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.util.command.Volume;
import com.zendanor.Cocoon.util.command.Vtuner;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;
import com.zendanor.CocoonLib.dsdtimer.Polling;
import com.zendanor.CocoonLib.dsdtimer.PollingType;
import com.zendanor.CocoonLib.other.dsdmscommand.GetAutoStandby;
import com.zendanor.CocoonLib.other.dsdmscommand.GetBatStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.GetClockStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.GetColorStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.GetDispSetting;
import com.zendanor.CocoonLib.other.dsdmscommand.GetFriendlyName;
import com.zendanor.CocoonLib.other.dsdmscommand.GetIRadioStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.GetLanguage;
import com.zendanor.CocoonLib.other.dsdmscommand.GetMVStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.GetNetStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.GetNetworkControl;
import com.zendanor.CocoonLib.other.dsdmscommand.GetNetworkSetting;
import com.zendanor.CocoonLib.other.dsdmscommand.GetPowerStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.GetSIStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.GetSleepStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.GetSourceName;
import com.zendanor.CocoonLib.other.dsdmscommand.GetStartVolStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.GetVolLimStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.SetAutoStandby;
import com.zendanor.CocoonLib.other.dsdmscommand.SetAuxName;
import com.zendanor.CocoonLib.other.dsdmscommand.SetClockManual;
import com.zendanor.CocoonLib.other.dsdmscommand.SetClockSummer;
import com.zendanor.CocoonLib.other.dsdmscommand.SetClockTimeMode;
import com.zendanor.CocoonLib.other.dsdmscommand.SetClockTimeZone;
import com.zendanor.CocoonLib.other.dsdmscommand.SetDHCPStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.SetDisplaySetting;
import com.zendanor.CocoonLib.other.dsdmscommand.SetFriendlyName;
import com.zendanor.CocoonLib.other.dsdmscommand.SetGateway;
import com.zendanor.CocoonLib.other.dsdmscommand.SetIPAddress;
import com.zendanor.CocoonLib.other.dsdmscommand.SetIdeviceName;
import com.zendanor.CocoonLib.other.dsdmscommand.SetInputSource;
import com.zendanor.CocoonLib.other.dsdmscommand.SetIradio1Name;
import com.zendanor.CocoonLib.other.dsdmscommand.SetIradio2Name;
import com.zendanor.CocoonLib.other.dsdmscommand.SetIradio3Name;
import com.zendanor.CocoonLib.other.dsdmscommand.SetIradio4Name;
import com.zendanor.CocoonLib.other.dsdmscommand.SetIradio5Name;
import com.zendanor.CocoonLib.other.dsdmscommand.SetIradio6Name;
import com.zendanor.CocoonLib.other.dsdmscommand.SetLangSetting;
import com.zendanor.CocoonLib.other.dsdmscommand.SetMasterVolume;
import com.zendanor.CocoonLib.other.dsdmscommand.SetNetControl;
import com.zendanor.CocoonLib.other.dsdmscommand.SetNetworkControl;
import com.zendanor.CocoonLib.other.dsdmscommand.SetPower;
import com.zendanor.CocoonLib.other.dsdmscommand.SetPrimaryDNS;
import com.zendanor.CocoonLib.other.dsdmscommand.SetProxyAddress;
import com.zendanor.CocoonLib.other.dsdmscommand.SetProxyName;
import com.zendanor.CocoonLib.other.dsdmscommand.SetProxyPort;
import com.zendanor.CocoonLib.other.dsdmscommand.SetProxyStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.SetSecondaryDNS;
import com.zendanor.CocoonLib.other.dsdmscommand.SetSleepTimer;
import com.zendanor.CocoonLib.other.dsdmscommand.SetStartVolume;
import com.zendanor.CocoonLib.other.dsdmscommand.SetSubnetMask;
import com.zendanor.CocoonLib.other.dsdmscommand.SetUsbName;
import com.zendanor.CocoonLib.other.dsdmscommand.SetVolLimit;
import com.zendanor.CocoonLib.other.dsdmscommand.SetVtunerMimeType;
import com.zendanor.CocoonLib.other.dsdmscommand.SetVtunerTitle;
import com.zendanor.CocoonLib.other.dsdmscommand.SetVtunerURL;
import com.zendanor.CocoonLib.other.dsdmscommand.deviceinfo.GetDeviceInfomationThread;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiOperation;
import com.zendanor.CocoonLib.other.webapi.ApiOperationAsync;
import com.zendanor.CocoonLib.other.webapi.ApiOperationDemo;
import com.zendanor.CocoonLib.other.webapi.CommandArray;
import com.zendanor.CocoonLib.service.ContentInfo;
import com.zendanor.CocoonLib.service.NetworkInfoUpdateIntentService;

import java.util.List;

/**
 * Acts as the result listener for command posting and as the device search listener. It passes
 * itself (mService) to those singletons, so their responses land in onSuccess, onError,
 * onAddDevice and onRemoveDevice on whatever thread delivers them.
 */
public class DSDController extends Service implements ApiOperation.OnApiOperationResult,
		DSDDeviceManager.OnDeviceSearchResult {

	/** デバイス検索ハンドラ */
	protected Handler mHandler;

	/** HandlerThread */
	private HandlerThread mHandlerThread;

	/** DMDeviceController */
	private DMDeviceController mDeviceCtl;

	/** DeviceCtl通知先 */
	private DMDeviceController.NotificationListener mDeviceCtlListener;

	/** 再検索フラグ */
	protected boolean mIsReSearch;

	/** デモモードフラグ */
	private boolean			mDemoMode;

	/** 本人 */
	private DSDController mService = this;

	/** ネットワークインターフェース */
	private NetworkInterface mNetInterface = new NetworkInterface();

	/** ネットワーク系コールバックリスト */
	private final RemoteCallbackList<IServiceNetworkCallback> mNetCallback = new RemoteCallbackList<IServiceNetworkCallback>();

	/**
	 * Binder handed out for the IServiceFunction action; one instance lives for the whole service.
	 */
	private AppInterface mAppInterface = new AppInterface();

	/**
	 * Listeners for alarm switch changes and device-info results; notifyAlarmSwitchStateChange and
	 * notifyDeviceInfomation broadcast to it.
	 */
	private final RemoteCallbackList<IServiceFunctionCallback> mAppCallback = new RemoteCallbackList<IServiceFunctionCallback>();

	/** DLNAインターフェース */
	private DLNAInterface mDLNAInterface = new DLNAInterface();

	/** DLNA系コールバックリスト */
	private final RemoteCallbackList<IServiceDLNACallback> mDLNACallback
			= new RemoteCallbackList<IServiceDLNACallback>();

	/** 再生制御のコールバックを受取るためのコールバックリスト */
	private final RemoteCallbackList<IServiceDLNACallback2> mDLNACallback2
			= new RemoteCallbackList<IServiceDLNACallback2>();

	/** Polling */
	private Polling mPolling;

	/** 最新のGetMVStatus情報 */
	private Volume mLastMasterVolume = new Volume();

	/** 最新のGetSIStatus情報 */
	private InputSource mLastInputSorce = new InputSource();

	/**
	 * Covers current-device selection, demo mode, polling control and the cached volume and
	 * input-source readings. Its methods may be called on binder threads, so state they touch can
	 * also be changed by the notify methods on other threads.
	 */
	class AppInterface extends IServiceFunction.Stub {

		@Override
		public void selectedCurrentDevice(DSDDevice device)
				throws RemoteException {
			// The manager is updated first so that the sync call that follows copies this same
			// device into mDeviceCtl.
			DSDDeviceManager.Instance().setCurrentDevice(device);
			ensureDMDeviceControllerInitialized();
		}

		@Override
		public DSDDevice getCurrentDevice() throws RemoteException {
			return DSDDeviceManager.Instance().getCurrentDevice();
		}

		@Override
		public void getDeviceInfomation(boolean isOnlyDispInfo)
				throws RemoteException {
			// Each call starts a new thread and returns at once, so repeated calls run separate
			// threads. The service is passed in both listener slots, while the last-device restore
			// in onAddDevice passes null for the second one.
			Thread thread = new GetDeviceInfomationThread(
					isOnlyDispInfo, mService, mService);
			thread.start();
		}

		@Override
		public List<DSDDevice> getDevices() throws RemoteException {
			// Hands back the manager's list object as returned, without building a new list here.
			return DSDDeviceManager.Instance().deviceList();
		}

		@Override
		public void setDemoMode(boolean demoFlag) throws RemoteException {
			// Only a real change of the flag does anything, so enabling demo mode twice does not
			// add a second demo device to the manager.
			if(demoFlag != mDemoMode) {
				mDemoMode = demoFlag;
				mDeviceCtl.setIsDemoMode(demoFlag);
				// Entering demo mode builds a placeholder device whose details are filled from the
				// text of DeviceInfomation.txt, read through FileUtil. It is added to the manager
				// and made current both there and in mDeviceCtl. Leaving demo mode only clears the
				// flag here and in the controller; the demo device stays in the manager's list.
				if(demoFlag != false) {
					DSDDevice device = new DSDDevice("", "",
							"", "", "", "", true);
					device.setDemoDevice(true);
					String deviceInfo = FileUtil.getFileString(mService, "DeviceInfomation.txt");
					device.createDeviceInfomation(deviceInfo);
					DSDDeviceManager manager =  DSDDeviceManager.Instance();
					manager.add(device);
					manager.setCurrentDevice(device);
					mDeviceCtl.setControlDevice(device);
				}
			}
		}

		@Override
		public boolean isDemoMode() throws RemoteException {
			// Delegates to the outer isDemoMode so that both interfaces read the same flag.
			return mService.isDemoMode();
		}

		@Override
		public void registerCallback(IServiceFunctionCallback cb)
				throws RemoteException {
			mAppCallback.register(cb);
		}

		@Override
		public void unregisterCallback(IServiceFunctionCallback cb)
				throws RemoteException {
			// A null callback is ignored on unregister; register has no such check.
			if (cb != null) {
				mAppCallback.unregister(cb);
			}
		}

		@Override
		public void requestStartPolling(PollingType type)
				throws RemoteException {
			// mPolling is created in onCreate; start, stop and restart are forwarded without any
			// extra state kept here, and restart's boolean goes back to the client unchanged.
			mPolling.start(type);
		}

		@Override
		public void requestStopPolling() throws RemoteException {
			mPolling.stop();
		}

		@Override
		public boolean requestReStartPolling() throws RemoteException {
			return mPolling.restart();
		}

		@Override
		public Volume getLastMV() throws RemoteException {
			// Returns the object stored by the last notifyMVStatus. setMasterVolume also edits it
			// in place, so it can show a requested value before the device has confirmed it.
			return mLastMasterVolume;
		}

		@Override
		public InputSource getLastSIStatus() throws RemoteException {
			// Holds the last value passed to notifySIStatus, or the empty InputSource created with
			// the field if no reply has arrived yet.
			return mLastInputSorce;
		}

		@Override
		public ContentInfo getPlayContentInfo() throws RemoteException {
			// Reads from the controller as it stands, without first syncing the demo flag and
			// current device into it the way the DLNA methods do.
			return mDeviceCtl.getPlayContentInfo();
		}

	}

	/**
	 * 制御系コマンド
	 */
	class NetworkInterface extends IServiceNetwork.Stub {
		/**
		 * The post overloads all lead to post(cmd, value, isAsync). This form sends synchronously
		 * and leaves the command's own parameter untouched.
		 */
		protected void post(ApiCommand cmd) {
			post(cmd, null);
		}

		/**
		 * Asynchronous sending goes through ApiOperationAsync; in this class only setMasterVolume
		 * uses it.
		 */
		protected void postAsync(ApiCommand cmd) {
			post(cmd, null, true);
		}

		protected void post(ApiCommand cmd, String value) {
			post(cmd, value, false);
		}

		/**
		 * Wraps one command in a new CommandArray. In demo mode it goes to ApiOperationDemo with
		 * PollingType.NONE. Otherwise it is sent to the current device's IP address; if there is
		 * no current device nothing is sent and no success or error callback follows. In demo mode
		 * the isAsync flag has no effect.
		 */
		protected void post(ApiCommand cmd, String value, boolean isAsync) {
			// A null value keeps whatever parameter the command already has. This is why setPower
			// and similar callers set the parameter themselves and then call post(cmd).
			if (value != null) {
				cmd.setParameter(value);
			}
			CommandArray cmds = new CommandArray();
			cmds.addCommands(cmd);
			if (mService.isDemoMode()) {
				ApiOperationDemo.getInstance().post(mService, mService, cmds, PollingType.NONE);
			} else {
				DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
				if (device != null) {
					if(isAsync) {
						ApiOperationAsync.getInstance().post(device.getIpAddress(), mService, cmds);
					} else {
						ApiOperation.getInstance().post(device.getIpAddress(), mService, cmds);
					}
				}
			}
		}

		/**
		 * Same routing as the single-command path but always synchronous. Setters that build
		 * several commands use it so that the whole group is posted as one CommandArray, and
		 * onSuccess later walks that array.
		 */
		protected void post(CommandArray cmds) {
			if (mService.isDemoMode()) {
				ApiOperationDemo.getInstance().post(mService, mService, cmds, PollingType.NONE);
			} else {
				DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
				if (device != null) {
					ApiOperation.getInstance().post(device.getIpAddress(), mService, cmds);
				}
			}
		}

		@Override
		public void registerCallback(IServiceNetworkCallback cb)
				throws RemoteException {
			// The callback is handed to the poller as well as registered here. unregisterCallback
			// removes it only from mNetCallback, not from the poller.
			mPolling.registerResitctCmdFilter(cb);
			mNetCallback.register(cb);
		}

		@Override
		public void unregisterCallback(IServiceNetworkCallback cb)
				throws RemoteException {
			if (cb != null) {
				mNetCallback.unregister(cb);
			}
		}

		@Override
		public void getDispSetting() throws RemoteException {
			GetDispSetting getDispSetting = new GetDispSetting();
			post(getDispSetting);
		}

		@Override
		public void setDisplaySetting(String num) throws RemoteException {
			SetDisplaySetting setDispSetting = new SetDisplaySetting();
			post(setDispSetting, num);
		}

		@Override
		public void getLanguage() throws RemoteException {
			GetLanguage cmd = new GetLanguage();
			post(cmd);
		}

		@Override
		public void setLangSetting(String value) throws RemoteException {
			SetLangSetting setLangSetting = new SetLangSetting();
			post(setLangSetting, value);
		}

		@Override
		public void getSIStatus() throws RemoteException {
			// The reply reaches clients through notifySIStatus, which also refreshes the
			// input-source cache that getLastSIStatus returns.
			GetSIStatus cmd = new GetSIStatus();
			post(cmd);
		}

		@Override
		public void setInputSource(String value) throws RemoteException {
			SetInputSource cmd = new SetInputSource();
			post(cmd, value);
		}

		@Override
		public void getNetStatus() throws RemoteException {
			GetNetStatus cmd = new GetNetStatus();
			post(cmd);
		}

		@Override
		public void setNetControl(String value) throws RemoteException {
			SetNetControl cmd = new SetNetControl();
			post(cmd, value);
		}

		@Override
		public void getNetworkSetting() throws RemoteException {
			GetNetworkSetting cmd = new GetNetworkSetting();
			post(cmd);
		}

		/**
		 * Only non-null fields become commands, always in this order: DHCP, IP, subnet, gateway,
		 * primary DNS, secondary DNS, proxy status, proxy address, proxy name, port. For example,
		 * a Network with only dhcp and port set yields SetDHCPStatus then SetProxyPort. A Network
		 * with every field null still passes an empty CommandArray to post. value itself must not
		 * be null, because its getters are called directly.
		 */
		@Override
		public void setNetworkSetting(Network value) throws RemoteException {
			CommandArray cmds = new CommandArray();

			if (value.getDhcp() != null) {
				SetDHCPStatus c = new SetDHCPStatus();
				c.setParameter(value.getDhcp());
				cmds.addCommands(c);
			}

			// Address fields go through setAddressParam rather than setParameter, so their
			// formatting is left to those command classes.
			if (value.getIpaddress() != null) {
				SetIPAddress c = new SetIPAddress();
				c.setAddressParam(value.getIpaddress());
				cmds.addCommands(c);
			}

			if (value.getSubnet() != null) {
				SetSubnetMask c = new SetSubnetMask();
				c.setAddressParam(value.getSubnet());
				cmds.addCommands(c);
			}

			if (value.getGateway() != null) {
				SetGateway c = new SetGateway();
				c.setAddressParam(value.getGateway());
				cmds.addCommands(c);
			}

			if (value.getPdns() != null) {
				SetPrimaryDNS c = new SetPrimaryDNS();
				c.setAddressParam(value.getPdns());
				cmds.addCommands(c);
			}

			if (value.getSdns() != null) {
				SetSecondaryDNS c = new SetSecondaryDNS();
				c.setAddressParam(value.getSdns());
				cmds.addCommands(c);
			}

			if (value.getProxy() != null) {
				SetProxyStatus c = new SetProxyStatus();
				c.setParameter(value.getProxy());
				cmds.addCommands(c);
			}

			// Proxy address and name also drop empty strings, while the other fields are sent
			// whenever they are non-null, even if empty.
			if (value.getProxyaddress() != null
					&& !value.getProxyaddress().isEmpty()) {
				SetProxyAddress c = new SetProxyAddress();
				c.setAddressParam(value.getProxyaddress());
				cmds.addCommands(c);
			}
			if (value.getProxyname() != null
					&& !value.getProxyname().isEmpty()) {
				SetProxyName c = new SetProxyName();
				c.setParameter(value.getProxyname());
				cmds.addCommands(c);
			}

			if (value.getPort() != null) {
				SetProxyPort c = new SetProxyPort();
				// %05d is the Java pattern for a zero-padded five-digit integer (80 would read
				// 00080); it is handed to setParameter together with the port value.
				c.setParameter("%05d", value.getPort());
				cmds.addCommands(c);
			}

			post(cmds);
		}

		@Override
		public void getSourceName() throws RemoteException {
			GetSourceName cmd = new GetSourceName();
			post(cmd);
		}

		/**
		 * Follows the same rule as setNetworkSetting: each non-null name adds one command, in the
		 * order iDevice, radio 1 to 6, USB, AUX. Empty strings are still sent. name must not be
		 * null.
		 */
		@Override
		public void setSourceName(SourceName name) throws RemoteException {
			CommandArray cmds = new CommandArray();

			if (name.getiDevice() != null) {
				SetIdeviceName c = new SetIdeviceName();
				c.setParameter(name.getiDevice());
				cmds.addCommands(c);
			}

			if (name.getiRadio1() != null) {
				SetIradio1Name c = new SetIradio1Name();
				c.setParameter(name.getiRadio1());
				cmds.addCommands(c);
			}

			if (name.getiRadio2() != null) {
				SetIradio2Name c = new SetIradio2Name();
				c.setParameter(name.getiRadio2());
				cmds.addCommands(c);
			}

			if (name.getiRadio3() != null) {
				SetIradio3Name c = new SetIradio3Name();
				c.setParameter(name.getiRadio3());
				cmds.addCommands(c);
			}

			if (name.getiRadio4() != null) {
				SetIradio4Name c = new SetIradio4Name();
				c.setParameter(name.getiRadio4());
				cmds.addCommands(c);
			}

			if (name.getiRadio5() != null) {
				SetIradio5Name c = new SetIradio5Name();
				c.setParameter(name.getiRadio5());
				cmds.addCommands(c);
			}

			if (name.getiRadio6() != null) {
				SetIradio6Name c = new SetIradio6Name();
				c.setParameter(name.getiRadio6());
				cmds.addCommands(c);
			}

			if (name.getUsb() != null) {
				SetUsbName c = new SetUsbName();
				c.setParameter(name.getUsb());
				cmds.addCommands(c);
			}

			if (name.getAux() != null) {
				SetAuxName c = new SetAuxName();
				c.setParameter(name.getAux());
				cmds.addCommands(c);
			}

			post(cmds);
		}

		@Override
		public void getClockStatus() throws RemoteException {
			GetClockStatus cmd = new GetClockStatus();
			post(cmd);
		}

		/**
		 * In auto mode, time zone and summer-time settings are sent and any manual clock value is
		 * ignored. In manual mode, only the manual clock value is sent. The time mode is appended
		 * last in both cases. For example, auto mode with a zone and a mode set yields
		 * SetClockTimeZone then SetClockTimeMode.
		 */
		@Override
		public void setClock(Clock value) throws RemoteException {
			CommandArray cmds = new CommandArray();

			if (value.isAuto()) {
				if (value.getTimeZone() != null) {
					SetClockTimeZone c = new SetClockTimeZone();
					c.setParameter(value.getTimeZone());
					cmds.addCommands(c);
				}
				if (value.getSummer() != null) {
					SetClockSummer c = new SetClockSummer();
					c.setParameter(value.getSummer());
					cmds.addCommands(c);
				}
			} else {
				if (value.getClockManual() != null) {
					SetClockManual c = new SetClockManual();
					c.setParameter(value.getClockManual());
					cmds.addCommands(c);
				}
			}

			if (value.getMode() != null) {
				SetClockTimeMode c = new SetClockTimeMode();
				c.setParameter(value.getMode());
				cmds.addCommands(c);
			}

			post(cmds);
		}

		/**
		 * Title, URL and MIME type are each added only when non-null, in that order, and posted
		 * together in one batch.
		 */
		@Override
		public void setVtuner(Vtuner vtuner) throws RemoteException {
			CommandArray cmds = new CommandArray();
			if (vtuner.getTitle() != null) {
				SetVtunerTitle c = new SetVtunerTitle();
				c.setParameter(vtuner.getTitle());
				cmds.addCommands(c);
			}

			if (vtuner.getUrl() != null) {
				SetVtunerURL c = new SetVtunerURL();
				c.setParameter(vtuner.getUrl());
				cmds.addCommands(c);
			}

			if (vtuner.getMimeType() != null) {
				SetVtunerMimeType c = new SetVtunerMimeType();
				c.setParameter(vtuner.getMimeType());
				cmds.addCommands(c);
			}

			post(cmds);

		}

		@Override
		public void getMVStatus() throws RemoteException {
			GetMVStatus cmd = new GetMVStatus();
			post(cmd);
		}

		@Override
		public void setMasterVolume(String value) throws RemoteException {
			// Skips the request when the value matches the cached display value, ignoring case. A
			// null value, or a repeat of the value last requested or reported, sends nothing.
			if (value != null
					&& !value.equalsIgnoreCase(mLastMasterVolume.getDispValue())) {
				// The cache is updated before sending, so a second identical request is dropped
				// even if the device has not replied yet. Any exception from setDispValue is
				// swallowed and the command is still sent.
				try {
					mLastMasterVolume.setDispValue(value);
				} catch (Exception e) {
					// do nothing
				}
				SetMasterVolume cmd = new SetMasterVolume();
				// %03d pads to three digits, so a level of 5 would read 005. This is the only
				// command posted asynchronously.
				cmd.setParameter("%03d", value);
				postAsync(cmd);
			}
		}

		@Override
		public void getVolLimStatus() throws RemoteException {
			GetVolLimStatus cmd = new GetVolLimStatus();
			post(cmd);
		}

		@Override
		public void setVolLimit(String value) throws RemoteException {
			// Always sends two commands: first the limit, where OFF is sent verbatim and any other
			// value is given the %03d pattern, then a second SetVolLimit carrying DEC.
			// setVolLimitAndStartVol builds the same pair.
			CommandArray cmds = new CommandArray();

			SetVolLimit c1 = new SetVolLimit();
			if ("OFF".equals(value)) {
				c1.setParameter(value);
			} else {
				c1.setParameter("%03d", value);
			}
			cmds.addCommands(c1);

			SetVolLimit c2 = new SetVolLimit();
			c2.setParameter("DEC");

			cmds.addCommands(c2);

			post(cmds);
		}

		@Override
		public void getStartVolStatus() throws RemoteException {
			GetStartVolStatus cmd = new GetStartVolStatus();
			post(cmd);
		}

		@Override
		public void setStartVolume(String value) throws RemoteException {
			SetStartVolume c = new SetStartVolume();
			// OFF and LAST are sent as words; any other value gets the %03d pattern, so 20 would
			// read 020.
			if ("OFF".equals(value) || "LAST".equals(value)) {
				c.setParameter(value);
			} else {
				c.setParameter("%03d", value);
			}
			post(c);
		}

		@Override
		public void getVolLimitAndStartVol() throws RemoteException {
			// Both queries travel in one batch. onSuccess then dispatches each one separately,
			// giving onGetVolLimStatus followed by onGetStartVolStatus.
			CommandArray cmds = new CommandArray();

			GetVolLimStatus c1 = new GetVolLimStatus();
			cmds.addCommands(c1);
			GetStartVolStatus c2 = new GetStartVolStatus();
			cmds.addCommands(c2);

			post(cmds);
		}

		@Override
		public void setVolLimitAndStartVol(String volLimVal,
				String startVolVal) throws RemoteException {
			// Either half is left out when its value is null. Both null still posts an empty
			// batch. When both are given, the limit pair (value then DEC) comes before the
			// start-volume command.
			CommandArray cmds = new CommandArray();

			if (volLimVal != null) {
				SetVolLimit c = new SetVolLimit();
				if ("OFF".equals(volLimVal)) {
					c.setParameter(volLimVal);
				} else {
					c.setParameter("%03d", volLimVal);
				}
				cmds.addCommands(c);

				SetVolLimit c1 = new SetVolLimit();
				c1.setParameter("DEC");

				cmds.addCommands(c1);
			}
			if (startVolVal != null) {
				SetStartVolume c = new SetStartVolume();
				if ("OFF".equals(startVolVal) || "LAST".equals(startVolVal)) {
					c.setParameter(startVolVal);
				} else {
					c.setParameter("%03d", startVolVal);
				}
				cmds.addCommands(c);
			}

			post(cmds);
		}

		@Override
		public void getFriendlyName() throws RemoteException {
			GetFriendlyName cmd = new GetFriendlyName();
			post(cmd);
		}

		@Override
		public void setFriendlyName(String value) throws RemoteException {
			SetFriendlyName cmd = new SetFriendlyName();
			post(cmd, value);
		}

		@Override
		public void getSleepStatus() throws RemoteException {
			GetSleepStatus cmd = new GetSleepStatus();
			post(cmd);
		}

		@Override
		public void setSleepTimer(String value) throws RemoteException {
			SetSleepTimer cmd = new SetSleepTimer();
			post(cmd, value);
		}

		@Override
		public void getBatStatus() throws RemoteException {
			GetBatStatus cmd = new GetBatStatus();
			post(cmd);
		}

		@Override
		public void getColorStatus() throws RemoteException {
			GetColorStatus cmd = new GetColorStatus();
			post(cmd);
		}

		@Override
		public void getIRadioStatus() throws RemoteException {
			GetIRadioStatus cmd = new GetIRadioStatus();
			post(cmd);
		}

		@Override
		public void getPowerStatus() throws RemoteException {
			GetPowerStatus cmd = new GetPowerStatus();
			post(cmd);
		}

		/**
		 * The value goes straight into setParameter, so post receives no extra value and does not
		 * overwrite it.
		 */
		@Override
		public void setPower(String value) throws RemoteException {
			SetPower cmd = new SetPower();
			cmd.setParameter(value);
			post(cmd);
		}

		@Override
		public void setPowerAndNetworkControl(String value, boolean isOn)
				throws RemoteException {
			// When isOn is true, SetNetworkControl ON is placed ahead of the power command in the
			// same batch. When it is false, only the power command is sent.
			CommandArray cmds = new CommandArray();
			if (isOn) {
				SetNetworkControl c2 = new SetNetworkControl();
				c2.setParameter("ON");
				cmds.addCommands(c2);
			}

			SetPower c1 = new SetPower();
			c1.setParameter(value);
			cmds.addCommands(c1);

			post(cmds);
		}

		@Override
		public void getNetworkControl() throws RemoteException {
			GetNetworkControl cmd = new GetNetworkControl();
			post(cmd);
		}

		@Override
		public void setNetworkControl(String value) throws RemoteException {
			SetNetworkControl cmd = new SetNetworkControl();
			cmd.setParameter(value);
			post(cmd);
		}

		@Override
		public void getAutoStandby() throws RemoteException {
			GetAutoStandby cmd = new GetAutoStandby();
			post(cmd);
		}

		@Override
		public void setAutoStandby(String value) throws RemoteException {
			SetAutoStandby cmd = new SetAutoStandby();
			cmd.setParameter(value);
			post(cmd);
		}
	}

	/**
	 * DLNA系のサービスクラス
	 */
	class DLNAInterface extends IServiceDLNA.Stub {

		@Override
		public void registerCallback(IServiceDLNACallback cb)
				throws RemoteException {
			// Listeners here receive search results: added and removed devices, hit counts and
			// refresh completion.
			mDLNACallback.register(cb);
		}

		@Override
		public void unregisterCallback(IServiceDLNACallback cb)
				throws RemoteException {
			if (cb != null) {
				mDLNACallback.unregister(cb);
			}
		}

		@Override
		public void deviceSearch() throws RemoteException {
			LogUtil.d("Success");
			// 通知
			mIsReSearch = false;
			// Clearing mIsReSearch lets onAddDevice restore the device whose UDN was saved as the
			// last one used. The saved UDN is also handed to the manager's search.
			String lastUDN = AppSettings.getLastUDN(getApplicationContext());
			DSDDeviceManager.Instance().deviceSearch(mService, lastUDN);

			// タイムアウト通知（５秒で）

			mHandler.removeCallbacks(mTimeOutNotifyDevice);
			// Together with the removeCallbacks just above, a repeated search replaces the pending
			// timeout rather than queueing a second run of mTimeOutNotifyDevice.
			mHandler.postDelayed(mTimeOutNotifyDevice, 5000);
		}

		@Override
		public void refreshDeviceList() throws RemoteException {
			// 通知
			mIsReSearch = true;
			// mIsReSearch is set before this call, so devices added during a refresh are only
			// reported, never auto-selected. onRefreshComplete is broadcast as soon as
			// refreshDeviceList returns.
			DSDDeviceManager.Instance().refreshDeviceList(mService);
			notifyRefreshComplete();
		}

		@Override
		public void registerCallback2(IServiceDLNACallback2 cb)
				throws RemoteException {
			// This second list is the one DMDeviceListener broadcasts to, for server loss and
			// playback status.
			mDLNACallback2.register(cb);
		}

		@Override
		public void unregisterCallback2(IServiceDLNACallback2 cb)
				throws RemoteException {
			if (cb != null) {
				mDLNACallback2.unregister(cb);
			}
		}

		@Override
		public void refreshServerList() throws RemoteException {
			// Each DLNA call that uses the controller first copies the demo flag and the current
			// device into it. This way a device selected through the manager since the last call
			// is picked up.
			ensureDMDeviceControllerInitialized();
			mDeviceCtl.refreshServerList();
		}

		@Override
		public int startGetContentList(String udn, String parentObjectId,
				String withTrackNumberStr) throws RemoteException {
			ensureDMDeviceControllerInitialized();
			// The controller's int result is returned to the client unchanged.
			return mDeviceCtl.startGetContentList(udn, parentObjectId, withTrackNumberStr);
		}

		@Override
		public int startSearchContentList(String udn, String parentObjectId,
				String query) throws RemoteException {
			ensureDMDeviceControllerInitialized();
			return mDeviceCtl.startSearchContentList(udn, parentObjectId, query);
		}

		@Override
		public void cancelContentListOperation(int taskId)
				throws RemoteException {
			ensureDMDeviceControllerInitialized();
			// taskId is passed straight to the controller; this class keeps no record of running
			// tasks.
			mDeviceCtl.cancelContentListOperation(taskId);
		}

		@Override
		public void cancelAllContentListOperation() throws RemoteException {
			ensureDMDeviceControllerInitialized();
			mDeviceCtl.cancelAllContentListOperation();
		}

		@Override
		public void requestPlaybackStatus() throws RemoteException {
			ensureDMDeviceControllerInitialized();
			mDeviceCtl.requestPlaybackStatus();
		}

		@Override
		public void registerPlaybackNotificationEvents(String[] events, boolean interval)
				throws RemoteException {
			ensureDMDeviceControllerInitialized();
			mDeviceCtl.registerPlaybackNotificationEvents(events, interval);
		}

		@Override
		public void unregisterPlaybackNotificationEvents(String[] events, boolean interval)
				throws RemoteException {
			ensureDMDeviceControllerInitialized();
			mDeviceCtl.unregisterPlaybackNotificationEvents(events, interval);
		}

		@Override
		public void executePlaybackCommand(Bundle request)
				throws RemoteException {
			ensureDMDeviceControllerInitialized();
			mDeviceCtl.executePlaybackCommand(request);
		}

		@Override
		public void viewHomeFinish() throws RemoteException {
			// Does nothing but the sync, so the controller gets the current device and demo flag
			// at this point.
			ensureDMDeviceControllerInitialized();
		}

		@Override
		public boolean isPlaybackControlling() throws RemoteException {
			// Unlike the other DLNA calls, this does not sync first; it reports the controller's
			// state as last set.
			return mDeviceCtl.isPlaybackControlling();
		}

	}

	/**
	 * Read by the posting path to choose ApiOperationDemo and by onAddDevice to skip the
	 * last-device restore.
	 */
	public boolean isDemoMode() {
		return mDemoMode;
	}

	@Override
	public void onCreate() {
		// HandlerThread初期化
		mHandlerThread = new HandlerThread("DSDController");
		// The thread must be started before getLooper, which otherwise returns null. Both mHandler
		// and DMDeviceController are built on this one looper, so the search timeout and the
		// controller's work share a thread.
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());

		// 各種初期化
		mDeviceCtl = new DMDeviceController(this, mHandlerThread.getLooper());
		// The listener is attached here, before any client can bind, so no controller event can
		// arrive without a receiver.
		mDeviceCtlListener = new DMDeviceListener();
		mDeviceCtl.setNotificationListener(mDeviceCtlListener);

		// DSDAlarmController初期化
		Intent intent = new Intent(this, DSDAlarmController.class);
		// Starts DSDAlarmController as a separate service when this one is created.
		startService(intent);

		// Polling初期化
		mPolling = new Polling(this);
		LogUtil.d("DSDcontroller>>>>");

		// Kicks off the network-info intent service once per creation of this service.
		NetworkInfoUpdateIntentService.startAction(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after killing it, redelivering a null
		// intent. Nothing here reads the intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The bind action names one of the three AIDL interfaces. An action matching none of them
		// returns null, and that bind gets no binder.
		String action = intent.getAction();

		if (IServiceNetwork.class.getName().equals(action)) {
			return mNetInterface;
		} else if (IServiceFunction.class.getName().equals(action)) {
			return mAppInterface;
		} else if (IServiceDLNA.class.getName().endsWith(action)) {
			return mDLNAInterface;
		}

		return null;
	}


	@Override
	public void onDestroy() {
		if (mDeviceCtl != null) {
			// The controller is shut down only if onCreate got far enough to build it.
			mDeviceCtl.shutdown();
		}
		// quit stops the looper and discards pending messages, including any device-search timeout
		// still waiting.
		mHandlerThread.quit();
	}

	/**
	 * DMDeviceControllerからの通知を受け取るリスナ
	 */
	private class DMDeviceListener implements DMDeviceController.NotificationListener {
		/**
		 * Each broadcast holds the list's lock because RemoteCallbackList throws if beginBroadcast
		 * is called again before finishBroadcast. Broadcasts from different threads must take
		 * turns.
		 */
		@Override
		public void onServerLost(String udn) {
			LogUtil.IN("udn="+udn);
			synchronized(mDLNACallback2) {
				final int N = mDLNACallback2.beginBroadcast();
				for (int i=0; i < N; i++) {
					try {
						mDLNACallback2.getBroadcastItem(i).onServerLost(udn);
					} catch (RemoteException e) {
						// A failed call to one client is logged, and the loop goes on to the rest.
						e.printStackTrace();
					}
				}
				mDLNACallback2.finishBroadcast();
			}
		}

		@Override
		public void onPlayStatusChange(Bundle changes) {
			LogUtil.IN();
			// Empty change sets are dropped here, so clients only ever see a Bundle with at least
			// one key.
			if (changes.isEmpty()) {
				LogUtil.d("Change set is empty");
				return;
			}
			LogUtil.d("Changed: " + changes.keySet());
			synchronized(mDLNACallback2) {
				final int N = mDLNACallback2.beginBroadcast();
				for (int i=0; i < N; i++) {
					// A new Bundle is made for each receiver, so no two receivers are handed the
					// same Bundle object.
					Bundle bundle = new Bundle(changes);
					try {
						mDLNACallback2.getBroadcastItem(i).onPlaybackStatusChange(bundle);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				mDLNACallback2.finishBroadcast();
			}
		}

		@Override
		public void onPlayStatusObtained(Bundle status) {
			LogUtil.IN();
			// Empty status results are dropped without a broadcast, the same way empty change sets
			// are.
			if (status.isEmpty()) {
				LogUtil.d("Status is empty");
				return;
			}
			LogUtil.d("Status topics: " + status.keySet());
			synchronized(mDLNACallback2) {
				final int N = mDLNACallback2.beginBroadcast();
				for (int i=0; i < N; i++) {
					Bundle bundle = new Bundle(status);
					try {
						mDLNACallback2.getBroadcastItem(i).onPlaybackStatusObtained(bundle);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				mDLNACallback2.finishBroadcast();
			}
		}
	}

	/**
	 * Used for any command without its own notifier, mainly the setters. Clients receive the
	 * command's control string. A client whose call throws RemoteException is skipped silently,
	 * and the rest are still notified.
	 */
	public void notifySuccess(String cmd) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onSuccess(cmd);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	/**
	 * No detail about the failure is passed on, so receivers cannot tell which command or batch
	 * failed.
	 */
	public void notifyError() {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onError();
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifyDispSetting(String num) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetDispSetting(num);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifyLanguage(String value) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetLanguage(value);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifySIStatus(InputSource inputSorce) {
		synchronized(mNetCallback) {
			// The cache is replaced inside the same lock as the broadcast, so getLastSIStatus and
			// onGetSIStatus agree on the newest reading.
			mLastInputSorce = inputSorce;
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetSIStatus(inputSorce);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifyNetStatus(NetControl netControl) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetNetStatus(netControl);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifyNetworkSetting(Network network) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetNetworkSetting(network);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifySourceName(SourceName sourceName) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetSourceName(sourceName);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifyClockStatus(Clock clock) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetClockStatus(clock);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifyMVStatus(Volume volume) {
		synchronized(mNetCallback) {
			// Replacing the cached object means that setMasterVolume's repeat check compares
			// against the device's reported value after each reply, not only against the last
			// request.
			mLastMasterVolume = volume;
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetMVStatus(volume);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifyVolLimStatus(Volume volume) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetVolLimStatus(volume);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifyStartVolStatus(Volume volume) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetStartVolStatus(volume);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifyFriendlyName(String friendlyName) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetFriendlyName(friendlyName);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifySleepStatus(Sleep sleep) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetSleepStatus(sleep);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	/**
	 * The flag string is passed through as the command parsed it.
	 */
	public void notifyBatStatus(String flag) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetBatStatus(flag);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifyColorStatus(String status) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetColorStatus(status);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifyIRadioStatus(String status) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetIRadioStatus(status);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	/**
	 * mm is forwarded unchanged to each client's onRemainSleepTime.
	 */
	public void notifyRemainSleepTime(int mm) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onRemainSleepTime(mm);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifyPowerStatus(String status) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetPowerStatus(status);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifyNetworkControl(NetworkControl networkControl) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetNetworkControl(networkControl);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	public void notifyAutoStandby(AutoStandby autoStandby) {
		synchronized(mNetCallback) {
			final int N = mNetCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mNetCallback.getBroadcastItem(i).onGetAutoStandby(autoStandby);
				} catch (RemoteException e) {

				}
			}
			mNetCallback.finishBroadcast();
		}
	}

	/**
	 * Sent on mAppCallback rather than mNetCallback, so only IServiceFunction clients see alarm
	 * switch changes.
	 */
	public void notifyAlarmSwitchStateChange(int alrmId, boolean status) {
		synchronized(mAppCallback) {
			final int N = mAppCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mAppCallback.getBroadcastItem(i).onAlarmSwitchStateChange(alrmId ,status);
				} catch (RemoteException e) {

				}
			}
			mAppCallback.finishBroadcast();
		}
	}

	/**
	 * On success clients get isOnlyDispInfo back so they can match the request; on failure they
	 * get onGetDeviceInfoError with no arguments.
	 */
	public void notifyDeviceInfomation(boolean isOnlyDispInfo, boolean isSuccess) {
		synchronized(mAppCallback) {
			final int N = mAppCallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					if(isSuccess) {
						mAppCallback.getBroadcastItem(i).onGetDeviceInfoSuccess(isOnlyDispInfo);
					} else {
						mAppCallback.getBroadcastItem(i).onGetDeviceInfoError();
					}
				} catch (RemoteException e) {

				}
			}
			mAppCallback.finishBroadcast();
		}
	}
	/**
	 * 状態がどうであろうとも、cmd, resultを取得して通知する
	 *
	 * @param command
	 *            コマンド
	 */
	public void notifyCommand(ApiCommand command) {
		LogUtil.v("do notifyCommand");
		// The branch is picked by the command's equals against each name; the command is then cast
		// to that type to read its parsed result. A query type listed here must match its cast, or
		// the cast fails at runtime.
		if (command.equals("GetMVStatus")) {
			notifyMVStatus(((GetMVStatus) command).getVolume());
		} else if (command.equals("GetSIStatus")) {
			notifySIStatus(((GetSIStatus) command).getInputSource());
		} else if (command.equals("GetNetStatus")) {
			notifyNetStatus(((GetNetStatus) command).getNetControl());
		} else if (command.equals("GetSourceName")) {
			notifySourceName(((GetSourceName) command).getSourceName());
		} else if (command.equals("GetVolLimStatus")) {
			notifyVolLimStatus(((GetVolLimStatus) command).getVolume());
		} else if (command.equals("GetDispSetting")) {
			notifyDispSetting(((GetDispSetting) command).getValue());
		} else if (command.equals("GetLanguage")) {
			notifyLanguage(((GetLanguage) command).getValue());
		} else if (command.equals("GetSleepStatus")) {
			notifySleepStatus(((GetSleepStatus) command).getSleep());
		} else if (command.equals("GetBatStatus")) {
			notifyBatStatus(((GetBatStatus) command).getValue());
		} else if (command.equals("GetFriendlyName")) {
			notifyFriendlyName(((GetFriendlyName) command).getValue());
		} else if (command.equals("GetNetworkSetting")) {
			notifyNetworkSetting(((GetNetworkSetting) command).getNetwork());
		} else if (command.equals("GetStartVolStatus")) {
			notifyStartVolStatus(((GetStartVolStatus) command).getVolume());
		} else if (command.equals("GetIRadioStatus")) {
			notifyIRadioStatus(((GetIRadioStatus) command).getStatus());
		} else if (command.equals("GetColorStatus")) {
			notifyColorStatus(((GetColorStatus) command).getStatus());
		} else if (command.equals("GetClockStatus")) {
			notifyClockStatus(((GetClockStatus) command).getClock());
		} else if (command.equals("GetPowerStatus")) {
			notifyPowerStatus(((GetPowerStatus) command).getStatus());
		} else if (command.equals("GetNetworkControl")) {
			notifyNetworkControl(((GetNetworkControl) command).getNetworkControl());
		} else if (command.equals("GetAutoStandby")) {
			notifyAutoStandby(((GetAutoStandby) command).getAutoStandby());
		} else {
			// Every command not listed above, including all setters, ends up in notifySuccess with
			// its control string.
			notifySuccess(command.getControlCmd());
		}

	}

	@Override
	public void onSuccess(CommandArray cmds) {
		LogUtil.v("do onSuccess");
		// Each command in the batch produces its own notification, in array order. For example, a
		// two-command network setting batch gives two onSuccess calls to clients.
		for (ApiCommand c : cmds.getCmds()) {
			notifyCommand(c);
		}
	}

	@Override
	public void onError() {
		// One onError for a batch, with no indication of which command inside it failed.
		notifyError();
	}

	@Override
	public void onAddDevice(DSDDevice device) {
		//通知
		synchronized(mDLNACallback) {
			final int N = mDLNACallback.beginBroadcast();

			// The saved UDN is read once per added device, before the loop over clients.
			String lastUDN = AppSettings.getLastUDN(getApplicationContext());
			for (int i = 0; i < N; i++) {
				try {

					// The restore runs only during an initial search and outside demo mode. It
					// sits inside the per-client loop, so with two clients it starts two
					// device-info threads, and with none registered no restore happens at all.
					if(!mIsReSearch && !mService.isDemoMode()) {
						// 接続先デバイスの復元
						if(lastUDN != null && lastUDN.equals(device.getUdn())) {
							DSDDeviceManager manager = DSDDeviceManager.Instance();
							DSDDevice found = null;
							// The manager's own instance with the same UDN is made current, not
							// the device object handed to this callback.
							for(DSDDevice d : manager.deviceList()){
								if(d.getUdn().equals(device.getUdn())){
									found = d;
									break;
								}
							}

							if (found != null) {
								manager.setCurrentDevice(found);
								Thread thread = new GetDeviceInfomationThread(true, mService, null);
								thread.start();
								mDLNACallback.getBroadcastItem(i).onLastOneHitDevice();
								// Cancelling the timeout keeps the hit-count classification from
								// running once the last-used device has been restored. onAddDevice
								// is still sent right after.
								mHandler.removeCallbacks(mTimeOutNotifyDevice);
							}
						}
					}
					mDLNACallback.getBroadcastItem(i).onAddDevice();

				} catch (RemoteException e) {

				}
			}
			mDLNACallback.finishBroadcast();
		}
	}

	@Override
	public void onRemoveDevice() {
		synchronized(mDLNACallback) {
			// Clients are only told that something was removed; no device is passed along.
			final int N = mDLNACallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mDLNACallback.getBroadcastItem(i).onRemoveDevice();
				} catch (RemoteException e) {

				}
			}
			mDLNACallback.finishBroadcast();
		}
	}

	public void notifyRefreshComplete() {
		synchronized(mDLNACallback) {
			final int N = mDLNACallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					mDLNACallback.getBroadcastItem(i).onRefreshComplete();
				} catch (RemoteException e) {

				}
			}
			mDLNACallback.finishBroadcast();
		}
	}

	/**
	 * Classifies the device list for each client: empty gives onNoHitDevice; exactly one becomes
	 * the current device and gives onOneHitDevice; two or more give onMultiHitDevice and leave the
	 * selection unchanged.
	 */
	public void notifyHitDevice() {

		synchronized(mDLNACallback) {
			final int N = mDLNACallback.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					// The list is read again for each client inside the loop, so a device arriving
					// mid-broadcast can change the answer later clients get.
					final DSDDeviceManager deviceManager = DSDDeviceManager.Instance();
					final List<DSDDevice> deviceList = deviceManager.deviceList();
					if (deviceList.isEmpty()) {
						mDLNACallback.getBroadcastItem(i).onNoHitDevice();
					} else if (deviceList.size() == 1) {
						deviceManager.setCurrentDevice(deviceList.get(0));
						mDLNACallback.getBroadcastItem(i).onOneHitDevice();
					} else {
						mDLNACallback.getBroadcastItem(i).onMultiHitDevice();
					}
				} catch (RemoteException e) {

				}
			}
			mDLNACallback.finishBroadcast();
		}
	}

	/**
	 * Runs on mHandlerThread when a search window expires. If the device at the last saved IP was
	 * found, no hit result is broadcast; otherwise clients get the none, one or many
	 * classification.
	 */
	protected Runnable mTimeOutNotifyDevice = new Runnable() {
		@Override
		public void run() {
			String lastIP = AppSettings.getLastIP(getApplicationContext());
			if(!DSDDeviceManager.Instance().isLastDeviceFind(lastIP)) {
				notifyHitDevice();
			}
		}
	};

	/**
	 * Copies the demo flag and the manager's current device into the controller. The device may be
	 * null if none has been chosen yet, and that null is passed through as is.
	 */
	private void ensureDMDeviceControllerInitialized() {
		mDeviceCtl.setIsDemoMode(mDemoMode);
		mDeviceCtl.setControlDevice(DSDDeviceManager.Instance().getCurrentDevice());
	}

}
