/*
 * Shows a wheel time picker for setting the device clock by hand, in 12- or 24-hour form according
 * to the app setting. initialize reads the Clock passed as the view tag, sizes the wheels from the
 * screen and sets them to the clock's time. Each picker change turns the wheels into a 24-hour
 * hour and minute, shows the formatted time and writes it to the Clock as an HHmm string. Back
 * hands the edited Clock to the previous view without contacting the service.
 */
package com.zendanor.Cocoon.setup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.Clock;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.Cocoon.widget.TimePicker;
import com.zendanor.Cocoon.widget.WheelView;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;

public class ClockAdjustManual extends Setting.SetttingViewBase implements
		View.OnClickListener ,WheelView.OnWheelChangedListener,TimePicker.OnPickerChangedListener,WheelView.OnUpdateListener{

	private static final int TITLEBAR_TITLE = R.string.S14_set_time;
	protected Clock mClock;
	/**
	 * Defaults only; initialize replaces all three with the first two entries of the picker
	 * resource array, and the wheel handlers compare wheel text with these.
	 */
	private String[] AMPM = {"AM","PM"};
	private String AM = "AM";
	private String PM = "PM";
	private boolean mIs12Hour;
	private TimePicker mTimePicker;
	private WheelView  mHourView,mMinView,mMoringView;
	private String mCurrentTime;
	private TextViewEx mTimer;

	public ClockAdjustManual(Context context) {
		super(context);
	}

	public ClockAdjustManual(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();		
        mService.registerCallback(mCallback);
        mService.registerResitctCmdFilter(mCallback);
		mClock = (Clock)getTag();
		// This screen never fetches a clock itself, so it requires one as its tag.
		if(null == mClock)throw new RuntimeException("Error ClockAdjustManual#initialize ");
		
		mTimePicker = (TimePicker)findViewById(R.id.time_picker);
		mHourView = (WheelView)findViewById(R.id.hour_view);
		mMinView = (WheelView)findViewById(R.id.min_view);
		mMoringView = (WheelView)findViewById(R.id.morning_afternoon);
		mTimer = (TextViewEx)findViewById(R.id.time_txt);

		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Each wheel gets 7/32 of the screen width and 17/32 of its height: on a 1080 by 1920
		// display that is 236 by 1020 pixels, with the picker three wheels wide (708) in 12-hour
		// mode or two wide (472) in 24-hour mode.
		int hourWidth = width * 7 /32;
		mHourView.setMinimumWidth(hourWidth);
		int hourHeight = height *17/32;
		mHourView.setMinimumHeight(hourHeight);
		mMinView.setMinimumWidth(hourWidth);
		mMinView.setMinimumHeight(hourHeight);
		mMoringView.setMinimumWidth(hourWidth);
		mMoringView.setMinimumHeight(hourHeight);
		
        FontUtil.setTypefaceBd(mTimer);
        
  		String[] mStRepeat12h = getContext().getResources().getStringArray(R.array.S14_picker_12h);
		AMPM = mStRepeat12h;
		AM = AMPM[0];
		PM = AMPM[1];
		mIs12Hour = AlarmBean.isEnabled12HourFormat();
		if(mIs12Hour){
			mTimePicker.setMinimumWidth(hourWidth*3);
			mTimePicker.setMinimumHeight(hourHeight);
			mTimePicker.setBackgroundResourceSkin(R.drawable.timepicker03);
			// Only the 12-hour hour wheel gets the change listener, since only there does an AM/PM
			// wheel need to follow it.
			CharSequence[] value = getResources().getTextArray(R.array.hourValues_for12H);			
			mHourView.setWheelValues(value);
			mHourView.setOnChangedListener(this);
		}else{
			mTimePicker.setMinimumWidth(hourWidth*2);
			mTimePicker.setMinimumHeight(hourHeight);
			mTimePicker.setBackgroundResourceSkin(R.drawable.timepicker02);
			// The AM/PM wheel leaves the picker but is still set and given an update listener
			// below.
			mTimePicker.removeView(mMoringView);
		}
        
		setCurrentTime();

        mHourView.setOnUpdateListener(this);
		mMinView.setOnUpdateListener(this);
		mMoringView.setOnUpdateListener(this);
		mTimePicker.setOnPickerChangedListener(this);
		LogUtil.OUT();
	}
	

	@Override
	public int getTitleTextId() {
        // Sends an analytics screen view each time the title is requested.
        GaUtil.doSendView(getContext(), "Clock Adjust Manual");
		return TITLEBAR_TITLE;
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
	public CharSequence getTitleText() {
		return null;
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
	public int getLeftButtonTextId() {
		return R.string.navigation_bar_back;
	}

	@Override
	public void onLeftButtonClick() {
		if(mProgress.isShowing())return;
		// Hands back mClock, which holds any manual time set through onPickerChanged.
		showPreviousView(mClock);
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	public void storeAppData() {
	}

	@Override
	protected void release() {
		 mService.unregisterCallback(mCallback);
		 mProgress.dismiss();
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void doOnPause() {
	}

	@Override
	public void doOnResume() {
	}

	
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
		
		@Override
		public void onSuccess(String msg) throws RemoteException {
			super.onSuccess(msg);
			// Only hides the progress after a one-second delay; this screen does not navigate on
			// success.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mProgress.hide();			
				}
			}, 1000L);
	
		}
	
		@Override
		public void onError() throws RemoteException {
			super.onError();
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mProgress.hide();
					release();
					mActivity.showConnectionError();
				}
			});
		}
	};

	/**
	 * Only a move between 11 and 12 changes the marker; others, such as 12 to 1 or 5 to 6, leave
	 * it as it is.
	 */
	@Override
	public void onWheelChanged(CharSequence oldValue, CharSequence newValue) {
		// oldValue is the hour before the change and newValue the hour after it. Both must be
		// numeric text, or parseInt throws.
		int oldHour = Integer.parseInt(oldValue.toString());
		int newHour = Integer.parseInt(newValue.toString());
		String amPm = mMoringView.getCurrentValue().toString();
		// flip AM/PM when the hour wheel crosses the 11/12 boundary
		if(amPm.equals(AM)&&oldHour==11&&newHour==12){
			mMoringView.setCurrentValue(PM);
		}else if(amPm.equals(PM)&&oldHour==12&&newHour==11){
			mMoringView.setCurrentValue(AM);
		}else if(amPm.equals(AM)&&oldHour==12&&newHour==11){
			mMoringView.setCurrentValue(PM);
		}else if(amPm.equals(PM)&&oldHour==11&&newHour==12){
			mMoringView.setCurrentValue(AM);
		}
		
	}

	@Override
	public void onPickerChanged(CharSequence[] oldValues,
			CharSequence[] newWheelValues) {
		LogUtil.IN();

		// In 24-hour mode only two wheel values are read, and amPm stays empty.
		int hour = 0;
		int min = 0;
		String amPm = "";
		
		if(mIs12Hour){
			hour = Integer.parseInt(newWheelValues[0].toString());
			min = Integer.parseInt(newWheelValues[1].toString());
			amPm = newWheelValues[2].toString();
		}else{
			hour = Integer.parseInt(newWheelValues[0].toString());
			min = Integer.parseInt(newWheelValues[1].toString());		
		}
		
		// Converts to 24-hour time: 12 AM becomes 0, 3 PM becomes 15, and 12 PM stays 12.
		if(mIs12Hour){
			if(amPm.equals(AM)&&hour==12){
				hour = 0;
			}

			if(amPm.equals(PM)&&hour<12){
				hour = hour + 12;
			}
		}
		
		mCurrentTime = AlarmBean.getTimeStr(hour,min,AMPM);
		mTimer.setText(mCurrentTime);
		// Zero-padded hour and minute, so 9:05 PM gives hour 21 and "2105", and 12:30 AM gives
		// "0030".
		mClock.setClockManual(String.format("%02d%02d", hour,min));
		LogUtil.OUT();
	}
	
	/**
	 * Minutes are padded to two digits, so 7 becomes "07" and must match the minute wheel's text;
	 * the hour text is not padded.
	 */
	private void setCurrentTime(){
		String hourText = String.format("%d", mClock.getClockHour());
		String minuteText = String.format("%02d", mClock.getClockMin());
		
		int hour = 0;
		if(mIs12Hour){
			hour = Integer.parseInt(hourText);
			// In 12-hour mode the hour wheel is positioned with an int, the clock hour minus one,
			// while 24-hour mode selects it by its text.
			mHourView.setCurrentValue((hour - 1));
			mMinView.setCurrentValue(minuteText);
		}else{
			mHourView.setCurrentValue(hourText);
			mMinView.setCurrentValue(minuteText);
		}

		// hour is set only in 12-hour mode, so in 24-hour mode the hidden marker is always AM.
		// Hours above 11 select PM.
		if(hour > 11){
			mMoringView.setCurrentValue(PM);
		}else{
			mMoringView.setCurrentValue(AM);
		}
		
	}


	/**
	 * Redraws the whole picker whenever a wheel asks for an update.
	 */
	@Override
	public void onInvalidate() {
		if(mTimePicker != null){
			mTimePicker.invalidate();
		}
	}
}
