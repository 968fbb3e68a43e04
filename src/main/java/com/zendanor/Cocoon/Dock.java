/*
 * Adapts the inherited playback screen to the IDEVICE input source. DockView supplies the
 * navigation bar's title, buttons and click actions, the shuffle button is hidden, and the screen
 * closes with RESULT_INPUT_SOURCE_CHANGED once the reported function maps to another source.
 * Polling switches between two types around seek bar use: touches and user changes request I17_01.
 * mPollingReqDelay returns to I17 one second after the last change, release, bind or resume, and
 * pausing cancels that pending switch.
 */
package com.zendanor.Cocoon;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zendanor.Cocoon.skindb.IconState;
import com.zendanor.Cocoon.skindb.SkinOperation;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.widget.ImageButtonEx;
import com.zendanor.Cocoon.widget.NavigationBar;
import com.zendanor.Cocoon.widget.StylishSeekBar;
import com.zendanor.CocoonLib.dsdtimer.PollingType;

public class Dock extends DockUsbPlayback
{
	/**
	 * Built in the constructor, so it exists before any lifecycle callback runs.
	 */
	private DockView mDockView;

	/* for POLLING_REQ_DELAY (If there are other Activitys that use POLLING_REQ_DELAY, it should be move Interface.) */
	private static int POLLING_REQ_DELAY = 1000;

	@Override
	protected NavigationBar.Controller getController()
	{
		return mDockView;
	}

	@Override
	protected InputSource.Type getInputSource()
	{
		return InputSource.Type.IDEVICE;
	}

	public Dock()
	{
		super();
		mDockView = new DockView(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	protected void doOnCreate()
	{
		setContentView(R.layout.dock);
		GaUtil.doSendView(this, "Dock");
	}

	@Override
	public void onBindCompleted()
	{
		super.onBindCompleted();

		if (isBindCompleted())
		{
			doPollingDelay();
		}
	}

	@Override
	public void doOnResume()
	{
		if (isBindCompleted())
		{
			doPollingDelay();
		}
	}

	@Override
	public void doOnPause()
	{
		// Cancels a pending switch so polling is not restarted while paused.
		mHandler.removeCallbacks(mPollingReqDelay);
		super.doOnPause();
	}

	@Override
	public void onProgressChanged(
			final StylishSeekBar seekBar, final int progress, final boolean fromUser)
	{
		// Only user drags count here. Each change cancels the pending switch, keeps I17_01 polling
		// and restarts the one-second wait, so I17 returns only a second after the last change.
		// Changes made by code skip the super call as well.
		if (fromUser)
		{
			mHandler.removeCallbacks(mPollingReqDelay);
			mService.requestStartPolling(PollingType.I17_01);
			super.onProgressChanged(seekBar, progress, fromUser);
			mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
		}
	}

	@Override
	public void onStartTrackingTouch(StylishSeekBar seekBar)
	{
		super.onStartTrackingTouch(seekBar);
		mHandler.removeCallbacks(mPollingReqDelay);
		mService.requestStartPolling(PollingType.I17_01);
	}

	@Override
	public void onStopTrackingTouch(StylishSeekBar seekBar)
	{
		super.onStopTrackingTouch(seekBar);
		doPollingDelay();
	}

	public class DockView implements NavigationBar.Controller
	{
		private Dock mApp;

		public DockView(Dock app)
		{
			mApp = app;
		}

		@Override
		public void initialize()
		{

		}

		@Override
		public void storeAppData()
		{

		}

		@Override
		public int getTitleTextId()
		{
			return 0;
		}

		@Override
		public CharSequence getTitleText()
		{
			return mInputSource.getName();
		}

		@Override
		public Integer getRightTextColorId()
		{
			return null;
		}

		@Override
		public int getRightButtonTextId()
		{
			return 0;
		}

		@Override
		public Drawable getRightButtonImage()
		{
			Drawable btn;
			btn = null;

			if (!mIsActiveSleepTimer)
			{
				// timer not active
				btn = IconState.getIconTimer(mApp.getApplicationContext());
			}
			else
			{
				// timer active
				int resourceId = new SkinOperation(getApplicationContext()).getResourceId(
						IconState.Icon.IconTimer.getPress());
				btn = getResources().getDrawable(resourceId);
			}

			return btn;
		}

		@Override
		public Integer getRightTextColor()
		{
			return null;
		}

		@Override
		public void onRightButtonClick()
		{
			mSoundEffect.setSoundEffect();
			Intent sleepTimerIntent = new Intent(mApp, Alarm.class);
			mApp.startActivity(sleepTimerIntent);
		}

		@Override
		public int getRightButtonVisibility()
		{
			return View.VISIBLE;
		}

		@Override
		public Integer getLeftTextColorId()
		{
			return null;
		}

		@Override
		public int getLeftButtonTextId()
		{
			int resId = 0;

			// mIsLeftBtnBack switches the left button between a back label with no image and the
			// home icon with no label, matching getLeftButtonImage.
			if (mIsLeftBtnBack)
			{
				resId = R.string.I17_back;
			}

			return resId;
		}

		@Override
		public Drawable getLeftButtonImage()
		{
			Drawable d;

			if (mIsLeftBtnBack)
			{
				d = null;
			}
			else
			{
				d = IconState.getIconHome(mApp.getApplicationContext());
			}

			return d;
		}

		@Override
		public Integer getLeftTextColor()
		{
			return null;
		}

		@Override
		public void onLeftButtonClick()
		{
			// Both buttons play the sound effect first; the left one finishes the screen and the
			// right one opens Alarm.
			mSoundEffect.setSoundEffect();
			mApp.finish();
		}

		@Override
		public int getLeftButtonVisibility()
		{
			return View.VISIBLE;
		}
	}

	private Runnable mPollingReqDelay = new Runnable()
	{
		@Override
		public void run()
		{
			// Clears isMuteStatusUpdating at the same moment I17 polling is restored.
			isMuteStatusUpdating = false;
			mService.requestStartPolling(PollingType.I17);
		}
	};

	@Override
	protected void createViewComponent()
	{
		super.createViewComponent();
		// NOT support shuffle
		ImageButtonEx btnShuffle = (ImageButtonEx)findViewById(R.id.shuffle);
		btnShuffle.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void doPollingDelay()
	{
		// Removing first leaves at most one pending switch, so repeated calls extend the wait
		// instead of queuing several.
		mHandler.removeCallbacks(mPollingReqDelay);
		mHandler.postDelayed(mPollingReqDelay, POLLING_REQ_DELAY);
	}

	@Override
	protected void doGetInputSource()
	{
		// Closes when the current function no longer maps to IDEVICE, leaving the caller to act on
		// the result code.
		if (InputSource.Type.getObject(mInputSource.getFunction()) != InputSource.Type.IDEVICE)
		{
			setResult(RESULT_INPUT_SOURCE_CHANGED);
			finish();
		}
	}
}
