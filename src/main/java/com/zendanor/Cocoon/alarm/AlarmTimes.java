/*
 * Lets the user set an alarm's hour and minute on a wheel-based time picker, in 12- or 24-hour
 * form depending on AlarmBean.isEnabled12HourFormat(). initialize takes the AlarmBean from the
 * view tag, sizes the wheels from the display, seeds them from the alarm through setCurrentTime
 * and only then attaches the listeners. When the picker reports a change, onPickerChanged turns
 * the wheel strings into a 24-hour time, writes it into the tagged AlarmBean and refreshes the
 * time label. In 12-hour mode onWheelChanged keeps the AM/PM wheel in step as the hour wheel
 * passes between 11 and 12.
 */
package com.zendanor.Cocoon.alarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.Cocoon.widget.TimePicker;
import com.zendanor.Cocoon.widget.WheelView;

public class AlarmTimes extends Alarm.AlarmViewBase implements View.OnClickListener, WheelView.OnWheelChangedListener, TimePicker.OnPickerChangedListener, WheelView.OnUpdateListener {

	private static final int TITLEBAR_TITLE = R.string.T06_time; 

	private AlarmBean mAlarm;

	private WheelView mHourView;
	private WheelView mMinView;
	private WheelView mMoringView;
	private TimePicker mTimePicker;
	private TextViewEx mTimer;
	
	/**
	 * These are only defaults: initialize replaces all three with the localized S14_picker_12h
	 * entries, and the AM/PM comparisons in both listeners use the replaced values.
	 */
	private String[] AMPM = {"AM", "PM"};
	private String AM = "AM";
	private String PM = "PM";
	
	private Context mContext;
	/**
	 * Read once in initialize; it decides whether the AM/PM wheel stays in the picker and whether
	 * picker values carry a third element.
	 */
	private Boolean mIs12Hour = false;

	public AlarmTimes(Context context) {
		super(context);
	}

	public AlarmTimes(Context context, AttributeSet attrs) {
		super(context, attrs);
		LogUtil.IN();
		mContext = context;
		LogUtil.OUT();
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		// Without an AlarmBean tag there is nothing to edit, so the view returns to the previous
		// screen before any field is set.
		if(getTag() == null || !(getTag() instanceof AlarmBean)) {
			showPreviousView();
			return;
		}

		mAlarm = (AlarmBean)getTag();

		mTimePicker = (TimePicker)findViewById(R.id.alarm_time_picker);
		mHourView = (WheelView)findViewById(R.id.alarm_hour_view);
		mMinView = (WheelView)findViewById(R.id.alarm_min_view);
		mMoringView = (WheelView)findViewById(R.id.alarm_morning_afternoon);
		mTimer = (TextViewEx)findViewById(R.id.alarm_time_txt);
		// mContext is cast to Activity here, so this view must be inflated with an Activity
		// context. Example: on a 1080x1920 display each wheel gets a minimum of 1080*7/32 = 236 px
		// wide (integer division) and 1920*17/32 = 1020 px high.
		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		int defw = display.getWidth();
        int defh = display.getHeight();
        int bgw = defw*7/32;	
        int bgh = defh*17/32;
        
        mHourView.setMinimumWidth(bgw);
        mHourView.setMinimumHeight(bgh);
        mMinView.setMinimumWidth(bgw);
        mMinView.setMinimumHeight(bgh);
        mMoringView.setMinimumWidth(bgw);
        mMoringView.setMinimumHeight(bgh);
        
		FontUtil.setTypefaceBd(mTimer);
		
		AMPM = getContext().getResources().getStringArray(R.array.S14_picker_12h);
		AM = AMPM[0];
		PM = AMPM[1];
		
		// The format must be known before setCurrentTime runs, because it branches on mIs12Hour
		// when seeding the wheels.
		mIs12Hour = AlarmBean.isEnabled12HourFormat();
		setCurrentTime(mAlarm);
		
		LogUtil.d(LogUtil.formatBoolean("mIs12Hour", mIs12Hour));
		
		if(mIs12Hour) {
			
			// The picker is three wheels wide in 12-hour mode; the 24-hour branch uses two widths
			// and removes the AM/PM wheel altogether.
			mTimePicker.setMinimumWidth(bgw*3);
	        mTimePicker.setMinimumHeight(bgh);
	        mTimePicker.setBackgroundResourceSkin(R.drawable.timepicker03);
	        
			CharSequence[] mHourSec =getResources().getTextArray(R.array.hourValues_for12H);
			mHourView.setWheelValues(mHourSec);
			
			// Only the 12-hour hour wheel reports raw value changes, since only there must the
			// AM/PM wheel follow the hour.
			mHourView.setOnChangedListener(this);
		} else {
			
			mTimePicker.setMinimumWidth(bgw*2);
	        mTimePicker.setMinimumHeight(bgh);
	        mTimePicker.setBackgroundResourceSkin(R.drawable.timepicker02);
	        
	        mTimePicker.removeView(mMoringView);
		}
		
		mTimePicker.setOnPickerChangedListener(this);
		// Every wheel's update calls onInvalidate, which redraws the whole picker rather than the
		// single wheel.
		mHourView.setOnUpdateListener(this);
		mMinView.setOnUpdateListener(this);
		mMoringView.setOnUpdateListener(this);
		LogUtil.OUT();
	}

