/*
 * Edits an alarm's starting volume with a seek bar. initialize takes the AlarmBean from the view
 * tag and asks the service for the current volume status. When onGetMVStatus answers, the alarm's
 * own start volume, if it has one, replaces the reported level, and createViewComponent fills in
 * the label and the seek bar. The chosen value is written back to the AlarmBean only in
 * storeAppData, and only after the seek bar has been filled in.
 */
package com.zendanor.Cocoon.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.Volume;
import com.zendanor.Cocoon.widget.SeekBarEx;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;

public class AlarmVolume extends Alarm.AlarmViewBase implements SeekBar.OnSeekBarChangeListener {

	private static final int TITLEBAR_TITLE = R.string.T14_volume;

	private static final String ACTIVITY_NAME = "ALARM Activity";

	private AlarmBean mAlarm;

	private Volume mNowVol = new Volume();

	private SeekBarEx stVolSeek;
	private TextViewEx stVol;
	/**
	 * Set by createViewComponent. If the screen is left before the service answers, this stops
	 * storeAppData from saving a seek bar that never held the real volume.
	 */
	private boolean mVolumeShown = false;

	private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub() {
		@Override
		public void onError() throws RemoteException {
			super.onError();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					release();
					mParent.showConnectionError();
				}
			});
		}

		@Override
		public void onGetMVStatus(final Volume volume) throws RemoteException {
			super.onGetMVStatus(volume);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mNowVol = volume;
					// -1 marks an alarm with no start volume of its own, which keeps the level
					// reported by the service; otherwise a start volume of, say, 7 replaces it.
					if(mAlarm.getStartVolume() != -1) {
						mNowVol.setVolume(String.valueOf(mAlarm.getStartVolume()));
					}
					mProgress.hide();
					createViewComponent();
				}

			});
		}
	};

	public AlarmVolume(Context context) {
		super(context);
	}

	public AlarmVolume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();

		// Without an AlarmBean tag there is nothing to edit, so the view goes back at once.
		if(getTag() == null || !(getTag() instanceof AlarmBean)) {
			showPreviousView();
			return;
		}

		mAlarm = (AlarmBean)getTag();

		TextView textview = (TextView) findViewById(R.id.start_volume);
		textview.setText(R.string.T14_starting_volume);

		stVol = (TextViewEx) findViewById(R.id.start_val_volume);
		FontUtil.setTypefaceRoman(stVol);
		stVolSeek = (SeekBarEx) findViewById(R.id.startvolumeseek);

		mService.registerCallback(mNetCallback);
		mService.registerResitctCmdFilter(mNetCallback);

		// The progress stays up until onGetMVStatus or onError hides it.
		mProgress.doShow();
		mService.getMVStatus();
	}

	@Override
	protected void release() {
		// Only unregisters the network callback; onError hides the progress itself before calling
		// this.
		mService.unregisterCallback(mNetCallback);
	}

	@Override
	public Drawable getRightButtonImage() {
		return null;
	}

	@Override
	public int getRightButtonTextId() {
		return 0;
	}

	@Override
	public int getTitleTextId() {
	    GaUtil.doSendView(getContext(), "Alarm/Nap Volume");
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
	public void doOnPause() {}

	@Override
	public void doOnResume() {}

	@Override
	public int getRightButtonVisibility() {
		return View.INVISIBLE;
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
	public void onRightButtonClick() {}

	@Override
	protected void notifyRemoveView() {}

	@Override
	public void storeAppData() {
		// Saves the seek bar's progress when the screen is left, once the volume has been shown.
		if(!mVolumeShown) {
			return;
		}
		saveAlarmDataorNapData(stVolSeek.getProgress());
	}

  	protected void createViewComponent(){
		stVol.setText(String.valueOf(mNowVol.getVolumeNum()));
		// The max is set before the progress because a SeekBar clamps progress to its current max.
		// The limit comes from the Volume for this activity name.
		stVolSeek.setMax(mNowVol.getLimitValueNum(mParent,ACTIVITY_NAME));
		stVolSeek.setProgress(mNowVol.getVolumeNum());
		// The listener is attached after the initial progress is set, and the label was already
		// filled directly above.
		stVolSeek.setOnSeekBarChangeListener(this);
		mVolumeShown = true;

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		// Only the starting-volume bar updates the label; the value itself is saved later by
		// storeAppData, not here.
		if(seekBar.getId() == R.id.startvolumeseek) {
			stVol.setText(String.valueOf(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	private void saveAlarmDataorNapData(int progress){
		mAlarm.setStartVolume(progress);
	}
}
