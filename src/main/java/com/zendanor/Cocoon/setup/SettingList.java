/*
 * Builds the setup menu once four device queries have answered. initialize shows a progress
 * indicator, registers mCallback, and requests the clock status and friendly name, plus network
 * control and auto standby on devices with comm API version 220 or higher. Each callback posts to
 * mHandler, stores its value and adds its WaitCommand to mCompleate. Whichever reply completes
 * mSuccess triggers createViewComponent, which inflates rows into mItems. Row taps go through
 * onClick to showNextView, and switch changes go through onStatusChanged to an app preference or a
 * service command. An error marks Error, so later results are ignored, then releases the callback
 * and shows a connection error.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.util.AppSettings;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.AutoStandby;
import com.zendanor.Cocoon.util.command.Clock;
import com.zendanor.Cocoon.util.command.Language;
import com.zendanor.Cocoon.util.command.NetworkControl;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.SwitchButton;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.WaitCommand;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;

import java.util.EnumSet;
import java.util.Map;

/** セットアップ 一覧 */
public class SettingList extends Setting.SetttingViewBase implements View.OnClickListener,
		SwitchButton.OnStatusChangedListener{

	/**
	 * Title string resource returned by getTitleTextId.
	 */
	private static final int TITLEBAR_TITLE = R.string.S08_setup;

	/**
	 * Container that receives every row built by createTextTitle, createTextArrowView and
	 * createTextSwitchView, looked up in initialize before any reply can arrive.
	 */
	private LinearLayoutEx mItems;
	private LayoutInflater mInflater;

	/**
	 * Read in initialize to choose which queries to send, and read again when the list is built.
	 */
	private DSDDevice mCurrentDevice;

	private View mDevicesView;
	private View mClockView;
	private View mLanguageView;

	/**
	 * Filled by the callbacks and read only while building rows. mAutoStandby and mNetworkControl
	 * stay null below API 220, but their switches are only created inside the 220-or-higher
	 * branch.
	 */
	private Clock mClock;
	private String mFriendlyName;
	private AutoStandby mAutoStandby;
	private NetworkControl mNetworkControl;

	/**
	 * Tag stored on each SwitchButton so onStatusChanged can tell which setting changed; each
	 * SettingSwitch value maps to one of these in createTextSwitchView.
	 */
	private static enum SwitchBtnType {
		SWBUTTONTYPE_BEEPSOUND,
		SWBUTTONTYPE_AUTOSTANDBY,
		SWBUTTONTYPE_NETWORKCONTROL,
	};

	/**
	 * Chosen by callers of createTextSwitchView to select the row's initial state source and its
	 * button tag.
	 */
	private static enum SettingSwitch {
		SWITCH_BEEPSOUND,
		SWITCH_AUTOSTANDBY,
		SWITCH_NETWORKCONTROL;
	}

	/**
	 * Keys looked up in the device's settings map by hasDeviceSetting to decide which rows a
	 * 220-or-higher device shows.
	 */
	public static String MENU_TYPE_NETWORKSETTING		= "01";
	public static String MENU_TYPE_FIRMWAREUPDATE		= "02";
	public static String MENU_TYPE_VOLUMESETTING		= "03";
	public static String MENU_TYPE_ROOMSETTING			= "04";
	public static String MENU_TYPE_CLOCKSETTING		= "05";
	public static String MENU_TYPE_AUTOSTANDBY		= "06";
	public static String MENU_TYPE_NETWORKCONTROL	= "07";
	public static String MENU_TYPE_DISPLAYSETTING		= "08";

	/*
	 * (非 Javadoc)
	 * @param context
	 * @see com.zendanor.Cocoon.Setting.SetttingViewBase
	 */
	public SettingList(Context context) {
		super(context);
	}

	/*
	 * (非 Javadoc)
	 * @param context
	 * @param attrs
	 * @see com.zendanor.Cocoon.Setting.SetttingViewBase
	 */
	public SettingList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		// 処理待ち
		mProgress.doShow();
		// コールバック登録
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		mInflater = LayoutInflater.from(getContext());
		mItems = (LinearLayoutEx) findViewById(R.id.setup_items);
		mService.getClockStatus();
		mService.getFriendlyName();
		mCurrentDevice = mService.getCurrentDevice();

		// At version 220 or above both extra queries are sent. Below it, for example at 210, both
		// are pre-marked complete, so mCompleate can satisfy mSuccess with only the clock and name
		// replies.
		if (mCurrentDevice.getDeviceInfomation().getCommApiVers() >= 220) {
			mService.getNetworkControl();
			mService.getAutoStandby();
		} else {
			// Auto Standbyとネットワークコントロールはダミーでフラグ立てる
			mCompleate.add(WaitCommand.GetNetworkControl);
			mCompleate.add(WaitCommand.GetAutoStandby);
		}
		LogUtil.OUT();
	}
	/**
	 * mCompleate collects finished queries plus Error, and mSuccess is the set that must be
	 * present before the list is built or back navigation is allowed.
	 */
	private EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);
	private EnumSet<WaitCommand> mSuccess = EnumSet.of(WaitCommand.GetClockStatus,
			WaitCommand.GetFriendlyName, WaitCommand.GetNetworkControl, WaitCommand.GetAutoStandby);

	/**
	 *  IServiceネットワークCallback
	 */
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
		// Adding Error at the front of mHandler's queue means results already queued there are
		// dropped when they run.
		@Override
		public void onError() throws RemoteException {
			super.onError();
			mHandler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					mCompleate.add(WaitCommand.Error);
				}
			});
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					release();
					mActivity.showConnectionError();
				}
			});
		};

		// Each result is posted to mHandler so shared state and views change only on that
		// handler's thread, and replies may arrive in any order.
		@Override
		public void onGetClockStatus(final Clock value)
				throws RemoteException {
			super.onGetClockStatus(value);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					//エラーが起きている場合何もしない
					if(mCompleate.contains(WaitCommand.Error)){
						return;
					}
					mClock = value;
					mCompleate.add(WaitCommand.GetClockStatus);
					// 全ての処理が終わったか
					if(mCompleate.containsAll(mSuccess)){
						// The isShowing check ties the build to the wait indicator that initialize
						// showed and this branch hides.
						if(mProgress.isShowing()) {
							mProgress.hide();
							// 画面の作成
							createViewComponent();
						}
					}
				}
			});
		};

		@Override
		public void onGetFriendlyName(final String value)
				throws RemoteException {
			super.onGetFriendlyName(value);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					//エラーが起きている場合何もしない
					if(mCompleate.contains(WaitCommand.Error)){
						return;
					}

					mFriendlyName = value;
					mCompleate.add(WaitCommand.GetFriendlyName);
					// 全ての処理が終わったか
					if(mCompleate.containsAll(mSuccess)){
						if(mProgress.isShowing()) {
							mProgress.hide();
							// 画面の作成
							createViewComponent();
						}
					}
				}
			});
		};

		// Only reached on 220-or-higher devices, because older ones are never sent the query.
		@Override
		public void onGetNetworkControl(final NetworkControl networkcontrol)
				throws RemoteException {
			super.onGetNetworkControl(networkcontrol);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					//エラーが起きている場合何もしない
					if(mCompleate.contains(WaitCommand.Error)){
						return;
					}

					mNetworkControl = networkcontrol;
					mCompleate.add(WaitCommand.GetNetworkControl);
					// 全ての処理が終わったか
					if(mCompleate.containsAll(mSuccess)){
						if(mProgress.isShowing()) {
							mProgress.hide();
							// 画面の作成
							createViewComponent();
						}
					}
				}
			});
		};

		@Override
		public void onGetAutoStandby(final AutoStandby autoStandby)
				throws RemoteException {
			super.onGetAutoStandby(autoStandby);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					//エラーが起きている場合何もしない
					if(mCompleate.contains(WaitCommand.Error)){
						return;
					}

					mAutoStandby = autoStandby;
					mCompleate.add(WaitCommand.GetAutoStandby);
					// 全ての処理が終わったか
					if(mCompleate.containsAll(mSuccess)){
						if(mProgress.isShowing()) {
							mProgress.hide();
							// 画面の作成
							createViewComponent();
						}
					}
				}
			});
		};
	};

	/**
	 * Tags come from createTextArrowView, and the device row's option text carries
	 * VIEW_CONTROL_DEVICE too, so tapping the name also opens the device list. Views without a
	 * SetttingViews tag, or values not listed here, are ignored.
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();

		if ((tag != null) && (tag instanceof Setting.SetttingViews)) {
			Setting.SetttingViews view = (Setting.SetttingViews) tag;
			switch (view) {
				case VIEW_LANGUAGE_SETTING_MANUAL:
				case VIEW_CLOCK:
				case VIEW_DISPLAYSETTINGS:
				case VIEW_THEME:
				case VIEW_NETLINK:
				case VIEW_NETWORKSETTING:
				case VIEW_VOLUMESETTINGS:
				case VIEW_SOURCE:
				case VIEW_PRESE:
				case VIEW_ABOUT:
				case VIEW_CONTROL_DEVICE:
				case VIEW_FIRMWARE_UPDATE:
					showNextView(view);
					break;
			}
		}
	}

	/**
	 * Also sends a "Setup" analytics view on every call.
	 */
	@Override
	public int getTitleTextId() {
		// GA
		GaUtil.doSendView(getContext(), "Setup");
		return TITLEBAR_TITLE;
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public int getLeftButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public int getLeftButtonTextId() {
		return R.string.navigation_bar_back;
	}

	@Override
	public int getRightButtonVisibility() {
		return View.INVISIBLE;
	}

	@Override
	public int getRightButtonTextId() {
		return 0;
	}

	/**
	 * Back is ignored until all required replies have arrived.
	 */
	@Override
	public void onLeftButtonClick() {
		if(mCompleate.containsAll(mSuccess)){
			showPreviousView();
		}
	}

	@Override
	public void onRightButtonClick() {
	}

	/**
	 * Called from onError as well, so the callback is unregistered and the progress indicator
	 * dismissed on a connection failure.
	 */
	@Override
	protected void release() {
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	@Override
	public void doOnResume() {
	}

	@Override
	public void doOnPause() {
	}

	@Override
	public void storeAppData() {
	}

	/**
	 * Inflates against mItems without attaching so the row gets that parent's layout params, then
	 * adds it explicitly. The view tag plus this listener route taps to onClick. When isOption is
	 * false the option text is removed from layout. The view is returned so callers can fill
	 * text_option.
	 */
	private View createTextArrowView(int resourceId, Setting.SetttingViews view, boolean isOption){
		LogUtil.IN();

		View customView = mInflater.inflate(R.layout.setup_item_text_arrow, mItems, false);

		customView.setTag(view);
		customView.setOnClickListener(this);

		TextViewEx text = (TextViewEx) customView.findViewById(R.id.text);
		text.setText(resourceId);
		FontUtil.setTypefaceRoman(text);

		TextViewEx textOption = (TextViewEx) customView.findViewById(R.id.text_option);
		FontUtil.setTypefaceRoman(textOption);
		if(!isOption){
			textOption.setVisibility(GONE);
		}

		mItems.addView(customView);
		LogUtil.OUT();
		return customView;
	}

	/**
	 * The initial state comes from the app preference for beep, or from the device status, where
	 * only "1" counts as on.
	 */
	private void createTextSwitchView(int text, SettingSwitch sw) {
		LogUtil.IN();
		LogUtil.d(LogUtil.formatInt("text", text));
		boolean on = false;
		View customView = mInflater.inflate(R.layout.setup_item_text_switch, mItems, false);
		TextViewEx textView = (TextViewEx) customView.findViewById(R.id.item_text);
		textView.setText(text);
		FontUtil.setTypefaceRoman(textView);
		SwitchButton button = (SwitchButton) customView.findViewById(R.id.btn_switch);
		switch (sw) {
		case SWITCH_BEEPSOUND:
			button.setTag(SwitchBtnType.SWBUTTONTYPE_BEEPSOUND);
			on = getBeepState();
			break;
		case SWITCH_AUTOSTANDBY:
			button.setTag(SwitchBtnType.SWBUTTONTYPE_AUTOSTANDBY);
			on = "1".equals(mAutoStandby.getStatus());
			break;
		case SWITCH_NETWORKCONTROL:
			button.setTag(SwitchBtnType.SWBUTTONTYPE_NETWORKCONTROL);
			on = "1".equals(mNetworkControl.getStatus());
			break;
		}

		if (on) {
			button.turnSwitchButtonON();
		} else {
			button.turnSwitchButtonOFF();
		}
		// The listener is attached after the initial position is set, so setting that position
		// cannot reach onStatusChanged for this button.
		button.setOnStatusChangedListener(this);

		mItems.addView(customView);
		LogUtil.d(LogUtil.formatObject(customView));
		LogUtil.OUT();
	}

	/**
	 * Beep is stored locally through AppSettings, while auto standby and network control send "ON"
	 * or "OFF" to the device with no progress wait.
	 */
	@Override
	public void onStatusChanged(SwitchButton switchButton) {
		if (switchButton.getTag() instanceof SwitchBtnType) {
			SwitchBtnType type = (SwitchBtnType) switchButton.getTag();
			switch (type) {
			case SWBUTTONTYPE_BEEPSOUND:
				boolean isSwitchON = switchButton.isSwitchButtonON();
				AppSettings.setAppSounds(mContext, isSwitchON);
				break;
			case SWBUTTONTYPE_AUTOSTANDBY:
				if (switchButton.isSwitchButtonON()) {
					mService.setAutoStandby(ON);
				} else {
					mService.setAutoStandby(OFF);
				}
				break;
			case SWBUTTONTYPE_NETWORKCONTROL:
				if (switchButton.isSwitchButtonON()) {
					mService.setNetworkControl(ON);
				} else {
					mService.setNetworkControl(OFF);
				}
				break;
			}
		}
	}


	/**
	 * Command values sent by onStatusChanged; the device reports status as "1" when read back.
	 */
	public static String OFF = "OFF";
	public static String ON = "ON";


	/**
	 * タイトルを作成する。
	 * @param resId タイトル文字列のリソースID
	 */
	private void createTextTitle(int resId) {
		LogUtil.IN();
		if(resId == 0){
			createTextTitle("");
		}else{
			createTextTitle(getContext().getString(resId));
		}
		LogUtil.OUT();
	}

	/**
	 * タイトルを作成する。
	 * @param title タイトル文字列
	 */
	private void createTextTitle(String title){
		LogUtil.IN();
		View customView = mInflater.inflate(R.layout.setup_text_title, mItems, false);
		TextViewEx textTitle = (TextViewEx) customView.findViewById(R.id.text_title);
		FontUtil.setTypefaceBd(textTitle);
		textTitle.setText(title);
		mItems.addView(customView);

		LogUtil.OUT();
	}

	/**
	 * PrefからLANGUAGEの文字列を取得します
	 * @return 言語の文字列
	 */
	private String getLangString() {
		// Converts the stored language preference to its display entry, then resolves that entry's
		// localized string.
		return Language.Type.getDispObject(AppSettings.getLanguage(getContext())).getResString(mContext);
	}

	/**
	 * アプリ内効果音が有効かどうかの状態を取得します
	 * 
	 * @return true 有効<br>
	 *         false 無効
	 */
	private boolean getBeepState() {
		return AppSettings.getAppSounds(mContext);
	}

	/**
	 * ダミーのタイトル
	 */
	private void createBlank(int count){
		// Adds count empty title rows; for example, 3 adds three spacers.
		for (int i = 0; i < count; i++) {
			createTextTitle(0);
		}
	}

	/**
	 * 画面の作成
	 */
	private void createViewComponent() {
		// セットアップ  タイトル
		createTextTitle(R.string.S08_app_setting);

		// デバイス一覧
		mDevicesView = createTextArrowView(R.string.S08_devices, Setting.SetttingViews.VIEW_CONTROL_DEVICE, true);
		// Fetched again so the theme and API checks below use the service's current device.
		mCurrentDevice = mService.getCurrentDevice();

		// 編集対象のデバイスを設定する
		TextViewEx deviceTextView = (TextViewEx) mDevicesView.findViewById(R.id.text_option);
		deviceTextView.setTag(Setting.SetttingViews.VIEW_CONTROL_DEVICE);
		deviceTextView.setText(mFriendlyName);
		deviceTextView.setOnClickListener(this);

		createTextSwitchView(R.string.S08_beep_sound, SettingSwitch.SWITCH_BEEPSOUND);

		if(mCurrentDevice.getDeviceInfomation().isDeviceColorSupport()){
			// テーマ
			createTextArrowView(R.string.S08_theme, Setting.SetttingViews.VIEW_THEME, false);
		}
		// 言語の選択
		mLanguageView = createTextArrowView(R.string.S08_language, Setting.SetttingViews.VIEW_LANGUAGE_SETTING_MANUAL, true);
		TextViewEx languageTextView = (TextViewEx) mLanguageView.findViewById(R.id.text_option);
		languageTextView.setText(getLangString());

		if (mService.isDemoMode() == false) {
			// デバイス編集
			String fmt = getResources().getString(R.string.S08_friendly_name_setting);

			// Section header formed as friendly name, a space, then the localized suffix.
			createTextTitle(mFriendlyName + " " +fmt);

			if(mCurrentDevice.getDeviceInfomation().getCommApiVers() >= 220){
				Map<String, String> settings = mCurrentDevice.getDeviceInfomation().getDeviceSettings();

				// ネットワーク
				if (hasDeviceSetting(settings, MENU_TYPE_NETWORKSETTING)) {
					createTextArrowView(R.string.S08_network_settings, Setting.SetttingViews.VIEW_NETWORKSETTING, false);
				}
				// ボリューム
				if (hasDeviceSetting(settings, MENU_TYPE_VOLUMESETTING)) {
					createTextArrowView(R.string.S08_volume_settings, Setting.SetttingViews.VIEW_VOLUMESETTINGS, false);
				}
				// ルーム
				hasDeviceSetting(settings, MENU_TYPE_ROOMSETTING);
				// 時計
				if (hasDeviceSetting(settings, MENU_TYPE_CLOCKSETTING)) {
					mClockView = createTextArrowView(R.string.S08_clock_settings, Setting.SetttingViews.VIEW_CLOCK, true);
					TextViewEx clockTextView = (TextViewEx) mClockView.findViewById(R.id.text_option);
					String[] clockSetting = getResources().getStringArray(R.array.S08_set_clock);
					// Entry 0 of S08_set_clock is shown when the clock is automatic, and entry 1
					// otherwise.
					if (mClock.isAuto()) {
						clockTextView.setText(clockSetting[0]);
					} else {
						clockTextView.setText(clockSetting[1]);
					}
				}
				// オートスタンバイ
				if (hasDeviceSetting(settings, MENU_TYPE_AUTOSTANDBY)) {
					createTextSwitchView(R.string.S08_auto_standby, SettingSwitch.SWITCH_AUTOSTANDBY);
				}
				// ネットワークコントロール
				if (hasDeviceSetting(settings, MENU_TYPE_NETWORKCONTROL)) {
					createTextSwitchView(R.string.S08_network_control, SettingSwitch.SWITCH_NETWORKCONTROL);
				}
				// 調光
				if (hasDeviceSetting(settings, MENU_TYPE_DISPLAYSETTING)){
					createTextArrowView(R.string.S08_display_brightness, Setting.SetttingViews.VIEW_DISPLAYSETTINGS, false);
				}
			}else{
				// ファームウェア
				createTextArrowView(R.string.S08_firmware_update, Setting.SetttingViews.VIEW_FIRMWARE_UPDATE, false);
				// ネットワーク
				createTextArrowView(R.string.S08_network_settings, Setting.SetttingViews.VIEW_NETWORKSETTING, false);
				// ボリューム
				createTextArrowView(R.string.S08_volume_settings, Setting.SetttingViews.VIEW_VOLUMESETTINGS, false);
				mClockView = createTextArrowView(R.string.S08_clock_settings, Setting.SetttingViews.VIEW_CLOCK, true);
				TextViewEx clockTextView = (TextViewEx) mClockView.findViewById(R.id.text_option);
				String[] clockSetting = getResources().getStringArray(R.array.S08_set_clock);
				if (mClock.isAuto()) {
					clockTextView.setText(clockSetting[0]);
				} else {
					clockTextView.setText(clockSetting[1]);
				}
				// 調光
				createTextArrowView(R.string.S08_display_brightness, Setting.SetttingViews.VIEW_DISPLAYSETTINGS, false);
			}
		}
		// One spacer before the version row and three after it pad the end of the list.
		createBlank(1);
		// バージョン情報
		createTextArrowView(R.string.S08_about, Setting.SetttingViews.VIEW_ABOUT, false);

		createBlank(3) ;

	}

	/**
	 * A key counts as present only when it maps to a non-empty value, checked first as given and
	 * then lowercased. For example, "05" mapped to "" returns false.
	 */
	private boolean hasDeviceSetting(Map<String, String> settings, String type) {
		String value = settings.get(type);

		if ((value != null) && (value.length() > 0)) {
            return true;
        }

		value = settings.get(type.toLowerCase());
		if ((value != null) && (value.length() > 0)) {
            return true;
        }

		return false ;
	}

}
