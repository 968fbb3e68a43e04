/*
 * Base activity for the app's screens: it binds the network, function and DLNA services and feeds
 * each interface to the shared ServiceAdapter, which reports readiness through onBindCompleted.
 * When a screen comes back from a pause it restarts polling, shows a spinner and waits
 * APP_NETWORK_CHECK ms for any status reply. A reply leads to doOnResume through
 * appNetWorkCheckSuccess, while the timeout leads to showConnectionError. The error dialog's OK
 * runs doSpecialBoot, and that activity's result finishes this one. The window is also resized so
 * its long side is 1.5 times its short side.
 */
package com.zendanor.Cocoon.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Display;
import android.view.WindowManager;

import com.zendanor.Cocoon.Boot;
import com.zendanor.Cocoon.Home;
import com.zendanor.Cocoon.MyApplication;
import com.zendanor.Cocoon.OnBindService;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.ServiceAdapter;
import com.zendanor.Cocoon.SpecialBoot;
import com.zendanor.Cocoon.WakeupTimeActivity;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.Cocoon.util.command.Volume;
import com.zendanor.CocoonLib.IServiceDLNA;
import com.zendanor.CocoonLib.IServiceFunction;
import com.zendanor.CocoonLib.IServiceNetwork;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;
import com.zendanor.CocoonLib.dsdtimer.PollingType;

import java.util.EnumSet;

abstract public class ActivityEx extends Activity implements OnBindService {
	public static final String SHOW_DIALOG = "SHOW_DIALOG";

	/**
	 * Delay in milliseconds, as postDelayed takes it, between restarting polling in onResume and
	 * treating the device as unreachable.
	 */
	private static int APP_NETWORK_CHECK = 6000;

	protected static final int RESULT_INPUT_SOURCE_CHANGED = 257;

	/**
	 * Long-to-short side ratio that doMeasureH and doMeasureW impose on the window in onCreate.
	 */
	protected static final double SCREEN_RATIO = 1.5;

	protected CommonProgressDialog mProgress;
	protected Handler mHandler = new Handler();

	/**
	 * Lifecycle flags held in mBootState. onResume and onPause swap OnResume and OnPause, and
	 * BindCompleted stays set until doSpecialBoot or showConnectionError clears the whole set.
	 */
	enum BootState {
		OnPause,
		OnResume,
		BindCompleted,
	};
	
	private EnumSet<BootState> mBootState = EnumSet.noneOf(BootState.class);
	private EnumSet<BootState> mBootSuccess = EnumSet.of(BootState.OnResume, BootState.BindCompleted);

	/**
	 * Single adapter that all three connections feed, and it is given this activity as its
	 * OnBindService.
	 */
	protected ServiceAdapter mService = new ServiceAdapter(this);

