/*
 * Hosts a chain of settings screens in one activity, showing one inflated panel at a time inside
 * the setup content container under a navigation bar. onBindCompleted reads the launch extras to
 * pick the first screen. ViewChanger keeps a back stack of SetttingViews values and inflates the
 * matching layout for each screen. It wires each panel to the shared sound effect, the service and
 * the activity, then hands it to the title bar. Panels extend SetttingViewBase and move forward or
 * back through a weak reference to that ViewChanger. Going back to VIEW_NONE empties the container
 * and finishes the activity, while the back key is routed to the current panel.
 */
package com.zendanor.Cocoon;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import com.zendanor.Cocoon.widget.ActivityEx;
import com.zendanor.Cocoon.widget.CommonProgressDialog;
import com.zendanor.Cocoon.widget.EditTextEx;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.NavigationBar;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class Setting extends ActivityEx {

	/**
	 * Extra key under which onBindCompleted reads an EnFromPageState to decide whether to open the
	 * firmware update screen directly.
	 */
	public static final String ENFROMPAGE				= "ENFROMPAGE";
	public static final String ENFROMPAGE_FRIENDLYNAME	= "ENFROMPAGE_FRIENDLYNAME";

	/**********************************************
	 *
	 * View
	 *
	 **********************************************/
	public static enum SetttingViews {
		VIEW_START_SETTING,
		VIEW_SETTTING_LIST,
		VIEW_FIRST_SETUP_DEVICE,
		VIEW_CONTROL_DEVICE_BOOT,
		VIEW_CONTROL_DEVICE,
		VIEW_FRIENDLY,
		VIEW_LANGUAGE_SETTING_BOOT,
		VIEW_LANGUAGE_SETTING_MANUAL,
		VIEW_CLOCK,
		VIEW_CLOCKADJUSTMANUAL,
		VIEW_DISPLAYSETTINGS,
		VIEW_SOURCE,
		VIEW_SOURCE_RENAME,
		VIEW_PRESE,
		VIEW_PRESET_EDIT,
		VIEW_PRESET_RENAME,
		VIEW_NETLINK,
		VIEW_THEME,
		VIEW_NETWORKSETTING,
		VIEW_VOLUMESETTINGS,
		VIEW_ABOUT,
		VIEW_LEGAL,
		VIEW_FIRMWARE_UPDATE,
		VIEW_NONE
	};

	/**
	 * Tag handed to the friendly-name screen to say which flow opened it; showView supplies
	 * ENFROMPAGE_SETUP when no tag is given.
	 */
	public enum EnFromPage {

		ENFROMPAGE_NONE,											/* null			 */
		ENFROMPAGE_BOOTFLOW,										/* BootFlow Flag */
		ENFROMPAGE_BOOTFIRST,										/* Boot First	 */
		ENFROMPAGE_SETUP											/* Setup Flag	 */
	}

	/**
	 * Tag handed to the firmware update screen to say how it was reached; showView supplies
	 * ENFROMPAGESTATE_SETUP when no tag is given.
	 */
	public enum EnFromPageState {

		ENFROMPAGESTATE_NONE,										/* null							 */
		ENFROMPAGESTATE_HOMESCREEN_ALERT,							/* ホーム画面からアップデート通知ダイアログ押下	 */
		ENFROMPAGESTATE_HOMESCREEN_BUTTON,							/* ホーム画面からアップデートボタン押下		 */
		ENFROMPAGESTATE_SETUP										/* セットアップ */
	}

	/**
	 * Boot type read from the launch extras. It stays -1 only when the intent has no extras, and
	 * only then do doOnResume and doOnPause register and unregister DLNA playback.
	 */
	private int mViewMode = -1;
	private SoundEffect mSoundEffect;

	/**********************************************
	 *
	 * Activity life-cycle
	 *
	 **********************************************/
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**********************************************
	 *
	 * Override of ActivityEx
	 *
	 **********************************************/
	private SetttingViewBase mCurrentView = null;

	private ViewChanger mViewChanger = new ViewChanger();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		/* Title */
		setContentView(R.layout.setup);

		// The navigation bar and content container are looked up here, before any panel is shown,
		// because showView uses both.
		mTitlebar = (NavigationBar)findViewById(R.id.navigation_bar);
		mTitlebar.initialize();

		mSetupContent = (LinearLayoutEx) findViewById(R.id.setup_content);
		// Inflater used by showView to build each panel from its layout.
		mFactory = getLayoutInflater();

		// Set click SE for setting windows.
		mSoundEffect = new SoundEffect( this.getApplicationContext() );
	}

	/*
	 * (non-Javadoc)
	 * @see com.zendanor.Cocoon.ActivityEx#onBindCompleted()
	 */
	@Override
	public void onBindCompleted() {

		super.onBindCompleted();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Boot types 1, 2, 3, 6 and 7 start a boot-flow screen and return at once, so DLNA
			// playback is not registered for them here. Types 6 and 7 open the same friendly-name
			// screen and differ only in the EnFromPage tag passed.
			mViewMode = bundle.getInt("EXTRA_BOOT_TYPE");
			if (mViewMode == 1){
				/*
				 * Boot Flow
				 */
				mViewChanger.showNextView(SetttingViews.VIEW_LANGUAGE_SETTING_BOOT);

				return;

			} else if (mViewMode == 2){
				/*
				 * Boot Flow
				 */
				mViewChanger.showNextView(SetttingViews.VIEW_CONTROL_DEVICE_BOOT);

				return;

			} else if (mViewMode == 3){
				/*
				 * Boot Flow
				 */
				mViewChanger.showNextView(SetttingViews.VIEW_FIRST_SETUP_DEVICE);
				return;
			}
			else if( mViewMode == 6 ){
				/*
				 * Boot Flow
				 */
				mViewChanger.showNextView(SetttingViews.VIEW_FRIENDLY, EnFromPage.ENFROMPAGE_BOOTFIRST );
				return;
			}
			else if( mViewMode == 7 ){
				/*
				 * Boot Flow
				 */
				mViewChanger.showNextView(SetttingViews.VIEW_FRIENDLY, EnFromPage.ENFROMPAGE_BOOTFLOW );
				return;
			}

			// Without a boot-flow type, the ENFROMPAGE extra decides: both home-screen states open
			// firmware update with that state as tag, and any other state falls through to the
			// settings list.
			EnFromPageState enFromPage = (EnFromPageState)bundle.get(ENFROMPAGE);


			switch (enFromPage) {

			case ENFROMPAGESTATE_HOMESCREEN_ALERT:

				mViewChanger.showNextView(SetttingViews.VIEW_FIRMWARE_UPDATE, EnFromPageState.ENFROMPAGESTATE_HOMESCREEN_ALERT);
				return;

			case ENFROMPAGESTATE_HOMESCREEN_BUTTON:

				mViewChanger.showNextView(SetttingViews.VIEW_FIRMWARE_UPDATE,EnFromPageState.ENFROMPAGESTATE_HOMESCREEN_BUTTON);
				return;

			default:
				break;

			}
		}

		// showView remaps VIEW_START_SETTING to the settings list when no screen is showing yet.
		mViewChanger.showNextView(SetttingViews.VIEW_START_SETTING);

		registerDLNAPlayback();

		return;
	}

	@Override
	public void doOnResume() {

		// Lifecycle calls reach the panel only once one is shown; before the first showView the
		// current value is VIEW_NONE and mCurrentView is still null.
		SetttingViews setviews = mViewChanger.getCurrent();
		if( setviews != null && setviews != SetttingViews.VIEW_NONE )
		{
			mCurrentView.doOnResume();
		}


		if (mViewMode == -1) {
			registerDLNAPlayback();
		}
	}

	@Override
	public void doOnPause() {

		SetttingViews setviews = mViewChanger.getCurrent();
		if( setviews != null && setviews != SetttingViews.VIEW_NONE )
		{
			mCurrentView.doOnPause();
		}
		if (mViewMode == -1) {
			unregisterDLNAPlayback();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Ends the settings flow with RESULT_OK for the caller.
	 */
	public void notifySettingResult() {
		setResult(RESULT_OK);
		finish();
	}

	private NavigationBar mTitlebar;
	private LinearLayoutEx mSetupContent;
	private LayoutInflater mFactory;

	/* ViewChanger */
	public class ViewChanger {

		/**
		 * Back stack of earlier screens. The constructor seeds it with VIEW_NONE so that going
		 * back past the first screen reaches VIEW_NONE, which finishes the activity.
		 */
		private Stack<SetttingViews> mStack = new Stack<SetttingViews>();
		private SetttingViews mCurrent = SetttingViews.VIEW_NONE;

		protected ViewChanger() {

			mStack.push(SetttingViews.VIEW_NONE);
		}

		/**
		 * Empties the stack, after which showPreviousView does nothing.
		 */
		protected void close() {

			mStack.clear();
		}

		protected SetttingViews getCurrent() {
			return mCurrent;
		}

		/**
		 * Lets the current panel save its data before it is replaced, then shows the screen on top
		 * of the stack with the given tag.
		 */
		protected void showPreviousView(Object tag) {

			if (!mStack.empty()) {
				mCurrentView.storeAppData();
				showView(mStack.pop(), tag);
			}
		}

		protected void showNextView(SetttingViews views) {
			showNextView(views, null);
		}

		/**
		 * Pushes the screen being left so showPreviousView can return to it. Example: from the
		 * settings list, opening VIEW_CLOCK pushes VIEW_SETTTING_LIST, and going back pops it and
		 * shows the list again.
		 */
		protected void showNextView(SetttingViews views, Object tag) {

			mStack.push(mCurrent);
			showView(views, tag);
		}

		private void showView(final SetttingViews views, Object tag) {

			SetttingViews nextView = views;
			int layout = 0x000;

			// VIEW_NONE clears the container and stack and finishes the activity instead of
			// inflating a panel.
			if (nextView == SetttingViews.VIEW_NONE) {

				mSetupContent.removeAllViews();

				mStack.clear();
				mCurrent = SetttingViews.VIEW_NONE;

				Setting.this.finish();
				return;
			}

			// A start request shows the settings list when nothing is showing, and otherwise
			// redisplays the current screen.
			if (nextView == SetttingViews.VIEW_START_SETTING) {
				if (mCurrent == SetttingViews.VIEW_NONE) {
					nextView = SetttingViews.VIEW_SETTTING_LIST;
				} else {
					nextView = mCurrent;
				}
			}

			/* 同じ画面を再表示する場合はスタックに積んだ分を戻す */
			if (mCurrent == nextView) {
				// Redisplaying the current screen drops the entry just pushed, so the stack does
				// not grow. On the previous-view path this discards one more entry instead.
				mStack.pop();
			}

			// Each screen maps to one layout; values with no case here, such as VIEW_NETLINK,
			// throw IllegalArgumentException.
			switch (nextView) {
			case VIEW_SETTTING_LIST:
				layout = R.layout.setup_view_list;
				break;

			case VIEW_LANGUAGE_SETTING_MANUAL:
				layout = R.layout.language_setting_manual;
				break;

			case VIEW_CLOCK:
				layout = R.layout.clock_adjust;
				break;

			case VIEW_CLOCKADJUSTMANUAL:
				layout = R.layout.clock_adjust_manual;
				break;

			case VIEW_DISPLAYSETTINGS:
				layout = R.layout.display_setting;
				break;

			case VIEW_THEME:
				layout = R.layout.theme_setting;
				break;

			case VIEW_NETWORKSETTING:
				layout = R.layout.network_setting;
				break;

			case VIEW_VOLUMESETTINGS:
				layout = R.layout.volume_setting;
				break;

			case VIEW_SOURCE:
				layout = R.layout.source_setting;
				break;

			case VIEW_SOURCE_RENAME:
				layout = R.layout.source_rename_setting;
				break;

			case VIEW_PRESE:
				layout = R.layout.preset_setting;
				break;

			case VIEW_PRESET_EDIT:
				layout = R.layout.preset_edit_setting;
				break;

			case VIEW_PRESET_RENAME:
				layout = R.layout.preset_rename_setting;
				break;

			case VIEW_ABOUT:
				layout = R.layout.about_setting;
				break;

			case VIEW_FRIENDLY:
				layout = R.layout.friendly_rename_setting;
				// Without a tag the friendly-name screen is treated as opened from setup.
				if( tag == null )
				{
					tag = EnFromPage.ENFROMPAGE_SETUP;
				}
				break;

			case VIEW_CONTROL_DEVICE:
				layout = R.layout.control_device_setting;
				break;

			case VIEW_FIRST_SETUP_DEVICE:
				layout = R.layout.first_setup_setting;
				break;

			case VIEW_CONTROL_DEVICE_BOOT:
				layout = R.layout.boot_control_device_setting;
				break;

			case VIEW_LANGUAGE_SETTING_BOOT:
				layout = R.layout.boot_language_setting_manual;
				break;

			case VIEW_LEGAL:
				layout = R.layout.legal;
				break;

			case VIEW_FIRMWARE_UPDATE:
				layout =  R.layout.firmware_update;
				if( tag == null )
				{
					tag = EnFromPageState.ENFROMPAGESTATE_SETUP;
				}
				break;

			default:
				throw new IllegalArgumentException();
			}

			// The old panel is removed before the new one is inflated. Inflating against the
			// container with attachToRoot false gives the panel the container's layout params, and
			// addView below attaches it.
			mSetupContent.removeAllViews();


			mCurrentView = (SetttingViewBase)mFactory.inflate(layout, mSetupContent, false);
			// The tag is set before initializes, which calls the panel's initialize(), so the
			// panel can read it there. The view changer is set only afterwards, so navigation is
			// not available during initialize().
			mCurrentView.setTag(tag);
			mCurrentView.initializes(mSoundEffect, mService, Setting.this);
			mCurrentView.setViewChanger(this);

			mTitlebar.setView(mCurrentView);

			mSetupContent.addView(mCurrentView);

			// mCurrent is updated last because the same-screen check above compares against the
			// previous value.
			mCurrent = nextView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back is always consumed. With no panel the activity finishes, the manual clock screen
		// gets its left-button handler, and every other screen steps back through its panel.
		case KeyEvent.KEYCODE_BACK:
			if (mCurrentView == null) {
				finish();
			} else if (mViewChanger.getCurrent() == SetttingViews.VIEW_CLOCKADJUSTMANUAL) {
				mCurrentView.onLeftButtonClick();
			} else {
				mCurrentView.showPreviousView();
			}
			return true;

		default:
			break;

		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zendanor.Cocoon.ActivityEx#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Base class for every panel shown by ViewChanger. It plays the click, calls the subclass's
	 * release() and then navigates, and it supplies null colors and images to the navigation bar.
	 */
	public abstract static class SetttingViewBase extends LinearLayoutEx implements NavigationBar.Controller{

		/**
		 * Held weakly; navigation calls are skipped once the changer has been collected.
		 */
		private WeakReference<ViewChanger> mViewChanger;
		protected ServiceAdapter mService;
		protected Setting mActivity;
		protected CommonProgressDialog mProgress;
		abstract protected void release();
		protected Handler mHandler = new Handler();
		protected SoundEffect mSoundEffect;

		/* Constant */
		protected static final int LEFTBUTTON_TEXT = R.string.navigation_bar_back;


		public SetttingViewBase(Context context) {

			super(context);

		}

		/**
		 * Inflation from XML uses this constructor, so only panels built this way get the loading
		 * progress dialog; the one-argument constructor leaves mProgress null.
		 */
		public SetttingViewBase(Context context, AttributeSet attrs) {
			super(context, attrs);

			mProgress = new CommonProgressDialog(context);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage(context.getString(R.string.S01_loading));

		}


		private void setViewChanger(ViewChanger viewChanger) {
			mViewChanger = new WeakReference<ViewChanger>(viewChanger);
		}

		private void initializes(SoundEffect soundEff, ServiceAdapter service, Setting activity)
		{
			mSoundEffect = soundEff;
			mService = service;
			mActivity = activity;
			initialize();
		}

		public abstract void doOnResume();
		public abstract void doOnPause();
		/**
		 * Focuses the field and opens the soft keyboard 150 ms later on the panel's handler.
		 */
		protected void showKeyBoard(final EditTextEx v)
		{
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					v.requestFocus();
					imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);

			}} , 150);

		}

		protected void hideKeyBoard() {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}

		/**
		 * release() runs even when the changer is gone, so the panel is released either way.
		 */
		public void showNextView(SetttingViews views, Object tag) {
			ViewChanger viewChanger = mViewChanger.get();
			mSoundEffect.setSoundEffect();
			release();
			if (viewChanger != null) {
				viewChanger.showNextView(views, tag);
			}
		}

		public void showNextView(SetttingViews views) {
			showNextView(views, null);
		}

		public void showPreviousView() {
			showPreviousView(null);
		}

		public void showPreviousView(Object tag) {
			ViewChanger viewChanger = mViewChanger.get();
			mSoundEffect.setSoundEffect();
			release();
			if (viewChanger != null) {
				viewChanger.showPreviousView(tag);
			}

		}

		@Override
		public Integer getLeftTextColorId() {

			return null;
		}

		@Override
		public Integer getRightTextColorId() {

			return null;
		}

		@Override
		public Integer getLeftTextColor() {

			return null;
		}

		@Override
		public Integer getRightTextColor() {

			return null;
		}

		@Override
		public Drawable getLeftButtonImage() {

			return null;
		}

		@Override
		public Drawable getRightButtonImage() {

			return null;
		}
	}

}
