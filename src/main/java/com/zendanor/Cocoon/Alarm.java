/*
 * Hosts three tabs (0 sleep timer, 1 alarm, 2 nap) and shows one AlarmViewBase screen at a time
 * inside the alarm container. ViewChanger keeps a back stack of (view, tag) pairs and the current
 * screen for each tab, inflates the layout for the requested AlarmViews value, and hands the new
 * view the sound effect, service adapter, alarm type, this Activity and itself. Screens move on
 * through their own showNextView/showPreviousView/showAsPreviousView, which play the sound,
 * release the screen and then delegate to ViewChanger. Tab taps go through LocalTabListener to
 * changeTab, which resets that tab's stack. Resume, pause and destroy are passed on to the screen
 * in the container.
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
import android.widget.LinearLayout;

import com.zendanor.Cocoon.alarm.AlarmTab;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.widget.ActivityEx;
import com.zendanor.Cocoon.widget.CommonProgressDialog;
import com.zendanor.Cocoon.widget.LinearLayoutEx;
import com.zendanor.Cocoon.widget.NavigationBar;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class Alarm extends ActivityEx {
	/**
	 * Screens the container can show; NONE marks an empty tab, and showing it finishes the
	 * Activity. showView has no layout for SLEEP_TIMER_LEFT or WAKE_UP_TIME and throws for them.
	 */
	public enum AlarmViews {
		NONE, SLEEP_TIMER, SLEEP_TIMER_LEFT, ALARM_TOP, ALARM_EDIT, ALARM_NAP, ALARM_NAP_COUNT,
		ALARM_TIMES, ALARM_SETTING, NAP_TIMES, ALARM_REPEAT, ALARM_SOURCE, ALARM_SOURCE_PRESET,
		ALARM_SNOOZE, ALARM_NOTES, ALARM_VOLUME, ALARM_INTERVAL_TIME, WAKE_UP_TIME
	};
	/*
	 * class variable
	 */
	private static int sLastTabId;

	/*
	 * enum
	 */
	public enum AlarmType {
		/**
		 * Set by changeTab only for tabs 1 and 2 and given to each new screen; updateButtonsState
		 * uses it to choose the tab of screens shared by alarm and nap.
		 */
		Alarm, Nap
	}

	/*
	 * instance variable
	 */
	// common instances
	private SoundEffect mSoundEffect;
	private NavigationBar mTitlebar;
	// tab 0: sleep timer, 1: alarm, 2: nap
	private int mTabId;
	// Temporary View
	private AlarmViewBase[] mTempViewBases;
	/**
	 * Tab 0 never changes this, so sleep timer screens get whatever value the last alarm or nap
	 * tab left.
	 */
	protected AlarmType mAlarmType = AlarmType.Alarm;
	private Alarm mThis = this;
	private AlarmTab mAlarmTab;
	/**
	 * Root screen of each tab, indexed by tab id; changeTab reads it, so a tab id outside 0..2
	 * would go out of bounds.
	 */
	private final AlarmViews[] mStartViews = { AlarmViews.SLEEP_TIMER,
			AlarmViews.ALARM_TOP, AlarmViews.ALARM_NAP };

	/*
	 * override Activity life-cycles
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	private LayoutInflater mFactory;
	private LinearLayout mSetupContent;
	/**
	 * Created with the Activity, so getCurrent works in doOnResume and doOnPause even before the
	 * first screen exists, when it returns NONE.
	 */
	private ViewChanger mViewChanger = new ViewChanger();

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm);

		mFactory = getLayoutInflater();
		mTitlebar = (NavigationBar) findViewById(R.id.navigation_bar);
		mTitlebar.initialize();
		mSetupContent = (LinearLayout) findViewById(R.id.alarm_container);
		mAlarmTab = (AlarmTab) findViewById(R.id.alarm_tab);
		mAlarmTab.setAlarmTabListener(new LocalTabListener());

		// One slot per tab for the screen shown last; a slot stays null until showView first runs
		// for that tab, which onKeyDown checks.
		mTempViewBases = new AlarmViewBase[3];

		mSoundEffect = new SoundEffect(getApplicationContext());
	}

	@Override
	public void onBindCompleted() {
		super.onBindCompleted();

		// The first screen is built only once binding completes, on the tab in sLastTabId, which
		// is 0 on the first launch in a process.
		changeTab(sLastTabId);

		registerDLNAPlayback();
	}

	@Override
	public void doOnResume() {
		AlarmViews w = mViewChanger.getCurrent();

		// Only a tab with a current screen has children to notify; each child is cast to
		// AlarmViewBase, so the container must hold nothing else.
		if (w != null && w != AlarmViews.NONE) {
			int count = mSetupContent.getChildCount();
			for (int i = 0; i < count; i++) {
				((AlarmViewBase) mSetupContent.getChildAt(i)).doOnResume();
			}
		}

		registerDLNAPlayback();
	}

	@Override
	public void doOnPause() {
		AlarmViews w = mViewChanger.getCurrent();

		if (w != null && w != AlarmViews.NONE) {
			int count = mSetupContent.getChildCount();
			for (int i = 0; i < count; i++) {
				((AlarmViewBase) mSetupContent.getChildAt(i)).doOnPause();
			}
		}

		unregisterDLNAPlayback();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Every screen still shown gets notifyRemoveView when the Activity is destroyed, as it
		// does in showView before being replaced.
		int count = mSetupContent.getChildCount();
		for (int i = 0; i < count; i++) {
			((AlarmViewBase) mSetupContent.getChildAt(i)).notifyRemoveView();
		}
	}

	/*
	 * override KeyEvent interfaces
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed and handed to the current tab's view, which may pop its
			// stack or finish the Activity. Before the first view is shown it finishes at once.
			if (mTempViewBases[mTabId] == null) {
				finish();
			} else {
				mTempViewBases[mTabId].showPreviousView();
			}
			return true;
		default:
		}
		return false;
	}

	/*
	 * public implements
	 */
	public abstract static class AlarmViewBase extends LinearLayoutEx implements NavigationBar.Controller {
		protected static final int LEFTBUTTON_TEXT = R.string.navigation_bar_back;

		// navigation bar methods
		public Drawable getLeftButtonImage() {
			// Null defaults for the NavigationBar.Controller getters; subclasses override the ones
			// they need.
			return null;
		}

		public Integer getLeftTextColorId() {
			return null;
		}

		public Integer getRightTextColorId() {
			return null;
		}

		public Integer getLeftTextColor() {
			return null;
		}

		public Integer getRightTextColor() {
			return null;
		}

		public AlarmViewBase(Context context) {
			super(context);
		}

		/**
		 * Only this constructor, which layout inflation uses, creates mProgress; a view built with
		 * the one-argument constructor has a null mProgress.
		 */
		public AlarmViewBase(Context context, AttributeSet attrs) {
			super(context, attrs);

			mProgress = new CommonProgressDialog(context);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage(context.getString(R.string.S01_loading));
		}

		public abstract void doOnResume();

		public abstract void doOnPause();

		protected abstract void notifyRemoveView();

		protected abstract void release();

		protected Handler mHandler = new Handler();
		protected ServiceAdapter mService;
		protected Alarm mParent;
		protected AlarmType mAlarmType = AlarmType.Alarm;
		protected SoundEffect mSoundEffect;
		protected CommonProgressDialog mProgress;

		public boolean isAlarm() {
			return mAlarmType == AlarmType.Alarm;
		}

		/**
		 * Weak reference, so a screen does not keep the ViewChanger alive; if it has been cleared
		 * the navigation methods still play the sound and call release but skip the move.
		 */
		private WeakReference<ViewChanger> mViewChanger;

		private void setViewChanger(ViewChanger changer) {
			mViewChanger = new WeakReference<ViewChanger>(changer);
		}

		/**
		 * Fields are set before initialize so subclasses can use them there; mViewChanger is only
		 * set after this returns, so navigation cannot start inside initialize.
		 */
		private void initializes(SoundEffect soundEffect, ServiceAdapter service, AlarmType type, Alarm parent) {
			mSoundEffect = soundEffect;
			mService = service;
			mAlarmType = type;
			mParent = parent;
			initialize();
		}

		public void showNextView(AlarmViews view, Object tag) {
			ViewChanger changer = mViewChanger.get();
			mSoundEffect.setSoundEffect();
			release();
			if (changer != null) {
				changer.showNextView(view, tag);
			}
		}

		public void showNextView(AlarmViews view) {
			showNextView(view, null);
		}

		public void showPreviousView() {
			ViewChanger changer = mViewChanger.get();
			mSoundEffect.setSoundEffect();
			release();
			if (changer != null) {
				changer.showPreviousView();
			}
		}

		/**
		 * Returns to view if it is on top of the stack, restoring the tag stored with it;
		 * otherwise shows view without a tag and pushes nothing.
		 */
		public void showAsPreviousView(AlarmViews view) {
			ViewChanger changer = mViewChanger.get();
			mSoundEffect.setSoundEffect();
			release();
			if (changer != null) {
				changer.showAsPreviousView(view);
			}
		}
	}

	/*
	 * private implements
	 */
	public class ViewChanger {
		/**
		 * One back stack per tab; a raw array is used because Java cannot create generic arrays.
		 */
		@SuppressWarnings("unchecked")
		private Stack<StackData> mStacks[] = new Stack[3];
		private AlarmViews mCurrents[];

		private ViewChanger() {
			for (int i = 0; i < mStacks.length; i++) {
				mStacks[i] = new Stack<StackData>();
			}
			mCurrents = new AlarmViews[] { AlarmViews.NONE, AlarmViews.NONE, AlarmViews.NONE };
		}

		/**
		 * Empties all three stacks but leaves each tab's current screen recorded.
		 */
		protected void close() {
			for (int i = 0; i < mStacks.length; i++) {
				mStacks[i].clear();
			}
		}

		protected void clearStack() {
			mStacks[mTabId].clear();
			mCurrents[mTabId] = AlarmViews.NONE;
		}

		protected AlarmViews getCurrent() {
			return mCurrents[mTabId];
		}

		protected void showPreviousView() {
			AlarmViews view;
			Object tag;

			// The leaving screen's storeAppData runs only when there is an earlier screen to
			// return to; with an empty stack the tab shows NONE, which finishes the Activity.
			if (!mStacks[mTabId].empty()) {
				// update back stack
				// get previous every views
				mTempViewBases[mTabId].storeAppData();
				StackData data = mStacks[mTabId].pop();
				view = data.view;
				tag = data.tag;
			} else {
				view = AlarmViews.NONE;
				tag = null;
			}

			showView(view, tag);
		}

		public void showAsPreviousView(AlarmViews next) {
			AlarmViews view;
			Object tag;

			// Example: on ALARM_SOURCE with (ALARM_EDIT, t) on top, asking for ALARM_EDIT pops it
			// and rebuilds ALARM_EDIT with t; asking for ALARM_TOP shows a fresh ALARM_TOP with a
			// null tag.
			if (!mStacks[mTabId].empty() && (mStacks[mTabId].peek().view == next)) {
				// update back stack
				// get previous every views
				mTempViewBases[mTabId].storeAppData();
				StackData data = mStacks[mTabId].pop();
				view = data.view;
				tag = data.tag;
			} else {
				view = next;
				tag = null;
			}

			showView(view, tag);
		}

		protected void showNextView(AlarmViews next) {
			showNextView(next, null);
		}

		protected void showNextView(AlarmViews next, Object tag) {

			// Moving to ALARM_EDIT pushes nothing, so the screen left behind is not reached by
			// going back. Any other move pushes the current screen with the new tag, not its own:
			// ALARM_EDIT showing ALARM_REPEAT with tag t pushes (ALARM_EDIT, t), and going back
			// rebuilds ALARM_EDIT with t.
			if (next != AlarmViews.ALARM_EDIT) {
				// store current views
				mStacks[mTabId].push(new StackData(mCurrents[mTabId], tag));
			}

			showView(next, tag);
		}

		protected void showView(AlarmViews next, Object tag) {
			int idView;

			// NONE clears the container, this tab's stack and current screen before finishing, so
			// none of the later steps run.
			if (next == AlarmViews.NONE) {
				mSetupContent.removeAllViews();
				mStacks[mTabId].clear();
				mCurrents[mTabId] = AlarmViews.NONE;
				finish();
				return;
			}

			switch (next) {
			case SLEEP_TIMER:
				idView = R.layout.sleeptimer;
				break;
			case ALARM_NAP:
				idView = R.layout.nap;
				break;
			case ALARM_NAP_COUNT:
				idView = R.layout.nap_count;
				break;
			case ALARM_TIMES:
				idView = R.layout.alarm_times;
				break;
			case NAP_TIMES:
				idView = R.layout.nap_times;
				break;
			case ALARM_TOP:
				idView = R.layout.alarm_list;
				break;
			case ALARM_EDIT:
				idView = R.layout.alarm_edit;
				break;
			case ALARM_REPEAT:
				idView = R.layout.alarm_repeat;
				break;
			case ALARM_SETTING:
				idView = R.layout.alarm_setting;
				break;
			case ALARM_SOURCE:
				idView = R.layout.alarm_source;
				break;
			case ALARM_SOURCE_PRESET:
				idView = R.layout.alarm_preset;
				break;
			case ALARM_SNOOZE:
				idView = R.layout.alarm_snooze;
				break;
			case ALARM_VOLUME:
				idView = R.layout.alarm_volume;
				break;
			case ALARM_NOTES:
				idView = R.layout.alarm_notes;
				break;
			case ALARM_INTERVAL_TIME:
				idView = R.layout.interval_time;
				break;
			default:
				throw new IllegalArgumentException();
			}

			// The old screens are told they are leaving before the new one is inflated. Inflating
			// with attachToRoot false lets the container be emptied and refilled below.
			int count = mSetupContent.getChildCount();
			for (int i = 0; i < count; i++) {
				((AlarmViewBase) mSetupContent.getChildAt(i)).notifyRemoveView();
			}

			AlarmViewBase base = (AlarmViewBase) mFactory.inflate(idView, mSetupContent, false);
			// The tag is set before initializes, so initialize can already read it through getTag.
			base.setTag(tag);
			base.initializes(mSoundEffect, mService, mAlarmType, mThis);
			base.setViewChanger(this);

			// Recorded so Back and storeAppData reach this screen.
			mTempViewBases[mTabId] = base;
			mTitlebar.setView(base);
			mSetupContent.removeAllViews();
			mSetupContent.addView(base);
			mCurrents[mTabId] = next;

			updateButtonsState(next);
		}

		private class StackData {
			public AlarmViews view;
			public Object tag;

			public StackData(AlarmViews v, Object t) {
				tag = t;
				view = v;
			}
		}
	}

	class LocalTabListener implements AlarmTab.AlarmTabListener {

		@Override
		public void onTapTabButton(int id) {
			// sound effect
			mSoundEffect.setSoundEffect();
			// tabchanger
			changeTab(id);
		}
	}

	/**
	 * Tapping the tab already shown rebuilds it only when its screen is not the root. On tab 1
	 * showing ALARM_REPEAT, tapping tab 1 clears the stack and shows ALARM_TOP; on ALARM_TOP the
	 * tap does nothing. Switching to another tab always rebuilds, because oldId differs.
	 */
	private void changeTab(int tabId) {
		int oldId = mTabId;
		mTabId = tabId;
		switch (tabId) {
		case 1:
			mAlarmType = AlarmType.Alarm;
			break;
		case 2:
			mAlarmType = AlarmType.Nap;
			break;
		}

		AlarmViews next = mStartViews[mTabId];
		// if nap immediate call is set up then change to nap count screen
		if (mTabId == 2 && AlarmBean.Query.getValidNap(getApplicationContext()) > 0) {
			next = AlarmViews.ALARM_NAP_COUNT;
		}
		// mTabId already holds the new id here, so this reads the new tab's recorded screen.
		AlarmViews current = mViewChanger.getCurrent();
		if (oldId != mTabId || current != next) {
			int count = mSetupContent.getChildCount();
			for (int i = 0; i < count; i++) {
				((AlarmViewBase) mSetupContent.getChildAt(i)).release();
			}
			mViewChanger.clearStack();
			mViewChanger.showView(next, null);
			mAlarmTab.updateTabButton(mTabId);
			// Saved only when a rebuild happens, so the next bind reopens this tab.
			sLastTabId = mTabId;
		}
	}

	/**
	 * Highlights the tab that owns the screen; shared setting screens follow mAlarmType, and NONE
	 * or WAKE_UP_TIME throw.
	 */
	protected void updateButtonsState(AlarmViews view) {
		int tabId = 2;

		switch (view) {
		case ALARM_TOP:
		case ALARM_EDIT:
		case ALARM_TIMES:
		case ALARM_REPEAT:
		case ALARM_SETTING:
			tabId = 1;
			break;
		case ALARM_SOURCE:
		case ALARM_SOURCE_PRESET:
		case ALARM_SNOOZE:
		case ALARM_VOLUME:
		case ALARM_NOTES:
		case ALARM_INTERVAL_TIME:
			tabId = mAlarmType == AlarmType.Alarm ? 1 : 2;
			break;
		case SLEEP_TIMER:
		case SLEEP_TIMER_LEFT:
			tabId = 0;
			break;
		case ALARM_NAP:
		case ALARM_NAP_COUNT:
		case NAP_TIMES:
			tabId = 2;
			break;
		default:
			throw new IllegalArgumentException();
		}

		mAlarmTab.updateTabButton(tabId);
	}
}