	/**
	 * Each connection passes its interface to mService on connect and a typed null on disconnect,
	 * and the cast picks the matching setListener overload.
	 */
	private ServiceConnection mNetConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			IServiceNetwork iService = IServiceNetwork.Stub.asInterface(service);
			mService.setListener(iService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService.setListener((IServiceNetwork)null);
		}
	};
	
	private ServiceConnection mFuncConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			IServiceFunction iService = IServiceFunction.Stub.asInterface(service);
			mService.setListener(iService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService.setListener((IServiceFunction)null);
		}
	};
	
	private ServiceConnection mDLNAConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.d("do onCreate connected");
			IServiceDLNA iService = IServiceDLNA.Stub.asInterface(service);
			mService.setListener(iService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService.setListener((IServiceDLNA)null);
		}
	};

	protected abstract void doOnResume();

	protected abstract void doOnPause();

	/**
	 * Runs only if no status reply cancelled it in time. It undoes what onResume set up (spinner,
	 * polling, callback) before showing the connection error.
	 */
	private Runnable mAppNetworkCheck = new Runnable() {

		@Override
		public void run() {
			LogUtil.v("App Network Check Timeout...");
			mProgress.hide();
			mProgress.dismiss();
			mService.requestStopPolling();
			mService.unregisterCallback(mNetCallback);
			showConnectionError();
		}
	};

	/**
	 * Every status reply counts as proof that the device answers and ends the check. onError does
	 * not, so the timeout stays pending.
	 */
	private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub() {

		@Override
		public void onError() throws RemoteException {
			super.onError();
		}

		@Override
		public void onGetBatStatus(String batStatus) throws RemoteException {
			super.onGetBatStatus(batStatus);
			appNetWorkCheckSuccess();
		}

		@Override
		public void onGetMVStatus(Volume volumeStatus) throws RemoteException {
			super.onGetMVStatus(volumeStatus);
			appNetWorkCheckSuccess();
		}

		@Override
		public void onGetFriendlyName(String friendlyName)
				throws RemoteException {
			super.onGetFriendlyName(friendlyName);
			appNetWorkCheckSuccess();
		}

		@Override
		public void onGetNetStatus(NetControl netStatus) throws RemoteException {
			super.onGetNetStatus(netStatus);
			appNetWorkCheckSuccess();
		}

		@Override
		public void onGetSIStatus(InputSource siStatus) throws RemoteException {
			super.onGetSIStatus(siStatus);
			appNetWorkCheckSuccess();
		}

		@Override
		public void onRemainSleepTime(int sleepTime) throws RemoteException {
			super.onRemainSleepTime(sleepTime);
			appNetWorkCheckSuccess();
		}

	};

	/**
	 * The dialog travels in the Bundle as a Serializable under SHOW_DIALOG. A missing or mistyped
	 * entry throws, which is caught, and null is returned. Activity caches managed dialogs by id,
	 * so showDialog removes the cached one first and each show builds the dialog it is given.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		CommonAlertDialog dialog;
		try {
			dialog = (CommonAlertDialog) args.getSerializable(SHOW_DIALOG);
			return dialog.create();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * The message id doubles as the managed dialog id, so dialogs with equal message ids share one
	 * slot, and failures are only logged.
	 */
	public void showDialog(CommonAlertDialog alertDialog) {

		Bundle bundle = new Bundle();
		bundle.putSerializable(SHOW_DIALOG, alertDialog);

		try {
			removeDialog(alertDialog.getMsgId());
			super.showDialog(alertDialog.getMsgId(), bundle);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys registered with the DLNA playback notifications, and the same set is passed when
	 * unregistering.
	 */
	protected static final String [] DLNA_NOTIFY_KEYS = {
		"play_state", "command_result", "have_control",
		"play_content", "actions", "play_position",
		"play_duration", "repeat", "shuffled",
		"volume"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.v("do onCreate");

		// Example: a 720x1280 portrait display becomes 720x1080 through doMeasureH, and a 1280x720
		// landscape one becomes 1080x720 through doMeasureW.
		Display display = getWindowManager().getDefaultDisplay();

		int outerWidth = display.getWidth();
		int outerHeight = display.getHeight();

		if (outerHeight > outerWidth) {
			outerHeight = doMeasureH(outerWidth, outerHeight);
		} else {
			outerWidth = doMeasureW(outerWidth, outerHeight);
		}

		this.getWindow().setLayout(outerWidth, outerHeight);

		// The application keeps its own record of every live ActivityEx.
		MyApplication myApp = (MyApplication) getApplicationContext();
		myApp.add(this);

		LogUtil.d("do onCreate");
		// Bindings complete asynchronously, so mService has no interfaces until the connection
		// callbacks fire, and every later mService call depends on that.
		Intent service = new Intent();
		service.setAction(IServiceNetwork.class.getName());
		service.setPackage(getPackageName());
		bindService(service, mNetConnection, Context.BIND_AUTO_CREATE);
		
		service = new Intent();
		service.setAction(IServiceFunction.class.getName());
		service.setPackage(getPackageName());
		bindService(service, mFuncConnection, Context.BIND_AUTO_CREATE);
		
		service = new Intent();
		service.setAction(IServiceDLNA.class.getName());
		service.setPackage(getPackageName());
		bindService(service, mDLNAConnection, Context.BIND_AUTO_CREATE);
		
		// Built once here and reused by onResume, doSpecialBoot and the network check, then nulled
		// in onDestroy.
		mProgress = new CommonProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(getString(R.string.S01_loading));
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}


	@Override
	public void onResume() {
		LogUtil.v("do onResume");

		mBootState.add(BootState.OnResume);

		// Only a return from a pause after binding triggers the check, so the first resume goes
		// straight to doOnResume.
		if (isBindCompleted() && isOnPause()) {
			mBootState.remove(BootState.OnPause);

			boolean isWakeup = this instanceof WakeupTimeActivity;
			
			DSDDevice device = mService.getCurrentDevice();
			// The wake-up screen, demo devices and a missing current device skip the check.
			if(!isWakeup && device != null && device.isDemoDevice() == false){
				if (mProgress.isShowing() == false) {
					// On success doOnResume is deferred until the first reply or the timeout. A
					// spinner already showing or a refused restart falls through to the plain
					// resume below.
					if (mService.requestReStartPolling()) {
						mProgress.doShow();
						mService.registerCallback(mNetCallback);
						mService.registerResitctCmdFilter(mNetCallback);
						mHandler.postDelayed(mAppNetworkCheck, APP_NETWORK_CHECK);

						// super.onResume must still run on this early path, because Android throws
						// if an onResume override skips it.
						super.onResume();
						return;
					}
				}
			}
		}

		doOnResume();

		super.onResume();
	}
	
	@Override
	public void onPause() {
		LogUtil.v("do onPause");

		doOnPause();

		// A pending network check ends with this screen's pause.
		mHandler.removeCallbacks(mAppNetworkCheck);
		// Polling is stopped only once the services are bound.
		if (isBindCompleted()) {
			mService.requestStopPolling();
		}

		mBootState.remove(BootState.OnResume);
		mBootState.add(BootState.OnPause);
		
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.v("do onDestroy");

		// Mirrors the three bindService calls in onCreate.
		unbindService(mNetConnection);
		unbindService(mFuncConnection);
		unbindService(mDLNAConnection);

		mProgress.hide();
		mProgress.dismiss();
		// A late appNetWorkCheckSuccess post then finds null and does nothing.
		mProgress = null;
	}

	@Override
	public void onBindCompleted() {
		LogUtil.v("do onBindCompleted");
		mBootState.add(BootState.BindCompleted);
	}

	public boolean isBindCompleted() {
		return mBootState.contains(BootState.BindCompleted);
	}

	/**
	 * True only while the activity is resumed and the services are bound.
	 */
	public boolean isBootCompleted() {
		return mBootState.containsAll(mBootSuccess);
	}
	
	private boolean isOnPause() {
		return mBootState.contains(BootState.OnPause);
	}
	
	/**
	 * Registers only when the last input source status exists and maps to SERVER, so it does
	 * nothing before any status has arrived.
	 */
	public void registerDLNAPlayback() {
		if (isBindCompleted()) {
			InputSource inputSource = mService.getLastSIStatus();
			if(inputSource != null && InputSource.Type.getObject(inputSource.getFunction()) == InputSource.Type.SERVER) {
				mService.registerDLNAPlaybackNotificationEvents(DLNA_NOTIFY_KEYS, false);
			}
		}
	}

	public void unregisterDLNAPlayback() {
		if (isBindCompleted()) {
			mService.unregisterDLNAPlaybackNotificationEvents(DLNA_NOTIFY_KEYS, true);
		}
	}

	public void showUncaughtException() {
		// The handler turns the throwable into a message and one "at Class.method(File:line)" line
		// per stack frame.
		Thread.UncaughtExceptionHandler h = new Thread.UncaughtExceptionHandler() {

			public void uncaughtException(Thread t, Throwable e) {
				e.printStackTrace();
				final StringBuffer msg = new StringBuffer();
				msg.append(e.getMessage());
				msg.append("\n");

				for (StackTraceElement element : e.getStackTrace()) {
					msg.append("at ");
					msg.append(element.getClassName());
					msg.append(".");
					msg.append(element.getMethodName());
					msg.append("(");
					msg.append(element.getFileName());
					msg.append(":");
					msg.append(element.getLineNumber());
					msg.append(")");
					msg.append("\n");
				}

				// Posted through mHandler so that the dialog is shown on the thread that created
				// it, whichever thread crashed. OK kills the whole process.
				mHandler.post(new Runnable() {

					public void run() {
						CommonAlertDialog dialog = new CommonAlertDialog(
								ActivityEx.this, msg.toString());
						dialog.setDialogTitle("ERROR");
						dialog.setPositiveListener(R.string.P02_ok,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										android.os.Process
												.killProcess(android.os.Process.myPid());
									}
								});
						showDialog(dialog);
					}
				});
			}
		};

		// Replaces the handler for every thread of the process, not just this activity's.
		Thread.setDefaultUncaughtExceptionHandler(h);
	}

	public void doSpecialBoot() {
		doSpecialBoot(false);
	}

	/**
	 * Shows the spinner, sets polling to NONE and stops it, drops DLNA notifications and clears
	 * all boot flags, so isBindCompleted is false from then on. It then opens SpecialBoot for a
	 * result.
	 */
	public void doSpecialBoot(boolean toSettings) {
		mProgress.doShow();
		mService.requestStartPolling(PollingType.NONE);
		mService.requestStopPolling();
		unregisterDLNAPlayback();

		mBootState.clear();

		Intent i = new Intent(getApplicationContext(), SpecialBoot.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		if (toSettings) {
			// RESPONSE_SETUP is passed only when the caller asks for settings.
			i.putExtra(Boot.EXTRA_BOOT_TYPE, Boot.RESPONSE_SETUP);
		}

		// onActivityResult finishes this activity when SpecialBoot returns.
		this.startActivityForResult(i, Boot.REQUEST_SPECIAL_BOOT);

	}

	/**
	 * Switches the adapter to demo mode, brings Home to the top of the task with CLEAR_TOP, and
	 * finishes this screen with RESULT_OK.
	 */
	public void doDemoMode() {
		mService.setDemoMode(true);

		Intent intent = new Intent(getApplicationContext(), Home.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);

		this.setResult(Activity.RESULT_OK);
		this.finish();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogUtil.i("do OnLowMemory");
	}

	public void showConnectionError() {

		// A finishing activity shows no dialog and leaves polling and state untouched.
		if( isFinishing() ) {
			LogUtil.d("<K.Aoki> 1 showConnectionError");
			return;
		}
		LogUtil.d("<K.Aoki> 2 showConnectionError");

		if (isBindCompleted()) {
			LogUtil.d("<K.Aoki> 3 showConnectionError");
			if (mService != null) {
				mService.requestStartPolling(PollingType.NONE);
				LogUtil.d("<K.Aoki> 3-1a showConnectionError");
				mService.requestStopPolling();
				LogUtil.d("<K.Aoki> 3-1b showConnectionError");
			} else {
				LogUtil.d("<K.Aoki> 3-1c showConnectionError");
				
			}
			LogUtil.d("<K.Aoki> 3-2 showConnectionError");
			unregisterDLNAPlayback();
			LogUtil.d("<K.Aoki> 3-3 showConnectionError");
		}
		LogUtil.d("<K.Aoki> 4 showConnectionError");
		if (mBootState != null) {
			LogUtil.d("<K.Aoki> 4-1 showConnectionError");
			mBootState.clear();
		} else {
			LogUtil.d("<K.Aoki> 4-2 showConnectionError");
		}
		LogUtil.d("<K.Aoki> 5 showConnectionError");
		
		// The event is sent only when the current device has device information, and it carries
		// that device's model name and MAC address.
		DSDDevice device =  DSDDeviceManager.Instance().getCurrentDevice();
		if (device != null && device.getDeviceInfomation() != null) {
			GaUtil.doSendEvent(ActivityEx.this, "Notify/Connection Error/Device", 
					device.getDeviceInfomation().getModelName(),
					device.getDeviceInfomation().getMacAddress() ,0L);
		}
		
		LogUtil.d("<K.Aoki> 6 showConnectionError");
		// The dialog's OK leads to doSpecialBoot, which ends with this activity finishing.
		CommonAlertDialog dialog = new CommonAlertDialog(ActivityEx.this,
				R.string.P02_message);
		dialog.setPositiveListener(R.string.P02_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						doSpecialBoot();
					}
				});
		LogUtil.d("<K.Aoki> 7 showConnectionError");
		showDialog(dialog);
		LogUtil.d("<K.Aoki> 8 showConnectionError");
	}
	
	/**
	 * Returns true after showing the notice so that callers can skip the action in demo mode.
	 */
	public boolean showAlertNotWorkOnDemo() {
		if(mService.isDemoMode()){
			CommonAlertDialog dialog = new CommonAlertDialog(this, R.string.P04_message, R.string.P04_ok);
			showDialog(dialog);
			return true;
		}
		return false;
	}

	private void appNetWorkCheckSuccess() {
		// Moves the work to mHandler's thread. The isShowing check makes only the first reply act,
		// because hide leaves the spinner not showing for later ones.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mProgress != null) {
					if (mProgress.isShowing()) {
						
						LogUtil.v("do appNetWorkCheckSuccess");
						
						mProgress.hide();
						mHandler.removeCallbacks(mAppNetworkCheck);
						// Same teardown as mAppNetworkCheck, but it resumes the screen instead of
						// reporting an error.
						mService.requestStopPolling();
						mService.unregisterCallback(mNetCallback);

						doOnResume();
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored. A special boot finishes this activity whatever its
		// result code.
		switch (requestCode) {
		case Boot.REQUEST_SPECIAL_BOOT:
			mProgress.hide();
			finish();
			return;
		}
	}
	
	/**
	 * Returns about outerWidth times 1.5. For 720x1280, base_h = 1280 - 1080 = 200 and the result
	 * is 1080. For 720x1000, base_h = -80 and the height grows to 1080.
	 */
	public int doMeasureH(int outerWidth, int outerHeight) {

		int base_h = (int) (outerHeight - (outerWidth * SCREEN_RATIO));
		outerHeight = outerHeight - base_h;
		return outerHeight;
	}
	
	/**
	 * Width counterpart of doMeasureH. For 1280x720, base_w = 1280 - 1080 = 200 and the result is
	 * 1080.
	 */
	public int doMeasureW(int outerWidth, int outerHeight) {
		int base_w = (int) (outerWidth - (outerHeight * SCREEN_RATIO));
		outerWidth = outerWidth - base_w;
		return outerWidth;
	}
}
