/*
 * Playback screen for the USB input source, built on DockUsbPlayback. While the user drags the
 * seek bar it switches the service to other polling types. After a quiet period of
 * POLLING_REQ_DELAY ms it clears the mute-updating flag and requests I18 polling again. Bind
 * completion, resume and the end of tracking rearm that delayed request, and pause cancels it.
 * UsbView drives the navigation bar. doGetInputSource leaves the screen when the device is no
 * longer on USB.
 */
package com.zendanor.Cocoon;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zendanor.Cocoon.skindb.IconState;
import com.zendanor.Cocoon.skindb.SkinOperation;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.widget.NavigationBar;
import com.zendanor.Cocoon.widget.StylishSeekBar;
import com.zendanor.CocoonLib.dsdtimer.PollingType;

public class Usb extends DockUsbPlayback {

	/**
	 * Quiet period in milliseconds before I18 polling is requested again.
	 */
	private static int POLLING_REQ_DELAY = 1000;

	private UsbView mUsbView = new UsbView(this);

	@Override
	protected NavigationBar.Controller getController() {
		return mUsbView;
	}

	/**
	 * Runs when the quiet period ends: clears the mute-updating flag and asks the service for I18
	 * polling.
	 */
	private Runnable mPollingReqDelay = new Runnable() {

		public void run() {

			isMuteStatusUpdating = false;
			mService.requestStartPolling(PollingType.I18);
		}

	};

	@Override
	protected InputSource.Type getInputSource()
	{
		return InputSource.Type.USB;
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void doOnCreate() {

		setContentView(R.layout.usb);
		GaUtil.doSendView(this, "USB");
	}

	/*
	 * (non-Javadoc)
	 * @see com.zendanor.Cocoon.ActivityEx#onBindCompleted()
	 */
	@Override
	public void onBindCompleted() {

		super.onBindCompleted();
		if( isBindCompleted() )
		{
			doPollingDelay();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.zendanor.Cocoon.ActivityEx#doOnResume()
	 */
	@Override
	public void doOnResume() {

		if (isBindCompleted()) {
			doPollingDelay();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.zendanor.Cocoon.ActivityEx#doOnPause()
	 */
	@Override
	public void doOnPause() {

		mHandler.removeCallbacks(mPollingReqDelay);
		super.doOnPause();
	}

	/*
	 * (non-Javadoc)
	 * @see com.zendanor.Cocoon.widget.StylishSeekBar.OnSeekBarChangeListener#onProgressChanged(com.zendanor.Cocoon.widget.StylishSeekBar, int, boolean)
	 */
	@Override
	public void onProgressChanged(StylishSeekBar seekBar, int progress,
			boolean fromUser) {

		// Only user drags change polling. Each change cancels the pending request and posts it
		// again, so with changes at 0, 400 and 900 ms the I18 request fires at 1900 ms.
		if (fromUser) {
			mHandler.removeCallbacks(mPollingReqDelay);
			mService.requestStartPolling(PollingType.I17_01);
			super.onProgressChanged(seekBar, progress, fromUser);
			mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.zendanor.Cocoon.widget.StylishSeekBar.OnSeekBarChangeListener#onStartTrackingTouch(com.zendanor.Cocoon.widget.StylishSeekBar)
	 */
	@Override
	public void onStartTrackingTouch(StylishSeekBar seekBar) {

		super.onStartTrackingTouch(seekBar);
		// Once dragging starts, the pending request is cancelled and polling switches to I18_01
		// until tracking stops.
		mHandler.removeCallbacks(mPollingReqDelay);
		mService.requestStartPolling(PollingType.I18_01);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zendanor.Cocoon.widget.StylishSeekBar.OnSeekBarChangeListener#onStopTrackingTouch(com.zendanor.Cocoon.widget.StylishSeekBar)
	 */
	@Override
	public void onStopTrackingTouch(StylishSeekBar seekBar) {

		super.onStopTrackingTouch(seekBar);
		doPollingDelay();
	}

	@Override
	protected void doPollingDelay()
	{
		// Removing first keeps at most one pending request, so repeated calls only push it later.
		mHandler.removeCallbacks(mPollingReqDelay);
		mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
	}

	@Override
	protected void doGetInputSource()
	{
		// Leaves with RESULT_INPUT_SOURCE_CHANGED once the device reports a source other than USB.
		if( InputSource.Type.getObject( mInputSource.getFunction() ) != InputSource.Type.USB )
		{
			setResult(RESULT_INPUT_SOURCE_CHANGED);
			finish();
		}
	}

	/**
	 * Navigation bar controller. The title comes from the current input source name, the left
	 * button finishes the screen, and the right button opens the Alarm activity.
	 */
	public class UsbView implements NavigationBar.Controller{

		private Usb mApp;
		public UsbView(Usb app)
		{
			mApp = app;
		}

		public void initialize() {
			// Do nothing.
		}

		public void storeAppData() {
			// Do nothing.
		}

		@Override
		public CharSequence getTitleText() {

			return mInputSource.getName();
		}

		@Override
		public int getTitleTextId() {

			return 0;
		}

		@Override
		public void onRightButtonClick() {

			mSoundEffect.setSoundEffect();
			Intent intent = new Intent(mApp, Alarm.class);
			mApp.startActivity(intent);
		}
		@Override
		public int getRightButtonTextId() {

			return 0;
		}

		@Override
		public void onLeftButtonClick() {

			mSoundEffect.setSoundEffect();
			finish();
		}
		@Override
		public int getLeftButtonTextId() {

			// With mIsLeftBtnBack the left button shows back text and no image; otherwise it shows
			// the home icon.
			if (mIsLeftBtnBack) {
				return R.string.I18_back;
			}
			return 0;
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
		public int getLeftButtonVisibility() {

			return View.VISIBLE;
		}

		@Override
		public int getRightButtonVisibility() {

			return View.VISIBLE;
		}

		@Override
		public Drawable getLeftButtonImage() {
			if (mIsLeftBtnBack) {
				return null;
			} else {
				return IconState.getIconHome(mApp.getApplicationContext());
			}
		}

		@Override
		public Drawable getRightButtonImage() {
			// An active sleep timer switches the right icon to the pressed timer image, looked up
			// through the skin.
			if (!mIsActiveSleepTimer) {
				return IconState.getIconTimer(mApp.getApplicationContext());
			} else {
				int rId = new SkinOperation(getApplicationContext()).getResourceId(
						IconState.Icon.IconTimer.getPress());
				return getResources().getDrawable(rId);
			}

		}
	}
}
