/*
 * Shows one alarm's settings as a list and saves them when the right button is pressed. initialize
 * takes the AlarmBean from the view tag, shows progress, registers mNetCallback and asks the
 * service for the source name. The list is only built when onGetSourceName replies, because the
 * source row needs that name. If the alarm's start volume is -1, that reply also asks for the MV
 * status, and onGetMVStatus copies the returned number into the alarm. Each callback posts its
 * work through mHandler, so views and the bean are touched on the handler's thread.
 */
package com.zendanor.Cocoon.alarm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.widget.ListView;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.adapter.AlarmSettingAdapter;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.util.command.Volume;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;

import java.util.ArrayList;
import java.util.List;

public class AlarmSetting extends Alarm.AlarmViewBase {
	
	private static final int ALARM_TITLE = R.string.T04_alarm;
	
	// Alarm
	private AlarmBean mAlarm;
	
	// Widget
	private ListView   mContentView;
	
	// NETCONTROL
    private IServiceNetworkCallback mNetCallback =
            new IServiceNetworkCallbackStub() {
        
        // On a network error the progress is hidden, release unregisters the callback and
        // dismisses progress, and the parent shows its connection error. The alarm is left
        // unchanged.
        @Override
        public void onError() throws RemoteException {
            super.onError();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // dismiss progress
                    mProgress.hide();
                    
                    release();
                    
                    mParent.showConnectionError();
                }
            });
        }
    
        @Override
        public void onGetSourceName(final SourceName value)
                throws RemoteException {
            super.onGetSourceName(value);
            mHandler.post(new Runnable() {
                public void run() {
                    mProgress.hide();
                    
                    // The list is looked up here and not in initialize, so it is filled only after
                    // the source name is known.
                    mContentView = (ListView)findViewById(R.id.alarm_setting_list);
                	// Row values in display order: time, source (worded from the reply), repeat
                	// and snooze, followed by blank entries for the remaining rows.
                	List<String> mMessages = new ArrayList<String>();
                	mMessages.add(mAlarm.getTimeStr(mContext));
                	mMessages.add(mAlarm.getSourceType(mContext, value));
                	mMessages.add(mAlarm.getRepeat(mContext));
                	mMessages.add(mAlarm.getSnooze(mContext));
                	mMessages.add("");
                	mMessages.add("");
                	// This extra blank volume entry uses the same condition as the volume title in
                	// getAlarmTitles.
                	if(mAlarm.getSourceType() != AlarmBean.TYPE_DEFAULT_SOUND) {
                		mMessages.add("");//Volume
                	}
                	
                	AlarmSettingAdapter mAdapter = new AlarmSettingAdapter(getContext(), 
                											getAlarmTitles(), AlarmSetting.this,
                											mMessages, mAlarm);
    				mContentView.setAdapter(mAdapter);
                    mContentView.setClickable(true);
                    mContentView.setCacheColorHint(0);
                    
                    // A start volume of -1 triggers a request for the MV status, whose reply lands
                    // in onGetMVStatus.
                    if(mAlarm.getStartVolume() == -1) {
                    	mService.getMVStatus();
                    }
                }
            });
        }
        
        @Override
        public void onGetMVStatus(final Volume value) throws RemoteException {
        	super.onGetMVStatus(value);
        	
        	mHandler.post(new Runnable() {
                public void run() {
                	// This only sets the bean's field. update later hands the bean to
                	// AlarmBean.Query.update when Save is pressed.
                	mAlarm.setStartVolume(value.getVolumeNum());
                }
            });
        }
    };
	/******************
	 * Initialization *
	 ******************/
	public AlarmSetting (Context context, AttributeSet attrs){
		super(context, attrs);
		
		LogUtil.IN();
		LogUtil.OUT();
	}
	
	@Override
	public void initialize(){
		LogUtil.IN();
		
		Object tag = getTag();
		// A missing tag, or one that is not an AlarmBean, returns to the previous screen before
		// anything is registered.
		if (tag == null || !(tag instanceof AlarmBean)) {
			// show previous screen due to bad args
			showPreviousView();
			return;
		}
		mAlarm = (AlarmBean)tag;
		// Progress stays up until onGetSourceName or onError hides it.
		mProgress.doShow();
		
		// Registration comes before getSourceName, so the callback is in place when the reply
		// arrives.
		mService.registerCallback(mNetCallback);
		mService.registerResitctCmdFilter(mNetCallback);
		mService.getSourceName();
    	
		LogUtil.OUT();
	}
	
	/**
	 * Five fixed titles, plus volume when the source is not the default sound. It reads mAlarm, so
	 * it must run after initialize has set it.
	 */
	protected List<String> getAlarmTitles() {
    	List<String> mTitles = new ArrayList<String>();
    	
    	Resources res = getContext().getResources();
    	mTitles.add(res.getString(R.string.T04_time));
    	mTitles.add(res.getString(R.string.T04_source));
    	mTitles.add(res.getString(R.string.T04_repeat));
    	mTitles.add(res.getString(R.string.T04_snooze_time));
    	mTitles.add(res.getString(R.string.T04_reminder));
    	
		if(mAlarm.getSourceType() != AlarmBean.TYPE_DEFAULT_SOUND) {
			mTitles.add(res.getString(R.string.T04_volume));
        }
		return mTitles;
    }

	/*********
	 * Title *
	 *********/
	@Override
	public int getTitleTextId(){
		// Each call also reports an "Alarm Setting" view through GaUtil, not just the first.
		GaUtil.doSendView(getContext(), "Alarm Setting");
		return ALARM_TITLE;
	}
	
	@Override
	public CharSequence getTitleText(){
		return null;
	}
	
	/********
	 * Left *
	 ********/
	@Override
	public int getLeftButtonTextId(){
		return R.string.navigation_bar_back;
	}
	@Override
	public int getLeftButtonVisibility() {
		return VISIBLE;
	}
	
	@Override
	public void onLeftButtonClick(){
		showPreviousView();
	}
	
	/*********
	 * Right *
	 *********/
	@Override
	public int getRightButtonTextId(){
		return R.string.T04_save;
	}
	
	@Override
	public Drawable getRightButtonImage(){
		return null;
	}
	
	@Override
	public int getRightButtonVisibility() {
		return VISIBLE;
	}
	
	@Override
	public void onRightButtonClick(){
		// When showAlertNotWorkOnDemo returns true, nothing is saved and the screen stays open.
		if (mParent.showAlertNotWorkOnDemo()){
			return;
		}
		
		update();
		showPreviousView();
	}
	
	@Override
	public void doOnPause(){
	}
	
	@Override
	public void doOnResume(){
	}

	@Override
	protected void release() {
		// Only the callback registration is undone here, and the progress dialog is dismissed.
		mService.unregisterCallback(mNetCallback);
		mProgress.dismiss();
	}
	
	@Override
	protected void notifyRemoveView() {
		
	}
	
	@Override
    public void storeAppData() {
	}

	/**
	 * Saving always re-enables the alarm and stamps it with the current time in milliseconds
	 * before writing it through AlarmBean.Query.update.
	 */
	private void update() {
		mAlarm.setEnable(true);
		mAlarm.setLastUpdateTime(System.currentTimeMillis());
		AlarmBean.Query.update(getContext(), mAlarm);
	}
}
