/*
 * Tab bar with three buttons: sleep timer, alarm and nap. onFinishInflate finds each button group,
 * icon and label in the inflated layout and makes the bar the click listener of all three groups.
 * onClick turns the tapped group into a TAB_BUTTON constant and passes it to the registered
 * listener. Tapping does not change the highlight. The owner must call updateTabButton to show the
 * active icon and colour.
 */
package com.zendanor.Cocoon.alarm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.ImageViewEx;
import com.zendanor.Cocoon.widget.RelativeLayoutEx;
import com.zendanor.Cocoon.widget.TextViewEx;

public class AlarmTab extends RelativeLayoutEx implements View.OnClickListener {
    
    public static final int TAB_BUTTON_SLEEPTIMER = 0;
    public static final int TAB_BUTTON_ALARM      = 1;
    public static final int TAB_BUTTON_NAP        = 2;
    /**
     * Marks a click from a view other than the three groups. It is never passed to the listener.
     */
    public static final int TAB_BUTTON_INVALID    = 0xFF;
    
    private ViewGroup  mButtonSleep;
    private ViewGroup  mButtonAlarm;
    private ViewGroup  mButtonNap;
    
    private ImageViewEx mImageSleep;
    private ImageViewEx mImageAlarm;
    private ImageViewEx mImageNap;
    private TextViewEx  mTextSleep;
    private TextViewEx  mTextAlarm;
    private TextViewEx  mTextNap;
    
    private AlarmTabListener mAlarmTabListener;
    
    /**
     * Receives TAB_BUTTON_SLEEPTIMER, TAB_BUTTON_ALARM or TAB_BUTTON_NAP for each tap on a tab
     * group.
     */
    public interface AlarmTabListener{
        public abstract void onTapTabButton(int buttonId);
    }
    
    public AlarmTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public AlarmTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AlarmTab(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        
        LogUtil.IN();
        // The layout must contain all these ids with the cast types, or the later calls on these
        // fields fail.
        mButtonSleep = (ViewGroup)findViewById(R.id.tabbar_button_sleep);
        mButtonAlarm = (ViewGroup)findViewById(R.id.tabbar_button_alarm);
        mButtonNap = (ViewGroup)findViewById(R.id.tabbar_button_nap);
        
        mImageSleep = (ImageViewEx)findViewById(R.id.alarmtab_sleep);
        mImageAlarm = (ImageViewEx)findViewById(R.id.alarmtab_alarm);
        mImageNap = (ImageViewEx)findViewById(R.id.alarmtab_nap);
        
        mTextSleep = (TextViewEx)findViewById(R.id.alarmtab_sleep_text);
        mTextAlarm = (TextViewEx)findViewById(R.id.alarmtab_alarm_text);
        mTextNap   = (TextViewEx)findViewById(R.id.alarmtab_nap_text);
        
        mButtonSleep.setOnClickListener(this);
        mButtonAlarm.setOnClickListener(this);
        mButtonNap.setOnClickListener(this);
        LogUtil.OUT();
    }
    
    @Override
    public void onClick(View v) {
        LogUtil.IN();
        // Starts as invalid so an unmatched view falls through without notifying.
        int id = TAB_BUTTON_INVALID;
        
        LogUtil.d(LogUtil.formatObject("view:", v));
        // The view is compared with each stored group in turn. The first match decides the id.
        if (v.equals(mButtonSleep)){
            id = TAB_BUTTON_SLEEPTIMER;
            LogUtil.d(LogUtil.formatObject("mButtonSleep:", mButtonSleep));
        } else if (v.equals(mButtonAlarm)){
            id = TAB_BUTTON_ALARM;
            LogUtil.d(LogUtil.formatObject("mButtonAlarm:", mButtonAlarm));
        } else if (v.equals(mButtonNap)){
            id = TAB_BUTTON_NAP;
            LogUtil.d(LogUtil.formatObject("mButtonNap:", mButtonNap));
        }
		
		if(id != TAB_BUTTON_INVALID) {
			// A listener is optional. With none set, taps are only logged.
			if (mAlarmTabListener != null) {
				mAlarmTabListener.onTapTabButton(id);
			}
		}
		
		LogUtil.d(LogUtil.formatInt("tabButtonId", id));
		LogUtil.OUT();
	}
	
	/**
	 * Replaces any earlier listener. Passing null stops notifications, since onClick checks for
	 * null.
	 */
	public void setAlarmTabListener(AlarmTabListener listener){
		mAlarmTabListener = listener;
	}
	
	/**
	 * The chosen tab gets its active icon and the tab_bule colour, while the other two get plain
	 * icons and white. For example, TAB_BUTTON_NAP sets icon_napactive and colours only the nap
	 * text tab_bule. Any other id leaves the bar unchanged.
	 */
	public void updateTabButton(int id) {
	    switch(id) {
	        case TAB_BUTTON_SLEEPTIMER:
	            updateImage(R.drawable.icon_timerbigactive, R.drawable.icon_alarm, R.drawable.icon_nap);
	            updateTextColor(R.color.tab_bule, R.color.white, R.color.white);
	        break;
	        
	        case TAB_BUTTON_ALARM:
	            updateImage(R.drawable.icon_timerbig, R.drawable.icon_alarmactive, R.drawable.icon_nap);
	            updateTextColor(R.color.white, R.color.tab_bule, R.color.white);
	        break;
	        
	        case TAB_BUTTON_NAP:
	            updateImage(R.drawable.icon_timerbig, R.drawable.icon_alarm, R.drawable.icon_napactive);
	            updateTextColor(R.color.white, R.color.white, R.color.tab_bule);
	        break;
	    }
	}
	
    /**
     * Arguments are drawable ids in sleep, alarm, nap order, applied through setImageResourceSkin.
     */
    private void updateImage(int sleep, int alarm, int nap){
        mImageSleep.setImageResourceSkin(sleep);
        mImageAlarm.setImageResourceSkin(alarm);
        mImageNap.setImageResourceSkin(nap);
    }
    
    /**
     * Arguments are colour resource ids in the same sleep, alarm, nap order as updateImage.
     */
    private void updateTextColor(int sleep, int alarm, int nap){
        mTextSleep.setTextColorSkin(sleep);
        mTextAlarm.setTextColorSkin(alarm);
        mTextNap.setTextColorSkin(nap);
    }
    
}
