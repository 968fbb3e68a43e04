/*
 * Shows the countdown for a running nap, reusing Nap's layout and click handling. Its setup shows
 * the countdown panel and starts a Timer instead of contacting the service. Each poll reads the
 * minutes left from the stored nap and updates the label, or returns to the setup screen when none
 * remain. release stops the timer after Nap's own release.
 */
package com.zendanor.Cocoon.alarm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.widget.ButtonEx;
import com.zendanor.Cocoon.widget.TextViewEx;

import java.util.Timer;
import java.util.TimerTask;

public class NapCount extends Nap {

	/**
	 * Polling period in milliseconds: 20000 ms is 20 seconds.
	 */
	private static final int INTERVAL = 20000;
	private static final String MIN_UNIT = " min";
	
	private Timer mTimer;
	
	public NapCount(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    protected void setup() {
		mNapSetting.setVisibility(View.GONE);
		mNapCountDown.setVisibility(View.VISIBLE);
		FontUtil.setTypefaceBd((TextViewEx) findViewById(R.id.min_minutes));
		// A TimerTask can be scheduled only once, so setup must run only once per instance; delay
		// 0 makes the first poll run at once.
		mTimer = new Timer();
		/* Poll the remaining nap time every 20 seconds */
		mTimer.schedule(mWakeUpPolling, 0, INTERVAL);
    	createViewComponent();
    }
    
	@Override
    protected void createViewComponent() {
    	TextViewEx left = (TextViewEx) findViewById(R.id.minutes_left);
    	left.setText(R.string.T05_minutes_left);
    	FontUtil.setTypefaceRoman(left);
    	
    	/* Set Cancel button listener */
    	ButtonEx cancel = (ButtonEx) findViewById(R.id.cancel_btn);
    	cancel.setText(R.string.T05_cancel);
    	cancel.setOnClickListener(this);
    	FontUtil.setTypefaceTtf(cancel);

    }
	
	@Override
	public int getRightButtonVisibility() {
		return View.INVISIBLE;
	}
	
	@Override
    public void doOnResume() {
        // Runs the poll on resume so the count refreshes without waiting for the next tick; after
        // release mTimer is null and this does nothing.
        if ( mTimer != null ) {
            mWakeUpPolling.run();
        }
    }
	
	@Override
	public void onLeftButtonClick() {
		showNextView(Alarm.AlarmViews.NONE);
	}
	
	@Override
	protected void release() {
		super.release();
	    if ( mTimer != null ) {
            mTimer.cancel();
            mTimer = null;
        }
	}
	
	protected TimerTask mWakeUpPolling = new TimerTask() {
        @Override
        public void run() {
            // The Timer runs this off the UI thread, so the view work is posted to mHandler. A
            // result of 7 shows "7 min"; 0 or less means the nap is over, and the setup view is
            // shown instead.
            mHandler.post(new Runnable() {
                public void run() {
                    int minutesLeft = AlarmBean.Query.getValidNap(getContext());
                    if (minutesLeft > 0) {
                    	TextViewEx minutes = (TextViewEx) NapCount.this
                    			.findViewById(R.id.min_minutes);
                    	minutes.setText(minutesLeft + MIN_UNIT);
                    } else {
                    	showAsPreviousView(Alarm.AlarmViews.ALARM_NAP);
                    }
                }
            });
        }
    };
	
}
