/*
 * Lets the user pick a nap length on a wheel and writes it straight into the AlarmBean passed as
 * the view tag. initialize needs that tag, sizes both pickers from the display, and sets the wheel
 * and the label from the alarm's current index. When the wheel moves, onWheelChanged finds the
 * matching label, shows it and stores the matching minute count on the alarm. There is no Done
 * action: the right button is hidden and back only leaves, so changes take effect on that
 * AlarmBean as the wheel moves.
 */
package com.zendanor.Cocoon.alarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.Cocoon.widget.TimePicker;
import com.zendanor.Cocoon.widget.WheelView;

public class NapTime extends Alarm.AlarmViewBase
	implements WheelView.OnWheelChangedListener {
	
	private static final int TITLEBAR_TITLE = R.string.T07_time;
	
	private Context mContext;
	private WheelView mTimePicker;
    private TimePicker mNapPicker;
    private TextViewEx mTimer;
    private AlarmBean mAlarm;
    /**
     * Parallel arrays: mTimeValue holds the display labels and mTimeNum the minute counts, matched
     * by index, so both must have the same length and order.
     */
    private String[] mTimeValue;
    private String[] mTimeNum;
    private String mCurrentTime;
    private int mNapTimeIdx;
    
    public NapTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.IN();
        mContext = context;
        mTimeValue = mContext.getResources().getStringArray(R.array.T07_times_value);
        mTimeNum = mContext.getResources().getStringArray(R.array.T07_times_picker);
        LogUtil.OUT();
    }
    
    @Override 
    public void initialize() {
    	LogUtil.IN();
    	Object tag = getTag();
		if (tag != null && tag instanceof AlarmBean) {
			mAlarm = (AlarmBean) getTag();
		} else {
			// Without an AlarmBean there is nothing to edit, so it goes back and returns before
			// any view is set up.
			showPreviousView();
			return;
		}
    	//Size the pickers relative to the screen
    	Display display = ( (Activity) mContext ).getWindowManager().getDefaultDisplay();
        // Picker size follows the screen: on a 1080x1920 display, width is 1080*10/16 = 675 and
        // height is 1920*17/48 = 680. The cast needs mContext to be an Activity.
        int width = display.getWidth() * 10 / 16;
        int height = display.getHeight() * 17 / 48;
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);

        mTimePicker = (WheelView) findViewById(R.id.nap_timepicker);
        mTimePicker.setLayoutParams(lp);
        mTimePicker.setOnChangedListener(this);

        mNapPicker = (TimePicker) findViewById(R.id.nap_picker);
        mNapPicker.setLayoutParams(lp);

        mTimer = (TextViewEx) findViewById(R.id.nappicker_txt);
    	FontUtil.setTypefaceBd(mTimer);

        // Get the alarm info
        mNapTimeIdx = mAlarm.getTimeIdx();
        // Set the current time
        setCurrentTime(mNapTimeIdx);
        mTimer.setText(mTimeValue[mNapTimeIdx]);
        LogUtil.OUT();
    }
    
    @Override
    public void doOnResume() {}

	@Override public void storeAppData() {}

	@Override public void doOnPause() {}
	
	@Override
	public int getTitleTextId() {
		GaUtil.doSendView(getContext(), "Nap Times");
		return TITLEBAR_TITLE;
	}

	@Override
	public int getRightButtonTextId() {
		return 0;
	}

	@Override
	public int getLeftButtonTextId() {
		return R.string.navigation_bar_back;
	}

	@Override
	public int getLeftButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public int getRightButtonVisibility() {
		return View.INVISIBLE;
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public Drawable getRightButtonImage() {
		return null;
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	public void onLeftButtonClick() {
		showPreviousView();
	}


    
    public void onWheelChanged(final CharSequence oldVal, final CharSequence newVal) {
    	LogUtil.IN();
    	mCurrentTime = newVal.toString();

    	for (int i = 0; i < mTimeValue.length; ++i) {
    		LogUtil.d(LogUtil.formatObject
    				("strings[i].indexOf(mCurrentTime) is:",
    						mTimeValue[i].indexOf(mCurrentTime)));
    		// indexOf == 0 is a prefix test. The first label in array order that begins with the
    		// wheel text is used, and if none does, nothing changes.
    		if (mTimeValue[i].indexOf(mCurrentTime) == 0) {
    			mTimer.setText(mTimeValue[i]);
    			mNapTimeIdx = i;
    			// Stores the choice as zero hours plus the parsed minutes on the AlarmBean; an
    			// mTimeNum entry that is not a number throws NumberFormatException.
    			mAlarm.setTime(0, Integer.parseInt(mTimeNum[i]));
    			break;
    		}
    	}
    	LogUtil.OUT();
    }
    
    private void setCurrentTime(int timeIdx) {
    	LogUtil.IN();
    	String time = mTimeNum[timeIdx];
    	mTimePicker.setCurrentValue(time);
    	LogUtil.OUT();
    }

	@Override
	protected void notifyRemoveView() {
	}

	@Override
	protected void release() {
	}
}