	@Override
	protected void release() {}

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
	    // GaUtil.doSendView receives this screen's name each time the title is requested, not once
	    // per visit.
	    GaUtil.doSendView(getContext(), "Alarm Times");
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
	public void onClick(View v) {
	}

	@Override
	public void onLeftButtonClick() {
		LogUtil.IN();
		showPreviousView();
		LogUtil.OUT();
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	protected void notifyRemoveView() {}

	@Override
	public void storeAppData() {}

	@Override
	public void onWheelChanged(CharSequence oldValue, CharSequence newValue) {
		LogUtil.IN();
		
		int newHourSec = Integer.parseInt(newValue.toString());
		int oldHourSec = Integer.parseInt(oldValue.toString());
		
		// Taken together the four branches flip the half-day whichever way the hour crosses 11/12:
		// 11 AM rolled forward to 12 becomes PM, and 12 AM rolled back to 11 becomes PM. Any other
		// move leaves the AM/PM wheel untouched.
		String currentAPM = mMoringView.getCurrentValue().toString();
		
		// Crossing between 11 and 12 flips AM/PM
		if(currentAPM.equals(AM) && oldHourSec == 11 && newHourSec == 12) {
			mMoringView.setCurrentValue(PM);
		} else if(currentAPM.equals(PM) && oldHourSec == 12 && newHourSec == 11) {
			mMoringView.setCurrentValue(AM);
		} else if(currentAPM.equals(AM) && oldHourSec == 12 && newHourSec == 11) {
			mMoringView.setCurrentValue(PM);
		} else if(currentAPM.equals(PM) && oldHourSec == 11 && newHourSec == 12) {
			mMoringView.setCurrentValue(AM);
		}
		
		LogUtil.OUT();
	}
	
	@Override
	public void onPickerChanged(CharSequence[] oldValue, CharSequence[] newValue) {
		LogUtil.IN();

		int hour=0;
		int min=0;
		String apm = null;
		
		// newValue holds hour and minute, plus the AM/PM label as a third element only in 12-hour
		// mode.
		if(mIs12Hour) {
			hour = Integer.parseInt(newValue[0].toString());
			min = Integer.parseInt(newValue[1].toString());
			apm = newValue[2].toString();
		} else {
			hour = Integer.parseInt(newValue[0].toString());
			min = Integer.parseInt(newValue[1].toString());
		}
		
		// Examples: 12 AM becomes 0, 7 PM becomes 19, and 12 PM stays 12 because only hours below
		// 12 get the offset.
		if(mIs12Hour) {
			// Convert 12-hour value to 24-hour
			if(apm.equals(AM) && hour == 12) {
				hour = 0;
			}
			if(apm.equals(PM) && hour < 12) {
				hour += 12;
			}
		}
		
		// The time is changed in place on the AlarmBean taken from the view tag; the label then
		// shows it formatted by getTimeStr.
		mAlarm.setTime(hour, min);
		
		mTimer.setText(mAlarm.getTimeStr(mContext));
		
		LogUtil.OUT();
	}

	@Override
	public void onInvalidate() {
		mTimePicker.invalidate();
	}
	
	/**
	 * Runs before the listeners are attached, so positioning the wheels here cannot reach
	 * onPickerChanged or onWheelChanged.
	 */
	private void setCurrentTime(AlarmBean alarm) {
		LogUtil.IN();
		
		int apmIndex = 0;
		
		String strHour = String.format("%d", alarm.getTimeHour());
		// Minutes are zero-padded to two digits, e.g. 5 becomes "05"; hours are not padded.
		String strMin = String.format("%02d", alarm.getTimeMin());
		if(mIs12Hour) {
			int hour = Integer.parseInt(strHour);
			
			mHourView.setCurrentValue(hour-1);
			mMinView.setCurrentValue(strMin);
			
			// Keeps the 24-hour hour, so 12 to 23 select PM below, e.g. 18 gives PM. In 24-hour
			// mode it stays 0 and AM is set on the removed wheel.
			apmIndex = hour;
		} else {
			mHourView.setCurrentValue(strHour);
			mMinView.setCurrentValue(strMin);
		}
		
		if(apmIndex > 11)
			mMoringView.setCurrentValue(PM);
		else
			mMoringView.setCurrentValue(AM);
		
		LogUtil.OUT();
	}
}
