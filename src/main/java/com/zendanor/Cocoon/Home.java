/*
 * Drives the home screen of a remote-control app for a networked audio device. It builds a grid of
 * source shortcuts, shows the volume, mute, power and current-source state, and opens the screen
 * for each source. Once the service is bound, initialize shows a spinner, registers mNetCallback
 * and sends requests. Each reply is posted to the main thread through mHandler and recorded in
 * mCompleate; when every command in mSuccess has answered, createViewComponent builds the controls
 * and mStatus becomes Complete, after which the same callbacks update the screen live. The
 * ControlListener methods let the user hide, show and reorder shortcuts in edit mode. doOnPause
 * stops polling, unregisters the callback and saves the shortcut list.
 */
package com.zendanor.Cocoon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.home.ControlAdapter;
import com.zendanor.Cocoon.home.ControlItem;
import com.zendanor.Cocoon.home.ControlItemComparator;
import com.zendanor.Cocoon.home.ControlListener;
import com.zendanor.Cocoon.home.ControlView;
import com.zendanor.Cocoon.skindb.IconState;
import com.zendanor.Cocoon.skindb.SkinOperation;
import com.zendanor.Cocoon.util.AppSettings;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.Cocoon.util.command.NetworkControl;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.util.command.Volume;
import com.zendanor.Cocoon.widget.ActivityEx;
import com.zendanor.Cocoon.widget.ButtonEx;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.CommonProgressDialog;
import com.zendanor.Cocoon.widget.FirmwareUpdateButton;
import com.zendanor.Cocoon.widget.ImageButtonEx;
import com.zendanor.Cocoon.widget.ImageViewEx;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.MuteButton;
import com.zendanor.Cocoon.widget.NavigationBar;
import com.zendanor.Cocoon.widget.PeriodicSeekBarChangeListener;
import com.zendanor.Cocoon.widget.PowerButton;
import com.zendanor.Cocoon.widget.StylishSeekBar;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.WaitCommand;
import com.zendanor.CocoonLib.constant.BatteryLevel;
import com.zendanor.CocoonLib.constant.DeviceResionType;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;
import com.zendanor.CocoonLib.dsdtimer.PollingType;
import com.zendanor.CocoonLib.other.dsdmscommand.deviceinfo.DeviceInformation;
import com.zendanor.CocoonLib.service.ContentInfo;
import com.zendanor.CocoonLib.service.LocalContentDirectory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Home extends ActivityEx implements ControlListener, StylishSeekBar.OnSeekBarChangeListener, View.OnClickListener,
			MuteButton.OnMuteClickListener, PowerButton.OnPowerClickListener, FirmwareUpdateButton.OnFirmwareUpdateClickListener{
	private static final String ACTIVITY_NAME = "Home Activity";
	/**
	 * Keys looked up in the device's input-source map through hasInputSource; the value found
	 * there becomes the text of the matching ControlItem.
	 */
	public static String ICON_TYPE_IRADIO = "26";
	public static String ICON_TYPE_DOCK = "28";
	public static String ICON_TYPE_USB = "27";
	public static String ICON_TYPE_AUX = "10";
	public static String ICON_TYPE_IPOD = "34";
	public static String ICON_TYPE_MEDIALIB = "25";
	public static String ICON_TYPE_LOCALCONTETS = "40";
	public static String ICON_TYPE_IRADIO_PRESET1 = "50";
	public static String ICON_TYPE_IRADIO_PRESET2 = "51";
	public static String ICON_TYPE_IRADIO_PRESET3 = "52";
	public static String ICON_TYPE_QPLAY = "60";
	/**
	 * Maps the three internet radio preset item types to their input-source keys;
	 * addInternetRadioPresets walks it to add one shortcut per entry, and the list is sorted
	 * afterwards, so the HashMap's iteration order does not decide the display order.
	 */
	private static Map<ControlItem.Type, String> mMap_ItemType_Key = new HashMap<ControlItem.Type, String>();
	static {
		mMap_ItemType_Key.put(ControlItem.Type.Iradio1,ICON_TYPE_IRADIO_PRESET1);
		mMap_ItemType_Key.put(ControlItem.Type.Iradio2,ICON_TYPE_IRADIO_PRESET2);
		mMap_ItemType_Key.put(ControlItem.Type.Iradio3,ICON_TYPE_IRADIO_PRESET3);
	}
		
	/**
	 * Set by onMuteClick so that network status replies do not overwrite the mute button the user
	 * just flipped; cleared by mPollingReqDelay and by doOnPause.
	 */
	private boolean isMuteStatusUpdating;
	/**
	 * Last power state reported by onGetPowerStatus; createViewComponent and
	 * createMaskViewComponent draw the power buttons and the mask from it.
	 */
	private boolean isPowerOn;
	/**
	 * True only when the device reported a network-control status of "1"; onPowerClick shows the
	 * network-control dialog when it is false.
	 */
	private boolean isNetworkControlEnable;
	private ControlAdapter mAdapter;
	private ControlView mControlView;
	private PowerButton mPowerBtn;
	private MuteButton mMuteBtn;
	private FirmwareUpdateButton mFirmwareUpdateBtn;
	private TextViewEx mNowPlayingText;
	private NetControl mNetControl;
	private InputSource mInputSource;
	private StylishSeekBar mSlider;
	private String mFriendlyName;
	private NavigationBar mTitlebar;
	public static final int SEND_VOLUME_INTERVAL = 200;
	protected ActivityEx mActivity = this;
	private View mMaskView;
	/**
	 * Last source name reported to analytics, so updateDeviceImage sends an event only when the
	 * name changes.
	 */
	String mPrev_inputsrc_name = "";
	String mPrev_powerbutton = "";
	private RelativeLayout mPresetView;
	private SoundEffect mSoundEffect;
	private SourceName mSourceName;

	/**
	 * NowLoading until createViewComponent runs and again after doOnPause; the callbacks use it to
	 * choose between completing the load and updating a built screen.
	 */
	enum Status {
		NowLoading,
		Complete
	}
	private Status mStatus = Status.NowLoading;

	/**
	 * Normal shows only VISIBLE and ACTIVE shortcuts; Edit shows every item, hidden ones included,
	 * so they can be added back, removed or reordered.
	 */
	public static enum ControlState {
		Normal,
		Edit;
	}
	private ControlState mState = ControlState.Normal;

	/**
	 * Title-bar controller shared by the main navigation bar and the mask's navigation bar.
	 */
	private HomeView mHomeView = new HomeView();

	/**
	 * Master list of every shortcut, hidden ones included, in display order; the normal and edit
	 * lists handed to the adapter are derived from it, and it is saved on pause.
	 */
	private ArrayList<ControlItem> mItems = new ArrayList<ControlItem>();

	protected CommonProgressDialog mProgress;

	protected Handler mHandler = new Handler();

	/**
	 * Commands answered since the last initialize; Error is added by onError and makes every later
	 * loading reply return early.
	 */
	private EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);
	/**
	 * Commands that must all have answered before the screen is built; initializeHomeContentView
	 * adds or removes GetPowerStatus depending on the layout it picks.
	 */
	private EnumSet<WaitCommand> mSuccess = EnumSet.of(WaitCommand.GetFriendlyName,
			WaitCommand.GetSIStatus,
			WaitCommand.GetNetStatus);
	public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

	/**
	 * Handler.postDelayed takes milliseconds, so normal polling resumes one second after the last
	 * trigger.
	 */
	private static int POLLING_REQ_DELAY = 1000;

	/**
	 * Clears the mute guard and puts the service back on H01 polling; the volume handlers switch
	 * to H01_01 while the slider moves and post this to switch back.
	 */
	private Runnable mPollingReqDelay = new Runnable() {
		public void run() {
			isMuteStatusUpdating = false;
			mService.requestStartPolling(PollingType.H01);
		}
	};

	/**
	 * Written by background threads from getPlayContentInfo; null before that and after pause,
	 * which makes the local-content check false outside demo mode.
	 */
	private ContentInfo mCurrentContentInfo = null;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		GaUtil.initVolumeUpDownTrackingGuard();
		
		// Chooses the layout from the current device before binding; initialize runs it again once
		// the device is known.
		initializeHomeContentView();
		
		mSoundEffect = new SoundEffect(getApplicationContext());
		mPrev_powerbutton = "";
		// On API 23 and later this asks for read access to external storage when it is not yet
		// granted.
		checkPermissionREAD_EXTERNAL_STORAGE(this.getApplicationContext());
	}	

	/**
	 * Returns true below API 23, where permissions are granted at install, or when access is
	 * already granted. Otherwise it either shows an explanation dialog, when the platform says a
	 * rationale should be shown, or requests the permission directly, and returns false while the
	 * request is pending.
	 */
	public boolean checkPermissionREAD_EXTERNAL_STORAGE(
			final Context context)
	{
		int currentAPIVersion = Build.VERSION.SDK_INT; 
		if(currentAPIVersion>=android.os.Build.VERSION_CODES.M)
		{
			int permission = ContextCompat.checkSelfPermission(context,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(
						this, Manifest.permission.READ_EXTERNAL_STORAGE)) 
						showDialog("External storage", this, Manifest.permission.READ_EXTERNAL_STORAGE);
					 else {
					 ActivityCompat.requestPermissions(this,
							 new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
							 MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
					}
					return false;
			}
		}
		return true;
	}

	/**
	 * Builds a cancelable dialog whose Yes button requests the given permission with
	 * MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE. The context is cast to Activity, so it must be
	 * one. Cancelling leaves the permission ungranted and sends no request.
	 */
	public void showDialog(String msg, final Context context,
			final String permission) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setCancelable(true);
		alertBuilder.setTitle("Permission necessary");
		alertBuilder.setMessage(msg + " permission is necessary");
		
		alertBuilder.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions((Activity) context,
								new String[] { permission },
								MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
					}
				});
		AlertDialog alert = alertBuilder.create();
		alert.show();
	}

	/**
	 * On the first bind after boot this runs initialize, then decides about the firmware notice.
	 * Example: API version 219 with both flags false shows the notice; version 220, or any set
	 * flag, shows nothing and resets the close flag to false.
	 */
	@Override
	public void onBindCompleted() {
		super.onBindCompleted();

		if (isBootCompleted()) {
			// Boot action
			initialize();

			DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
			// Version check for Firmware update Notification
			if ((device == null) || (device.getDeviceInfomation() == null))
				return;
			int nVersion = device.getDeviceInfomation().getCommApiVers();
			boolean bCloseFlag = AppSettings.getFirmwareUpdateNotificationCloseFlag(getApplicationContext());
			boolean bSkipVersion = AppSettings.getFirmwareUpdateNotificationDispSkipFlag(getApplicationContext());

			if ((nVersion < 220) && !bCloseFlag && !bSkipVersion) {
				showAlertUpdateNotification();
			} else
				AppSettings.setFirmwareUpdateNotificationCloseFlag(getApplicationContext(), false);
		}
	}

	/**
	 * Every resume rebuilds the layout and the shortcut list and refetches all device state.
	 */
	@Override
	public void doOnResume() {
		initialize();
	}

	/**
	 * Returns the non-empty value stored under the exact key or under its lower-case form, else
	 * null. Example: for key "X" in a map holding only "x", the value under "x" is returned; an
	 * empty string counts as absent. Locale.US keeps the lower-casing independent of the device
	 * language.
	 */
	private String hasInputSource(Map<String, String> sources, String key) {
		String value = sources.get(key);
		if((value != null)&&(value.length() > 0)) {
			return value;
		}
		String lowKey = key.toLowerCase(Locale.US);
		value = sources.get(lowKey);
		if((value != null)&&(value.length() > 0)) {
			return value;
		}
		return null;
	}

	/**
	 * Rebuilds the layout and, when bound, shows a spinner, registers the callback, rebuilds
	 * mItems from saved settings or defaults, sorts it and sends the requests whose replies finish
	 * loading. The 12-hour alarm setting at the end is applied whether or not the service is
	 * bound.
	 */
	protected void initialize() {
		initializeHomeContentView();

		if (isBindCompleted()){

			mProgress = new CommonProgressDialog(this);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage(getString(R.string.S01_loading));
			mProgress.doShow();
			// Cleared so that replies recorded in an earlier session do not count toward this
			// load.
			mCompleate.clear();

			// The callback is registered before any request goes out, so no reply arrives unheard.
			mService.registerCallback(mNetCallback);
			mService.registerResitctCmdFilter(mNetCallback);
			registerDLNAPlayback();
			mHomeView.initialize();

			
			if(mService == null)
				LogUtil.d("<J.Doe> mService null pointer in Home.java initilize() ");
			
			// The battery icon is shown only when the device info reports battery support; a
			// missing device or missing info hides it.
			ImageViewEx ivBatteryLevel = (ImageViewEx)findViewById(R.id.battery_level);

        	DSDDevice device = mService.getCurrentDevice();
        	if(device != null){
        		DeviceInformation di = device.getDeviceInfomation();

	        	if(di != null){
	        		if(di.isBatterySupport()){
	        			ivBatteryLevel.setVisibility(View.VISIBLE);
	        		}
	        		else{
	        			ivBatteryLevel.setVisibility(View.INVISIBLE);
	        		}
	        	}
	        	else{
	        		LogUtil.d("<J.Doe> di or device is null pointer in initilize()");
	        		ivBatteryLevel.setVisibility(View.INVISIBLE);
	        	}
        	}
        	else{
        		LogUtil.d("<J.Doe> di or device is null pointer in initilize()");
        		ivBatteryLevel.setVisibility(View.INVISIBLE);
        	}

			// The list is rebuilt from scratch on every call.
			mItems.clear();

			if( mService.isDemoMode() == false ){

				// Holds the list saved by the last doOnPause; it is empty on first use, and then a
				// default list is built from the device's input sources.
				List<ControlItem> items = AppSettings.getControlItems(getApplicationContext());


				DSDDevice device2 = DSDDeviceManager.Instance().getCurrentDevice();
				// Without device info no list can be built; this logs an analytics event, shows
				// the connection error and returns before any request is sent.
				if ((device2 == null) || (device2.getDeviceInfomation() == null)) {
					GaUtil.doSendEvent(this, "Connection Error (Activity Name)", "Home Activity", "", 0);
					showConnectionError();
					return;
				}
				Map<String, String> inputsource = device2.getDeviceInfomation().getInputSources();


				// Default order before sorting: internet radio with its presets entry, dock, USB,
				// aux, then media library with local contents. Each is added only when its key is
				// present; the presets and local contents entries use resource strings as their
				// text.
				if (items.isEmpty()) {
					String iradioIconType = hasInputSource(inputsource,ICON_TYPE_IRADIO);
					if(iradioIconType != null) {
						mItems.add(new ControlItem(ControlItem.Type.Iradio, ControlItem.Display.VISIBLE, iradioIconType));

						mItems.add(new ControlItem(ControlItem.Type.IradioPresets,
								ControlItem.Display.VISIBLE,
								getResources().getString(ControlItem.Type.IradioPresets.getName())));

					}

					String dockIconType = hasInputSource(inputsource,ICON_TYPE_DOCK);
					if (dockIconType != null) {
						mItems.add(new ControlItem(ControlItem.Type.Dock, ControlItem.Display.VISIBLE,dockIconType));
					}
					String usbIconType = hasInputSource(inputsource,ICON_TYPE_USB);
					if (usbIconType != null) {
						mItems.add(new ControlItem(ControlItem.Type.Usb, ControlItem.Display.VISIBLE,usbIconType));
					}
					String auxIconType = hasInputSource(inputsource,ICON_TYPE_AUX);
					if (auxIconType != null) {
						mItems.add(new ControlItem(ControlItem.Type.Aux, ControlItem.Display.VISIBLE,auxIconType));
					}
					String mediaLibIconType = hasInputSource(inputsource,ICON_TYPE_MEDIALIB);
					if (mediaLibIconType != null) {
						mItems.add(new ControlItem(ControlItem.Type.MediaLibrary, ControlItem.Display.VISIBLE,mediaLibIconType));
						mItems.add(new ControlItem(ControlItem.Type.LocalContents, ControlItem.Display.VISIBLE,
								getResources().getString(ControlItem.Type.LocalContents.getName())));
					}
				} else {
						// The saved items are reused as they are, keeping their order and hidden
						// state.
						for (ControlItem item : items) {
							mItems.add(item);
						}
				}

				// Adds a local contents shortcut whenever a media library source exists, even to a
				// saved list that lacks one.
				addLocalContents(inputsource);

				// the Dock shortcut needs a Dock source and API version 220 or later
				String dockKey = hasInputSource(inputsource,ICON_TYPE_DOCK);
				int commApiVers = device2.getDeviceInfomation().getCommApiVers();
				// This also removes a dock saved earlier. Example: a device at API version 210
				// with a dock source loses the dock shortcut.
				if (dockKey == null || commApiVers < 220) {
					removeDockShortcut(mItems);
				}

				// Runs after the dock check and adds the QPlay launcher only when the device
				// allows it.
				addQPlayLauncher(inputsource);
			} else {
				// Demo mode uses five fixed shortcuts labelled from resources and ignores saved
				// settings.
				Resources resources = getResources();

				mItems.add(new ControlItem(ControlItem.Type.Iradio, ControlItem.Display.VISIBLE, resources.getString(ControlItem.Type.Iradio.getName())));
				mItems.add(new ControlItem(ControlItem.Type.Aux, ControlItem.Display.VISIBLE, resources.getString(ControlItem.Type.Aux.getName())));
				mItems.add(new ControlItem(ControlItem.Type.MediaLibrary, ControlItem.Display.VISIBLE, resources.getString(ControlItem.Type.MediaLibrary.getName())));
				mItems.add(new ControlItem(ControlItem.Type.IradioPresets, ControlItem.Display.VISIBLE, resources.getString(ControlItem.Type.IradioPresets.getName())));
				mItems.add(new ControlItem(ControlItem.Type.LocalContents, ControlItem.Display.VISIBLE, resources.getString(ControlItem.Type.LocalContents.getName())));
			}

			// The displayed order is the one ControlItemComparator gives; Collections.sort is
			// stable, so items it ranks equal keep the order in which they were added.
			Collections.sort(mItems, new ControlItemComparator());

			// The replies to these requests arrive through mNetCallback and fill mCompleate.
			mService.getFriendlyName();
			mService.requestStartPolling(PollingType.H01);

			// Fetched off the main thread and written straight to the field, so it may still be
			// null when the icons are first drawn.
			new Thread( new Runnable() {
				public void run() {
					mCurrentContentInfo = mService.getPlayContentInfo();
				}
			} ).start();

			// The reply is stored in mSourceName; the preset overlay needs it for its button
			// labels.
			mService.getSourceName();

		}
		
		// The 12-hour alarm format is enabled only for the NA region and disabled for every other
		// region.
		DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
		if ( device != null && device.getDeviceInfomation() != null ) {
			DeviceResionType reg = device.getDeviceInfomation().getInduce();
			AlarmBean.setEnabled12HourFormat( getApplicationContext(), reg == DeviceResionType.NA );
		}
	}

	// for Internet Radio Presets
	private void addInternetRadioPresets(Map<String, String> inputsource) {
		// Adds one preset shortcut for each entry of mMap_ItemType_Key.
		for( ControlItem.Type key: mMap_ItemType_Key.keySet() ) {
			addInternetRadioPreset(inputsource, key, mMap_ItemType_Key.get(key));
		}
	}
	
	/**
	 * Below API version 220 the preset shortcut is added with its resource name whatever the
	 * sources say. From 220 it is added only when the device lists the preset's key, and then it
	 * uses that value as text. In both cases a type already present is never added again.
	 */
	private void addInternetRadioPreset(Map<String, String> inputsource,ControlItem.Type type, String iconType) {
		if( mService.getCurrentDevice().getDeviceInfomation().getCommApiVers() < 220) {
			Resources resources = getResources();
			if( hasControlItemType(mItems, type) == false ) mItems.add(new ControlItem( type,
					ControlItem.Display.VISIBLE, resources.getString(type.getName()) ));
		}
		else {
			String iconType2 = hasInputSource(inputsource,iconType);
			if( iconType2 != null && hasControlItemType(mItems, type) == false ) mItems.add( new ControlItem(type,
					ControlItem.Display.VISIBLE,iconType2) );
		}
	}

	/**
	 * Does nothing if a local contents shortcut already exists; otherwise adds one only when a
	 * media library source exists.
	 */
	private void addLocalContents(Map<String, String> inputsource) {
		if( hasControlItemType(mItems, ControlItem.Type.LocalContents) == true ) return;

		String iconType = hasInputSource(inputsource,ICON_TYPE_MEDIALIB);
		if (iconType != null) {
			mItems.add(new ControlItem(ControlItem.Type.LocalContents, ControlItem.Display.VISIBLE,
					getResources().getString(ControlItem.Type.LocalContents.getName())));
		}
	}

	/**
	 * Adds the QPlay shortcut once, only when a current device exists and reports QPlay control.
	 */
	private void addQPlayLauncher(Map<String,String> inputsource){
		if( hasControlItemType(mItems, ControlItem.Type.QPlay) == true ) return;

		DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
		if( device != null ) {
			if( device.getDeviceInfomation().isQPlayControlable() ) {
				mItems.add(new ControlItem( ControlItem.Type.QPlay, ControlItem.Display.VISIBLE,
						getResources().getString( ControlItem.Type.QPlay.getName())));
			}
		}
	}

	/**
	 * Linear scan; true as soon as any item has the given type.
	 */
	private boolean hasControlItemType(List<ControlItem> items, ControlItem.Type type){
		for(ControlItem item:items){
			if(item.type==type){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes only the last Dock item found. The removal happens after the loop, so the list is
	 * not changed while it is being iterated.
	 */
	private void removeDockShortcut(List<ControlItem> items) {
		ControlItem dockItem = null;
		
		for(ControlItem item:items) {
			if(item.type == ControlItem.Type.Dock) {
				dockItem = item;
			}
		}
		
		if(dockItem != null) {
			items.remove(dockItem);
		}
	}

	/**
	 * Uses the power layout when the device reports API version 220 or later, or power support. It
	 * then waits for GetPowerStatus and lays a full-screen standby mask over the content;
	 * otherwise it drops that command from mSuccess so loading finishes without a power reply.
	 * Example: version 210 without power support gives the plain layout and three awaited
	 * commands.
	 */
	protected void initializeHomeContentView(){
		DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
		boolean powerOverNet = ((device != null &&
				device.getDeviceInfomation() != null) &&
				(device.getDeviceInfomation().getCommApiVers() >= 220 ||
				device.getDeviceInfomation().isPowerSupport()));
		if(powerOverNet){
			mSuccess.add(WaitCommand.GetPowerStatus);
			setContentView(R.layout.home_with_power);

			mMaskView =
					getLayoutInflater().inflate(R.layout.home_mask_standby, null);

			addContentView(mMaskView,
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		} else {
			mMaskView = null;
			if(mSuccess.contains(WaitCommand.GetPowerStatus)){
				mSuccess.remove(WaitCommand.GetPowerStatus);
			}
			setContentView(R.layout.home);
		}
	}

	/**
	 * Runs once every command in mSuccess has answered, so mInputSource and mNetControl are
	 * already set. It wires the title bar, slider, buttons, shortcut grid, mask and preset
	 * overlay, then sets mStatus to Complete so that later replies update the screen in place.
	 */
	protected void createViewComponent(){

	    GaUtil.doSendView(this, "Home Screen");

		mTitlebar = (NavigationBar) findViewById( R.id.navigation_bar );
		mTitlebar.initialize();

		mTitlebar.setView( mHomeView );

		// Relies on mInputSource, which is set because GetSIStatus is one of the awaited commands.
		updateDeviceImage();

		mSlider = (StylishSeekBar)findViewById(R.id.volumecontrol_slider);
		mSlider.setVisibility(View.VISIBLE);
		int pad = getResources().getDimensionPixelSize(R.dimen.home_vol_padding_top);
		mSlider.setPadding(0, pad, 0, 0);
		// The slider's range comes from the volume limit and its position from the displayed
		// volume of the last master-volume value the service holds.
		Volume mv = mService.getLastMV();
		mSlider.setMax(mv.getLimitValueNum(this, ACTIVITY_NAME));
		mSlider.setProgress(mv.getDispVolumeNum());
		// Volume changes reach this activity through the periodic listener, configured with
		// SEND_VOLUME_INTERVAL.
		PeriodicSeekBarChangeListener lis = new PeriodicSeekBarChangeListener(SEND_VOLUME_INTERVAL,this);
		mSlider.setOnSliderChangeListener(lis);

		mMuteBtn = (MuteButton)findViewById(R.id.volume_mute);
		mMuteBtn.setListener(this);
		mMuteBtn.updateMuteState(mNetControl);
		int pad_top = getResources().getDimensionPixelSize(R.dimen.home_mute_padding_top);
		int pad_right = getResources().getDimensionPixelSize(R.dimen.home_mute_padding_right);
		mMuteBtn.setPadding(0, pad_top, pad_right, 0);

		mNowPlayingText = (TextViewEx)findViewById(R.id.home_new_now_playing);
		mPowerBtn = (PowerButton)findViewById(R.id.volume_power);
		if(mPowerBtn != null){
			mPowerBtn.setListener(this);
			mPowerBtn.updatePowerState(mNowPlayingText, isPowerOn);
			pad_top = getResources().getDimensionPixelSize(R.dimen.home_power_padding_top) - 8;
			pad_right = getResources().getDimensionPixelSize(R.dimen.home_power_padding_right);
			mPowerBtn.setPadding(0, pad_top, pad_right, 0);
		}

		mFirmwareUpdateBtn = (FirmwareUpdateButton)findViewById(R.id.firmware_update);
		if(mFirmwareUpdateBtn != null){
			mFirmwareUpdateBtn.setListener(this);
		}
		
		// Hidden here; dispNowPlaying shows it once a net status reply reports playing or paused.
		mNowPlayingText = (TextViewEx)findViewById(R.id.home_new_now_playing);
		mNowPlayingText.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_newnowplaying));
		mNowPlayingText.setText(R.string.H01_new_now_playing);
		mNowPlayingText.setOnClickListener(this);
		mNowPlayingText.setVisibility(View.INVISIBLE);
        FontUtil.setTypefaceBd( mNowPlayingText );
        LogUtil.d("<J.Doe> mNowPlayingText.getTextSize = "+mNowPlayingText.getTextSize());

		// The grid starts in normal mode, so only VISIBLE and ACTIVE shortcuts are shown.
		mAdapter = new ControlAdapter(getApplicationContext(), getNormalClone());
		mAdapter.setListener(this);
		mControlView = (ControlView) findViewById(R.id.home_control);
		mControlView.setAdapter(mAdapter);
		mControlView.setListener(this);

		mService.viewHomeFinish();

		mStatus = Status.Complete;

		// In demo mode the source status is requested again, and since mStatus is now Complete the
		// reply takes the live-update path that sets the icons.
		if ( mService.isDemoMode() ) {
			mService.getSIStatus();
		}

		// The mask exists only with the power layout; maskHomeScreen shows it while the power is
		// off.
		if(mMaskView != null){
			createMaskViewComponent(mMaskView);
			maskHomeScreen(isPowerOn);
		}
		
    	// The preset overlay is laid over the whole content and stays hidden until the presets
    	// shortcut is touched.
    	mPresetView = createPresetsView();
    	if (mPresetView != null) {
    		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    		addContentView( mPresetView, params );
    	}
	}
	
	/**
	 * Builds a full-screen layer, invisible at first, whose touch listener consumes every touch so
	 * that nothing beneath reacts while it is shown; the inflated preset buttons sit at its
	 * bottom.
	 */
	private RelativeLayout createPresetsView() {
		RelativeLayout presetView = new RelativeLayout(getApplicationContext());
		presetView.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
																			RelativeLayout.LayoutParams.MATCH_PARENT);
		presetView.setLayoutParams(params);
		presetView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		LinearLayoutEx presets = (LinearLayoutEx) getLayoutInflater().inflate(R.layout.home_iradio_presets, null);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		presets.setLayoutParams(params);
		
		presetView.addView(presets);
		
		return presetView;
	}

	@Override
	public void doOnPause() {
		// Edit mode is left first so the adapter shows the normal list again. Polling, the
		// callback, any pending polling restart and DLNA playback are then stopped, and mItems is
		// saved outside demo mode for the next initialize. mProgress is the dialog initialize
		// created while bound.
		if (isBindCompleted()){

			if( mAdapter != null && mControlView != null && mState == ControlState.Edit) {
				switchNormalState();
			}

			mService.requestStopPolling();
			mService.unregisterCallback(mNetCallback);
			mHandler.removeCallbacks(mPollingReqDelay);
			isMuteStatusUpdating = false;
			unregisterDLNAPlayback();

			mProgress.dismiss();

			if( mService.isDemoMode() == false ){
				AppSettings.setControlItems(getApplicationContext(), mItems);
			}

			mCurrentContentInfo = null;
		}

		// Returning to NowLoading makes replies after the next resume take the loading path again.
		mStatus = Status.NowLoading;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; every other key returns false without reaching the
		// superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * In edit mode, a finger lifted outside the grid's visible rectangle returns the grid to
	 * normal mode.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int ev_x = (int)event.getX();
		int ev_y = (int)event.getY();

		if(event.getAction() == MotionEvent.ACTION_UP) {
			if(mState == ControlState.Edit) {
				Rect globalVisibleRect = new Rect();
				mControlView.getGlobalVisibleRect(globalVisibleRect);

				if(!globalVisibleRect.contains(ev_x, ev_y)) {
					switchNormalState();
				}
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Shows the hidden item at pos again and redraws the edit list; a position out of range is
	 * ignored.
	 */
	@Override
	public void onAdd(int pos,ControlItem item) {
		if(isCheck(pos)) {
			visible(pos);
			requestLayout(getEditClone());
		}
	}

	/**
	 * Hides the item at pos and redraws the edit list; a position out of range is ignored.
	 */
	@Override
	public void onRemove(int pos) {
		if(isCheck(pos)) {
			invisible(pos);
			requestLayout(getEditClone());
		}
	}

	/**
	 * The dragged item's view is made invisible while it moves; onDrop makes it visible again.
	 */
	@Override
	public void onDrag(int pos) {
		if(isCheck(pos)) {
			mItems.get(pos).visible = View.INVISIBLE;
			requestLayout(getEditClone());
		}
	}

	/**
	 * Makes the dragged item visible again and swaps it with the target when the target is in
	 * range. Example: from 1 to 4 swaps the items at positions 1 and 4; an invalid target leaves
	 * the order unchanged.
	 */
	@Override
	public void onDrop(int from,int to){
		LogUtil.v("onDrop from:"+from+" to:"+to);
		if(isCheck(from)){
			ControlItem fromItem = mItems.get(from);
			fromItem.visible = View.VISIBLE;

			if(isCheck(to)){
				ControlItem toItem = mItems.get(to);

				set(to, fromItem);
				set(from, toItem);
			}

			requestLayout(getEditClone());
		}
	}


	/**
	 * Picks the big icon and name for the current source. A server source playing this phone's
	 * content shows as local contents, and an iDevice source on a device that lists the iPod key
	 * uses the iPod icon. An analytics event is sent only when the name changes; a name containing
	 * "Preset", such as "Preset 2", is sent with action "Presets" and the name as label.
	 */
	public void updateDeviceImage()
	{
		ImageViewEx mHomeContentsIcon = (ImageViewEx) this.findViewById(R.id.home_contents_image);
		TextViewEx mHomeContentsName = (TextViewEx) this.findViewById(R.id.home_contents_text);

		InputSource.Type type = InputSource.Type.getObject( mInputSource.getFunction() );	// current source type
		int  resId = type.getBigIcon();
		String str = mInputSource.getName(); // name from input source

		// if it is Music Server and it is Local Contents, replace the name
		if ( mInputSource.getFunction().equals( InputSource.Type.SERVER.getString() )
			&& isContentFromLocalContents( mCurrentContentInfo ) ) {
			resId = InputSource.Type.LOCALCONTENTS.getBigIcon(); // Local Contents icon
		    str = getResources().getString(ControlItem.Type.LocalContents.getName()); // LocalContents name
		}
		// if it is DOCK, check the set device supports iPOD or not and decide the Icon
		if ( mInputSource.getFunction().equals( InputSource.Type.IDEVICE.getString() )   	// Does infsrc return IDEVICE
				&& mService.getCurrentDevice().getDeviceInfomation().getInputSources().containsKey( ICON_TYPE_IPOD ) ) { // check supported. "34"
			resId = InputSource.Type.IPOD.getBigIcon(); // now supported iPOD and replace
		}

		if( str.compareTo( mPrev_inputsrc_name ) != 0 ){
			String event_label = "";
			String event_action = str;
			if( str.contains("Preset") == true ){
				event_label = event_action;
				event_action = "Presets";
			}
			LogUtil.d("<J.Doe> inputsrc_name: " + str);
			GaUtil.doSendEvent(this, "SourceList", event_action, event_label, 0);
			mPrev_inputsrc_name = str;
		}

		mHomeContentsIcon.setImageResourceSkin( resId );
		mHomeContentsName.setText( str );
	}

	/**
	 * Resets every ACTIVE item to VISIBLE, then marks active the one matching the current source,
	 * and redraws the list for the current mode. Local contents and media library are told apart
	 * by the playing content, not by the source type alone.
	 */
	public void updateHomeIcon()
	{
		InputSource.Type type = InputSource.Type.getObject(mInputSource.getFunction());

		for (int index=0; index < mItems.size(); index++) {						// need to check all items in ControlItem
			if (mItems.get(index).display == ControlItem.Display.ACTIVE)
				mItems.get(index).display = ControlItem.Display.VISIBLE; 	// make it no-active at first

			if( mItems.get(index).type == ControlItem.Type.LocalContents ) {
				if( isContentFromLocalContents( type, mCurrentContentInfo ) == true ) {
					mItems.get(index).display = ControlItem.Display.ACTIVE;
				}
			}
			else if( mItems.get(index).type == ControlItem.Type.MediaLibrary ) {
				if( isContentFromMusicServer( type, mCurrentContentInfo ) == true ) {
					mItems.get(index).display = ControlItem.Display.ACTIVE;
				}
			}
			else if (mItems.get(index).type == ControlItem.Type.getType(type)) {	// need to compare as the type
				mItems.get(index).display = ControlItem.Display.ACTIVE;
			}
		}

		if(mState == ControlState.Normal) {
			requestLayout(getNormalClone());
		} else {
			requestLayout(getEditClone());
		}
	}

	/**
	 * Hidden for the aux source; otherwise shown while playing or paused and hidden when stopped.
	 */
	public void dispNowPlaying(){
		InputSource.Type inputtype = InputSource.Type.getObject(mInputSource.getFunction());
		if( inputtype == InputSource.Type.AUX ){
			mNowPlayingText.setVisibility(View.INVISIBLE);
			return;
		}
		boolean playing = mNetControl.isNowPlaying();
		boolean paused  = mNetControl.isPaused();

		if(playing)
		{
			mNowPlayingText.setVisibility(View.VISIBLE);
			LogUtil.d("<J.Doe> dispNowPlaying: mNowPlayingText.getTextSize = "+mNowPlayingText.getTextSize());
		}
		else if (paused == true) {
			mNowPlayingText.setVisibility(View.VISIBLE);
		}
		else {
			mNowPlayingText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onTouch(int position) {
		// Touches are ignored until the screen is built.
		if( mStatus == Status.NowLoading ) return;

		// Plays the touch sound and acts on the item's type. Most types open a screen, aux
		// switches the source directly, QPlay launches the companion app or shows the install
		// dialog, and presets opens the overlay.
		if(isCheck(position)) {
			ControlItem item = mAdapter.getItem(position);
			Intent intent = null;
			mSoundEffect.setSoundEffect();

			switch(item.type) {
				case Iradio:
					intent = new Intent(getApplicationContext(), Iradio.class);
					break;
				case Aux:
					// Aux has no screen: the source is switched and DLNA playback is unregistered,
					// and in demo mode the source status is requested again so the icons follow.
					mService.setInputSource(InputSource.Type.AUX);
					unregisterDLNAPlayback();
					if ( mService.isDemoMode() ) {
						mService.getSIStatus();
					}
					break;
				case MediaLibrary:
					intent = new Intent(getApplicationContext(), MediaLibrary.class);
					// In demo mode the source is also set here as the screen opens.
					if ( mService.isDemoMode() ) {
						mService.setInputSource(InputSource.Type.SERVER);
					}
					break;
				case LocalContents:
					intent = new Intent(getApplicationContext(), LocalContents.class);
					if ( mService.isDemoMode() ) {
						mService.setInputSource(InputSource.Type.LOCALCONTENTS);
					}
					break;
				case QPlay:
					// Launches the installed app in a new task, or otherwise offers to install it.
					if(isAppInstalled(QPLAY_APP_PACKAGE_NAME)){
						Intent i = getPackageManager().getLaunchIntentForPackage(
								QPLAY_APP_PACKAGE_NAME);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}else{
						showInstructQPlayAppInstall();
					}
					break;
				// Each preset opens the internet radio screen for that preset, with the
				// now-playing extra set to false.
				case Iradio1:	
					intent = new Intent(getApplicationContext(), Iradio.class);
					intent.putExtra(Iradio.EXTRA_IRADIO, InputSource.Type.IRADIO1);
					intent.putExtra(Iradio.EXTRA_IRADIO_NOW_PLAYING, false);
					break;
				case Iradio2:
					intent = new Intent(getApplicationContext(), Iradio.class);
					intent.putExtra(Iradio.EXTRA_IRADIO, InputSource.Type.IRADIO2);
					intent.putExtra(Iradio.EXTRA_IRADIO_NOW_PLAYING, false);
					break;
				case Iradio3:
					intent = new Intent(getApplicationContext(), Iradio.class);
					intent.putExtra(Iradio.EXTRA_IRADIO, InputSource.Type.IRADIO3);
					intent.putExtra(Iradio.EXTRA_IRADIO_NOW_PLAYING, false);
					break;
				case IradioPresets:
					showInternetRadioPresetsView();
					break;
				case Dock:
					intent = new Intent(getApplicationContext(), Dock.class);
					break;
				case Usb:
					intent = new Intent(getApplicationContext(), Usb.class);
					break;
			}

			// Types that set no intent (aux, QPlay, presets) open no screen here.
			if(intent != null){
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.screen_enter, 0);
			}
		}
	}

	@Override
	public void onInvalid() {
		switchNormalState();
	}

	@Override
	public void onLongTouch() {
		switchEditState();
	}

	/**
	 * Converts the plus/minus icon's global rectangle to the grid's coordinates by subtracting the
	 * grid's top edge from the icon's top and bottom, then tests the point. Example: an icon from
	 * 500 to 540 with the grid's top at 300 becomes 200 to 240.
	 */
	@Override
	public boolean isPlusMinusArea(int position, int x, int y) {
		boolean ret = false;

		if(isCheck(position)) {
			ControlItem item = mItems.get(position);

			Rect globalVisibleRect = new Rect();
			mControlView.getGlobalVisibleRect(globalVisibleRect);

			Rect rect = new Rect();
			item.holder.ivPlusMinus.getGlobalVisibleRect(rect);

			rect.top -= globalVisibleRect.top;
			rect.bottom -= globalVisibleRect.top;

			ret = rect.contains(x, y);
		}

		return ret;
	}

	/**
	 * True when the given item is shown and no other item in mItems is VISIBLE or ACTIVE. Example:
	 * with two items INVISIBLE and the third VISIBLE, the third is the last one; an INVISIBLE item
	 * is never last.
	 */
	@Override
	public boolean isLastItem(ControlItem invalid_item) {
		boolean lastItem = false;

		if(invalid_item.display == ControlItem.Display.INVISIBLE) {
			lastItem = false;
		} else {
			lastItem = true;
			for(ControlItem item: mItems) {
				if(!item.equals(invalid_item) &&
						(item.display == ControlItem.Display.VISIBLE || item.display == ControlItem.Display.ACTIVE)) {
					lastItem = false;
					break;
				}
			}
		}

		return lastItem;
	}

	@Override
	public ControlItem getItem(int position) {
		// Returns null for a position outside mItems.
		if(isCheck(position)) {
			return mItems.get(position);
		}

		return null;
	}

	@Override
	public ControlState getControlState() {
		return mState;
	}

	protected void switchEditState() {
		mState = ControlState.Edit;

		requestLayout(getEditClone());
	}

	protected void switchNormalState() {
		mState = ControlState.Normal;

		requestLayout(getNormalClone());
	}

	/**
	 * Stops every child's running animation, hands the list to the adapter and sets the adapter
	 * again so the grid rebuilds its children from the new list.
	 */
	protected void requestLayout(ArrayList<ControlItem> items) {
		for(int index=0; index<mControlView.getChildCount(); index++){
			View child = mControlView.getChildAt(index);
			child.clearAnimation();
		}
		mAdapter.setItems(items);
		mControlView.setAdapter(mAdapter);
		mControlView.requestLayout();
	}

	protected void visible(int position){
		mItems.get(position).display = ControlItem.Display.VISIBLE;
	}

	protected void invisible(int position){
		mItems.get(position).display = ControlItem.Display.INVISIBLE;
	}

	protected void set(int position,ControlItem item){
		mItems.set(position,item);
	}

	/**
	 * Valid positions are 0 to size minus 1. Example: with 5 items, 0 to 4 pass, while -1 and 5
	 * fail.
	 */
	protected boolean isCheck(int position) {
		return -1 < position && position < mItems.size();
	}

	/**
	 * A shallow copy holding every item, hidden ones included. The ControlItem objects are shared,
	 * so changing display on them changes mItems. The bottom padding is the one-line value when
	 * there are at most 4 items: 4 items get padding1Line, 5 get padding2Line.
	 */
	protected ArrayList<ControlItem> getEditClone(){
		ArrayList<ControlItem> clone = (ArrayList<ControlItem>)mItems.clone();
		if( mControlView != null ){
			int padding2Line = getResources().getDimensionPixelOffset(R.dimen.home_icon_padding_2line);
			int padding1Line = getResources().getDimensionPixelOffset(R.dimen.home_icon_padding_1line);
			mControlView.setPadding(padding2Line, 0, padding2Line, padding2Line);
			if( clone.size() <= 4 ){
				mControlView.setPadding(padding2Line, 0, padding2Line, padding1Line);
			}
		}
		return clone;
	}

	/**
	 * Keeps only VISIBLE and ACTIVE items; the padding rule is applied to the filtered count, so 6
	 * items with 3 hidden use the one-line bottom padding.
	 */
	protected ArrayList<ControlItem> getNormalClone(){
		ArrayList<ControlItem> clone = new ArrayList<ControlItem>();
		for(ControlItem item: mItems) {
			if(item.display == ControlItem.Display.VISIBLE || item.display == ControlItem.Display.ACTIVE) {
				clone.add(item);
			}
		}
		if( mControlView != null ){
			int padding2Line = getResources().getDimensionPixelOffset(R.dimen.home_icon_padding_2line);
			int padding1Line = getResources().getDimensionPixelOffset(R.dimen.home_icon_padding_1line);
			mControlView.setPadding(padding2Line, 0, padding2Line, padding2Line);
			if( clone.size() <= 4 ){
				mControlView.setPadding(padding2Line, 0, padding2Line, padding1Line);
			}
		}
		return clone;
	}

	/**
	 * Every change to the screen is posted through mHandler, which was created with the activity,
	 * so it runs on the main thread in the order the replies arrived.
	 */
	private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub() {
		@Override
		public void onSuccess(String result) throws RemoteException {
			super.onSuccess(result);

			// restart the polling request after a delay; each new success re-posts it
			mHandler.removeCallbacks(mPollingReqDelay);
			// Example: successes at 0 s and 0.4 s restart polling only once, at 1.4 s.
			mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
		}

		@Override
		public void onError() throws RemoteException {
			super.onError();
			// Posted at the front of the queue so Error is recorded before any loading reply
			// already queued runs; those replies then return early.
			mHandler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					mCompleate.add(WaitCommand.Error);
				}
			});

			// Tears the session down: the spinner goes away, polling stops, the callback is
			// removed and the connection error is shown.
			mHandler.post(new Runnable(){
				public void run() {
					mProgress.hide();

					//POLLコマンドを止める
					mService.requestStopPolling();
					mService.unregisterCallback(mNetCallback);

					mProgress.dismiss();
					showConnectionError();
				}
			});
		}

		// A status that maps to BatteryLevel.NONE leaves the icon unchanged; any other level sets
		// its image and shows it.
		public void onGetBatStatus(final String status) throws RemoteException {
			super.onGetBatStatus(status);

			mHandler.post(new Runnable() {
				public void run(){

					BatteryLevel value = BatteryLevel.find(status);
					if (value != BatteryLevel.NONE) {

						ImageViewEx ivBatteryLevel = (ImageViewEx)findViewById(R.id.battery_level);
						ivBatteryLevel.setImageResource(value.getResource());

						ivBatteryLevel.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		// The slider is updated only after it exists and while the user is not dragging it, so
		// device replies do not move it under the finger.
		@Override
		public void onGetMVStatus(final Volume value) throws RemoteException {
			super.onGetMVStatus(value);

			mHandler.post(new Runnable() {
				public void run() {
					if(mSlider != null) {
						if(!mSlider.isDragging()) {
							mSlider.setMax(value.getLimitValueNum(mActivity, ACTIVITY_NAME));
							mSlider.setProgress(value.getDispVolumeNum());
						}
					}
				}
			});
		}

		// Ignored after an error. The name becomes the title bar text through HomeView, and the
		// screen is built if this was the last awaited reply.
		@Override
		public void onGetFriendlyName(final String value) throws RemoteException {
			super.onGetFriendlyName(value);

			mHandler.post(new Runnable() {
				public void run() {
					if(mCompleate.contains(WaitCommand.Error)) return;

					mFriendlyName = value;

					mCompleate.add(WaitCommand.GetFriendlyName);

					if(mCompleate.containsAll(mSuccess)) {
						mProgress.hide();

						createViewComponent();
					}
				}
			});
		}

		// The value is always stored. While loading it counts toward completion; once built it
		// refreshes the now-playing label and the mute button, unless a mute change is still
		// pending.
		@Override
		public void onGetNetStatus(final NetControl value) throws RemoteException {
			super.onGetNetStatus(value);
			mHandler.post(new Runnable() {
				public void run() {
					mNetControl = value;

					if(mStatus  == Status.NowLoading){
						if(mCompleate.contains(WaitCommand.Error)) return;

						mCompleate.add(WaitCommand.GetNetStatus);

						if(mCompleate.containsAll(mSuccess)) {
							mProgress.hide();

							createViewComponent();
						}
					} else if(mStatus  == Status.Complete){
						dispNowPlaying();

						if( isMuteStatusUpdating == false ) {
							mMuteBtn.updateMuteState(mNetControl);
						}
					}
				}
			});
		}

		// Once built, a server source needs the playing content to tell local contents from the
		// media library, so that content is fetched on a background thread and the icon update is
		// posted back; other sources update at once.
		@Override
		public void onGetSIStatus(final InputSource value) throws RemoteException {
			super.onGetSIStatus(value);
			mHandler.post(new Runnable() {
				public void run() {
					mInputSource = value;

					if(mStatus == Status.NowLoading){
						if(mCompleate.contains(WaitCommand.Error)) return;

						mCompleate.add(WaitCommand.GetSIStatus);

						if(mCompleate.containsAll(mSuccess)) {
							mProgress.hide();

							createViewComponent();
						}
					} else if(mStatus == Status.Complete){
						if (value.getFunction().equals( InputSource.Type.SERVER.getString() )){
							new Thread( new Runnable() {
								public void run() {
									mCurrentContentInfo = mService.getPlayContentInfo();

									mHandler.post(new Runnable() {
										public void run() {
											updateDeviceImage();
											updateHomeIcon();
										}
									});
								}
							}).start();

						} else {
							updateDeviceImage();
							updateHomeIcon();
						}
					}
				}
			});
		}

		// Any positive minute count shows the timer labels and the pressed timer icon. Example: 15
		// shows the formatted time, while 0 or less hides both labels and shows the normal icon.
		@Override
		public void onRemainSleepTime(final int min) throws RemoteException {
			mHandler.post(new Runnable() {
				public void run() {
					boolean timerOnOff = min > 0;
					int v = timerOnOff ? View.VISIBLE : View.INVISIBLE;

					TextViewEx kind = (TextViewEx) findViewById(R.id.timer_kind);
					kind.setText(R.string.I15_sleep_timer);
					kind.setVisibility(v);

					TextViewEx time = (TextViewEx) findViewById(R.id.timer_time);
					time.setText(
						Html.fromHtml(
							getString(R.string.timer_time_format, min) + " " + getString(R.string.H01_sleep_timer_min)));
					time.setVisibility(v);

					ImageButtonEx next = (ImageButtonEx) findViewById(R.id.titlebar_next);
					SkinOperation skinOp = new SkinOperation( getApplicationContext() );
					if(timerOnOff) {
						next.setImageResource(skinOp.getResourceId(IconState.Icon.IconTimer.getPress()));
					} else {
						next.setImageResource(skinOp.getResourceId(IconState.Icon.IconTimer.getNormal()));
					}
				}
			});
		}

		@Override
		public void onGetPowerStatus(final String value)
				throws RemoteException {
			super.onGetPowerStatus(value);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A value that is not a number counts as 0, meaning off.
					int power = 0;
					try{
						power = Integer.parseInt(value);
					}catch (NumberFormatException ex){
					}
					// Any nonzero number counts as on. Example: "1" or "2" means on, "0" means
					// off.
					boolean powerOn = (power != 0);

					if(mStatus  == Status.NowLoading){
						if(mCompleate.contains(WaitCommand.Error)) return;

						mCompleate.add(WaitCommand.GetPowerStatus);
						// Stored so that createViewComponent draws the power buttons and the mask
						// from it.
						isPowerOn = powerOn;

						if(mCompleate.containsAll(mSuccess)) {

							mProgress.hide();

							createViewComponent();
						}
					} else if(mStatus == Status.Complete){
						// Only a change of state updates the buttons and the mask.
						if(powerOn != isPowerOn){
							isPowerOn = powerOn;
							if(mPowerBtn != null){
								mPowerBtn.updatePowerState(mNowPlayingText, isPowerOn);
							}
							if(mMaskView != null){
								maskHomeScreen(isPowerOn);
							}
						}
					}
				}
			});
		}
		
		// Set on the calling thread rather than posted; onPowerClick reads it.
		@Override
		public void onGetNetworkControl(NetworkControl network) throws RemoteException {
			isNetworkControlEnable = "1".equals(network.getStatus());
			super.onGetNetworkControl(network);
		}
		
		// Kept for the preset overlay, which refuses to open while this is null.
		@Override
		public void onGetSourceName(SourceName sourceName) throws RemoteException {
			super.onGetSourceName(sourceName);
			mSourceName = sourceName;
		}
	};

	/**
	 * Plays the exit animation when a child screen returns here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		overridePendingTransition(0, R.anim.screen_exit);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only user moves are handled. Each one cancels the pending switch back to normal polling,
	 * keeps the service on H01_01, sends the volume as a string and schedules H01 again one second
	 * later. The analytics guard timer starts only when the guard is not already running.
	 */
	@Override
	public void onProgressChanged(StylishSeekBar seekBar, int progress,
			boolean fromUser) {
		if(fromUser) {
			mHandler.removeCallbacks(mPollingReqDelay);
			mService.requestStartPolling(PollingType.H01_01);
			mService.setMasterVolume(String.valueOf(progress));

			if (!GaUtil.isVolumeUpDownTrackingGuard()) {
				GaUtil.startVolumeUpDownTrackingGuardTimer(this, "VolumeUpDown");
			}

			mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
		}
	}

	/**
	 * Switches polling to H01_01 as soon as the finger goes down and drops any pending switch
	 * back.
	 */
	@Override
	public void onStartTrackingTouch(StylishSeekBar seekBar) {
		mHandler.removeCallbacks(mPollingReqDelay);
		mService.requestStartPolling(PollingType.H01_01);
	}

	/**
	 * Sends the final position once more and schedules the return to H01 polling one second after
	 * release.
	 */
	@Override
	public void onStopTrackingTouch(StylishSeekBar seekBar) {
		int progress = seekBar.getProgress();
		mService.setMasterVolume(String.valueOf(progress));
		GaUtil.doSendEvent(this, "VolumeControl", "VolumeSlider", "", 0);
		mHandler.removeCallbacks(mPollingReqDelay);
		mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
	}

	/**
	 * The control icon and the now-playing label both open the screen for the current source;
	 * server and QPlay share the playback screen, and unlisted source types do nothing. Any other
	 * view id throws a RuntimeException.
	 */
	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch( view.getId() ) {
		case R.id.control_icon:
		case R.id.home_new_now_playing:
			InputSource.Type type = InputSource.Type.getObject( mInputSource.getFunction() );

			switch( type ) {
			case USB:
				intent = new Intent(getApplicationContext(), Usb.class);
				break;
			case IDEVICE:
				intent = new Intent(getApplicationContext(), Dock.class);
				break;
			case IRADIO:
				intent = new Intent(getApplicationContext(), Iradio.class);
				intent.putExtra(Iradio.EXTRA_IRADIO, InputSource.Type.IRADIO);
				break;
			case AIRPLAY:
				intent = new Intent(getApplicationContext(), AirPlay.class);
				break;
			case SERVER:
			case QPLAY:
				intent = new Intent(getApplicationContext(), MediaLibraryPlayback.class);
				break;
			case LOCALCONTENTS:
				intent = new Intent(getApplicationContext(), LocalContents.class);
				break;
			case IRADIO1:
			case IRADIO2:
			case IRADIO3:
			case IRADIO4:
			case IRADIO5:
			case IRADIO6:
				intent = new Intent(getApplicationContext(), Iradio.class);
				intent.putExtra(Iradio.EXTRA_IRADIO, type);
				break;
			default:
				// do nothing
				break;
			}
			break;
		default:
			throw new RuntimeException("Unknown id :" + view.getId());
		}

		if( intent != null ) {
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.screen_enter, 0);
		}
	}

	/**
	 * Demo mode only shows an alert. Otherwise the guard is set and the button is flipped at once
	 * before the MUTE command goes out, so net status replies cannot flip it back until
	 * mPollingReqDelay clears the guard.
	 */
	@Override
	public void onMuteClick(boolean muted) {
		if (showAlertNotWorkOnDemo())
			return;

		boolean isTurnOn;
		isTurnOn = !muted;
		GaUtil.trackMuteEvent(this, isTurnOn);

		
		isMuteStatusUpdating = true;
		reverseMuteBtn();
		
		mService.setNetControl(NetControl.Type.MUTE);
	}
	
	protected void reverseMuteBtn() {
		mMuteBtn.reverseMuteState(mNetControl);
	}

	/**
	 * Both buttons send the same target state, STANDBY when currently on and ON when off; they
	 * differ only in the boolean passed to setPower, true for OK and false for Cancel.
	 */
	public void showAlertNetworkControlDisable(final boolean isPowered) {
		CommonAlertDialog dialog = new CommonAlertDialog(this, R.string.P23_message);

		dialog.setPositiveListener(R.string.P23_Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String status = "ON";
				if(isPowered) status = "STANDBY";
				mService.setPower(status, true);
				dialog.dismiss();
			}
		});

		dialog.setNegativeListener( R.string.P23_Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String status = "ON";
				if(isPowered) status = "STANDBY";
				mService.setPower(status, false);
				dialog.dismiss();
			}
		});
		showDialog(dialog);
	}
	
	/**
	 * Demo mode only shows an alert. A device on goes to STANDBY and one off goes to ON; without
	 * network control the confirmation dialog is shown instead.
	 */
	@Override
	public void onPowerClick(boolean isPowered) {
		if (showAlertNotWorkOnDemo())
			return;

		if(!isNetworkControlEnable) {
			showAlertNetworkControlDisable(isPowered);
		} else {
			String status = "ON";
			if(isPowered) status = "STANDBY";
	
			mService.setPower(status);
		}
	}

	/**
	 * Opens settings marked as entered from the home-screen button.
	 */
	@Override
	public void onFirmwareUpdateClick() {
		
		mSoundEffect.setSoundEffect();
		
		Intent intent = null;
		intent = new Intent(getApplicationContext(), Setting.class);
		intent.putExtra( Setting.ENFROMPAGE ,
				Setting.EnFromPageState.ENFROMPAGESTATE_HOMESCREEN_BUTTON );
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.screen_enter, 0);
	}
	
	/**
	 * The mask is hidden when the power is on, and also when the now-playing label is visible,
	 * which counts as on. The mask's own power button is drawn with that same state.
	 */
	private void maskHomeScreen(boolean poweron){
		if(mMaskView == null) return;

		if(mNowPlayingText.getVisibility() == View.VISIBLE){
			LogUtil.d("<J.Doe> masking Home Screen needs to be canceled when mNowPlayingText is VISIBLE.");
			poweron = true;
		}
		
		PowerButton maskPower = (PowerButton)mMaskView.findViewById(R.id.mask_volume_power);
		maskPower.updatePowerState(mNowPlayingText, poweron);

		if(poweron == true){
			mMaskView.setVisibility(View.INVISIBLE);
		}
		else{
			mMaskView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dims with black at alpha 178 of 255, about 70 percent opaque, and consumes every touch so
	 * the controls beneath are blocked. Its title bar keeps only the setup button: the timer
	 * button and title are hidden and the bar's background is removed so the dimming shows
	 * through.
	 */
	protected void createMaskViewComponent(View view){
		ColorDrawable alphaDrawable = new ColorDrawable(Color.BLACK);
		alphaDrawable.setAlpha(178);
		view.setBackgroundDrawable(alphaDrawable);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		NavigationBar titlebar = (NavigationBar) findViewById( R.id.mask_navigation_bar );
		titlebar.initialize();
		titlebar.setView( mHomeView );
		ImageButtonEx custom = (ImageButtonEx) titlebar.findViewById(R.id.titlebar_next);
		custom.setVisibility(View.INVISIBLE);
		custom.setEnabled(false);

		TextViewEx title = (TextViewEx) titlebar.findViewById( R.id.titlebar_title);
		title.setVisibility(View.INVISIBLE);

		titlebar.setBackgroundDrawable(null);

		PowerButton maskPower = (PowerButton)findViewById(R.id.mask_volume_power);
		if(maskPower != null){
			maskPower.setListener(this);
			maskPower.updatePowerState(mNowPlayingText, isPowerOn);
			int pad_top = getResources().getDimensionPixelSize(R.dimen.home_power_padding_top) -
					getResources().getDimensionPixelSize(R.dimen.home_power_padding_top_offset);
			maskPower.setPadding(0, pad_top, getResources().getDimensionPixelSize(R.dimen.home_power_padding_right), 0);
		}
	}

	/**
	 * Supplies the title bar's content: mFriendlyName as the title, the timer icon on the right
	 * opening Alarm and the setup icon on the left opening Setting.
	 */
	public class HomeView implements NavigationBar.Controller
	{
		/**
		 * Set by the first button press so that a second tap cannot open another screen; only
		 * initialize, run on each resume, clears it.
		 */
		private boolean mIsTouch = false;

		@Override
		public void initialize()
		{
			mIsTouch = false;
		}

		@Override
		public void storeAppData()
		{
		}

		@Override
		public CharSequence getTitleText()
		{
			return mFriendlyName;
		}

		@Override
		public int getTitleTextId()
		{
			return 0;
		}

		@Override
		public Integer getLeftTextColor()
		{
			return null;
		}

		@Override
		public Integer getLeftTextColorId()
		{
			return null;
		}

		@Override
		public int getRightButtonVisibility()
		{
			return View.VISIBLE;
		}

		@Override
		public int getLeftButtonVisibility()
		{
			return View.VISIBLE;
		}

		@Override
		public void onRightButtonClick()
		{
			// Locks this HomeView, shared by both title bars, so two presses cannot both pass the
			// check before mIsTouch is set.
			synchronized( this ){
				if(mStatus == Status.NowLoading || mIsTouch) return;
				mIsTouch = true;
	
				mSoundEffect.setSoundEffect();
				
				Intent intent = new Intent( getApplicationContext(), Alarm.class );
				startActivityForResult( intent, 0 );
				overridePendingTransition(R.anim.screen_enter, 0);
			}
		}

		@Override
		public void onLeftButtonClick()
		{
			synchronized( this ){
				if(mStatus  == Status.NowLoading || mIsTouch) return;
				mIsTouch = true;
	
				mSoundEffect.setSoundEffect();
				
				Intent intent = new Intent( getApplicationContext(), Setting.class );
				startActivityForResult( intent, 0 );
				overridePendingTransition(R.anim.screen_enter, 0);
			}
		}

		@Override
		public Integer getRightTextColor() {
			return null;
		}

		@Override
		public Integer getRightTextColorId() {
			return null;
		}

		@Override
		public int getRightButtonTextId() {
			return 0;
		}

		@Override
		public int getLeftButtonTextId() {
			return 0;
		}

		@Override
		public Drawable getRightButtonImage() {
			return IconState.getIconTimer( getApplicationContext() );
		}
		@Override
		public Drawable getLeftButtonImage() {
			return IconState.getIconSetup( getApplicationContext() );
		}
	}

	/**
	 * Update now opens settings marked as entered from the home-screen alert; Later only plays the
	 * touch sound.
	 */
	public void showAlertUpdateNotification() {
		
		CommonAlertDialog dialog = new CommonAlertDialog( this, R.string.P27_message_cocoon );

        dialog.setPositiveListener( R.string.P27_update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            	mSoundEffect.setSoundEffect();
            	
        		Intent intent = new Intent( getApplicationContext(), Setting.class );
        		intent.putExtra( Setting.ENFROMPAGE ,
        				Setting.EnFromPageState.ENFROMPAGESTATE_HOMESCREEN_ALERT );
        		startActivityForResult( intent, 0 ); 
        		
        		overridePendingTransition(R.anim.screen_enter, 0);
            }
        });
        dialog.setNegativeListener( R.string.P27_update_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSoundEffect.setSoundEffect();
            }
        });
		
		showDialog(dialog);
	}

	/**
	 * In demo mode this tests whether the source is LOCALCONTENTS. Otherwise the playing object's
	 * id must start with the local content authority URI, followed by this phone's ANDROID_ID
	 * between slashes, which marks content served from this phone; null content gives false.
	 */
	private boolean isContentFromLocalContents(ContentInfo mContentInfo) {
		boolean bResult = false;

		if( mService.isDemoMode() ){
			bResult = mInputSource.getFunction().equals( InputSource.Type.LOCALCONTENTS.getString() );
		}
		else{
			String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			String uriAuthdata = LocalContentDirectory.AUTH_URI + "/" + uuid + "/";

			bResult = ((mContentInfo != null) && mContentInfo.getObjectId().startsWith( uriAuthdata ));
		}
		
		return bResult;
	}

	// check the input source whether point out to LOCALCONTENTS or MEDIA LIBRARY
	private boolean isContentFromLocalContents(InputSource.Type type, ContentInfo contentInfo) {
		// In demo mode the source must map to LocalContents; otherwise to MediaLibrary, since
		// local content plays through the server source. Only then is the content checked.
		boolean bIsLocalContents = ((mService.isDemoMode() ? ControlItem.Type.LocalContents : ControlItem.Type.MediaLibrary) == ControlItem.Type.getType(type));

		if ( bIsLocalContents ) {
			bIsLocalContents = isContentFromLocalContents(contentInfo);
		}

		return bIsLocalContents;
	}

	/**
	 * True only for the server source playing content that is not local, so outside demo mode
	 * local contents and media library are never active together.
	 */
	private boolean isContentFromMusicServer(InputSource.Type type, ContentInfo contentInfo) {
		boolean bIsMuscServer = (ControlItem.Type.MediaLibrary == ControlItem.Type.getType(type));

		if ( bIsMuscServer ) {
			bIsMuscServer = !isContentFromLocalContents(contentInfo);
		}

		return bIsMuscServer;
	}
	
	/**
	 * Opens nothing until the overlay exists and a source name has arrived. Labels come from the
	 * source name and listeners are bound on every opening.
	 */
	private void showInternetRadioPresetsView() {
		if (mPresetView == null || mSourceName == null) {
    		return;
		}
		
	    GaUtil.doSendView(this, "Select Preset");
		
		Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.screen_enter);
		mPresetView.setVisibility(View.VISIBLE);
		mPresetView.startAnimation(inAnimation);
		
		ButtonEx preset1Button = ((ButtonEx) mPresetView.findViewById(R.id.preset1));
		preset1Button.setText(mSourceName.getiRadio1());
		preset1Button.setOnClickListener(mPresetsViewButtonEventListener);
		ButtonEx preset2Button = ((ButtonEx) mPresetView.findViewById(R.id.preset2));
		preset2Button.setText(mSourceName.getiRadio2());
		preset2Button.setOnClickListener(mPresetsViewButtonEventListener);
		ButtonEx preset3Button = ((ButtonEx) mPresetView.findViewById(R.id.preset3));
		preset3Button.setText(mSourceName.getiRadio3());
		preset3Button.setOnClickListener(mPresetsViewButtonEventListener);
		ButtonEx cancelButton = ((ButtonEx) mPresetView.findViewById(R.id.preset_cancel));
		cancelButton.setText(R.string.I16_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mSoundEffect.setSoundEffect();		
				dismissInternetRadioPresetsView();
			}
		});
		
        FontUtil.setTypefaceBd( preset1Button );
        FontUtil.setTypefaceBd( preset2Button );
        FontUtil.setTypefaceBd( preset3Button );
        FontUtil.setTypefaceBd( cancelButton );
	}
	/**
	 * Starts the exit animation, then hides the overlay.
	 */
	private void dismissInternetRadioPresetsView() {
		Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.screen_exit);
		mPresetView.startAnimation(outAnimation);
		mPresetView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * NameNotFoundException from the package manager means not installed.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				installed = true;
			} else {
				installed = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	
	/**
	 * All three buttons share one listener, which tells them apart by the button code.
	 */
	private void showInstructQPlayAppInstall() {
		CommonAlertDialog dialog = new CommonAlertDialog(this, R.string.P24_message_android);
		dialog.setPositiveListener(R.string.P24_market, mQPlayAppInstallDialogOnClickListener);
		dialog.setNutralListener(R.string.P24_site, mQPlayAppInstallDialogOnClickListener);
		dialog.setNegativeListener(R.string.P24_cancel, mQPlayAppInstallDialogOnClickListener);
		showDialog(dialog);
	}
	
	/**
	 * Package of the companion app that the QPlay shortcut launches or offers to install.
	 */
	private static final String QPLAY_APP_PACKAGE_NAME = "com.tencent.qqmusic";
	private PresetsViewButtonEventListener mPresetsViewButtonEventListener = new PresetsViewButtonEventListener();
	private InstructQPlayAppInstallDialogOnClickListener mQPlayAppInstallDialogOnClickListener = new InstructQPlayAppInstallDialogOnClickListener();
	/**
	 * Plays the touch sound, closes the overlay and opens the internet radio screen for the chosen
	 * preset; other ids only play the sound.
	 */
	class PresetsViewButtonEventListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			mSoundEffect.setSoundEffect();	
			
			switch(v.getId()) {
				case R.id.preset1:
					intent = new Intent(getApplicationContext(), Iradio.class);
					intent.putExtra(Iradio.EXTRA_IRADIO, InputSource.Type.IRADIO1);
					intent.putExtra(Iradio.EXTRA_IRADIO_NOW_PLAYING, false);
					dismissInternetRadioPresetsView();
					break;
				case R.id.preset2:
					intent = new Intent(getApplicationContext(), Iradio.class);
					intent.putExtra(Iradio.EXTRA_IRADIO, InputSource.Type.IRADIO2);
					intent.putExtra(Iradio.EXTRA_IRADIO_NOW_PLAYING, false);
					dismissInternetRadioPresetsView();
					break;
				case R.id.preset3:
					intent = new Intent(getApplicationContext(), Iradio.class);
					intent.putExtra(Iradio.EXTRA_IRADIO, InputSource.Type.IRADIO3);
					intent.putExtra(Iradio.EXTRA_IRADIO_NOW_PLAYING, false);
					dismissInternetRadioPresetsView();
					break;
			}
			if (intent != null) {
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.screen_enter, 0);
			}
		}	
	}
	/**
	 * Positive opens the app's store page, neutral opens a web page, and negative opens nothing;
	 * the dialog is dismissed in every case.
	 */
	class InstructQPlayAppInstallDialogOnClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = null;
			Uri uri = null;
			
			switch(which){
			case DialogInterface.BUTTON_POSITIVE:
				uri = Uri.parse("market://details?id=" + QPLAY_APP_PACKAGE_NAME);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				uri = Uri.parse("http://y.qq.com/#type=down&p=phone");
				intent = new Intent(Intent.ACTION_VIEW, uri);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
			if(intent!=null){
				startActivity(intent);
			}
			dialog.dismiss();
		}
	}
}
