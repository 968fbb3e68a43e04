/*
 * Lets the user set up a nap and start it. setup shows a progress indicator, registers
 * mNetCallback and asks the service for the source name, then takes the AlarmBean from the view
 * tag or makes a default one. The rows are filled only when onGetSourceName arrives, and if no
 * start volume is set that reply also triggers a volume request. Each row opens a sub-view with
 * the same AlarmBean. Done adds the stored length to the current time, saves the nap in place of
 * any stored one and opens the countdown. A service error removes the callback and shows a
 * connection error.
 */
package com.zendanor.Cocoon.alarm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.util.command.Volume;
import com.zendanor.Cocoon.widget.RelativeLayoutEx;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;

import java.util.Calendar;

public class Nap extends Alarm.AlarmViewBase implements View.OnClickListener {

	private static final int TITLEBAR_TITLE = R.string.T05_nap;

	/**
	 * The nap being edited; NapCount inherits it, and onClick hands this same object to each
	 * sub-view it opens.
	 */
	protected AlarmBean mAlarm;
	protected LinearLayout mNapSetting;
	protected LinearLayout mNapCountDown;
	
	private Context mContext;
	/**
	 * Null until onGetSourceName delivers it; createViewComponent reads it for the source row,
	 * which is why the rows are built only after that reply.
	 */
	private SourceName mSourceName;

	public Nap(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		mNapSetting = (LinearLayout) findViewById(R.id.nap1);
		mNapCountDown = (LinearLayout) findViewById(R.id.nap2);
		setup();
		LogUtil.OUT();
	}
	
    protected void setup() {
    	mProgress.doShow();
		// The callback is registered before getSourceName is sent so the reply reaches
		// mNetCallback; until then the rows stay empty and the progress indicator stays up.
		mService.registerCallback(mNetCallback);
		mService.registerResitctCmdFilter(mNetCallback);
		mService.getSourceName();
		mNapSetting.setVisibility(View.VISIBLE);
		mNapCountDown.setVisibility(View.GONE);
    	Object tag = getTag();
		// A caller can pass an existing AlarmBean as the view tag; any other tag, or none, starts
		// from the default nap.
		if (tag != null && tag instanceof AlarmBean) {
			mAlarm = (AlarmBean) tag;
		} else {
			createDefaultNap();
		}
    }
    
    protected void createViewComponent() {
    	RelativeLayoutEx time = (RelativeLayoutEx) findViewById(R.id.nap_time);
    	time.setOnClickListener(this);
    	
    	RelativeLayoutEx source = (RelativeLayoutEx) findViewById(R.id.nap_source);
    	source.setOnClickListener(this);
    	
    	RelativeLayoutEx snooze = (RelativeLayoutEx) findViewById(R.id.nap_snooze);
    	snooze.setOnClickListener(this);
    	
    	RelativeLayoutEx reminder = (RelativeLayoutEx) findViewById(R.id.nap_reminder);
    	reminder.setOnClickListener(this);
    	
    	RelativeLayoutEx volume = (RelativeLayoutEx) findViewById(R.id.nap_volume);
    	volume.setOnClickListener(this);
    	
    	/* Row labels */
    	TextViewEx prompt = (TextViewEx) time.findViewById(R.id.text);
    	prompt.setText(R.string.T05_time);
    	prompt = (TextViewEx) source.findViewById(R.id.text);
    	prompt.setText(R.string.T05_source);
    	prompt = (TextViewEx) snooze.findViewById(R.id.text);
    	prompt.setText(R.string.T05_snooze_time);
    	prompt = (TextViewEx) reminder.findViewById(R.id.text);
    	prompt.setText(R.string.T05_reminder);
    	
    	// TYPE_DEFAULT_SOUND hides the volume row. INVISIBLE rather than GONE keeps its space in the
    	// layout.
    	if (mAlarm.getSourceType() != AlarmBean.TYPE_DEFAULT_SOUND) {
    		prompt = (TextViewEx) volume.findViewById(R.id.text);
        	prompt.setText(R.string.T05_volume);
    	} else {
    		volume.setVisibility(View.INVISIBLE);
    	}
    	
    	/* Current option values */
    	Resources resource = this.getResources();
    	TextViewEx timePrompt = (TextViewEx) time.findViewById(R.id.text_option);
    	// getTimeIdx and getSnoozeIdx index straight into these resource arrays, so each must stay
    	// within its array's length or this throws.
    	timePrompt.setText(resource.getStringArray(R.array.T05_times_value)
    			[mAlarm.getTimeIdx()]);
    	TextViewEx pickerPrompt = (TextViewEx) source.findViewById(R.id.text_option);
    	pickerPrompt.setText(mAlarm.getSourceType(mContext, mSourceName));
    	TextViewEx snoozePrompt = (TextViewEx) snooze.findViewById(R.id.text_option);
    	snoozePrompt.setText(resource.getStringArray(R.array.T05_snooze_value)
    			[mAlarm.getSnoozeIdx()]);
    }
    
	@Override
	public int getTitleTextId() {
		GaUtil.doSendView(getContext(), "Nap");
		return TITLEBAR_TITLE;
	}

	@Override
	public int getRightButtonTextId() {
		return R.string.T05_done;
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
		return View.VISIBLE;
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public void onRightButtonClick() {
		
		// In demo mode the parent shows its alert and nothing is saved or opened.
		if (mParent.showAlertNotWorkOnDemo()) {
			return;	
		}
		
		if (mAlarm != null) {
			Calendar calendar = Calendar.getInstance();
			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY); 
			int minute = calendar.get(Calendar.MINUTE);
			// The stored nap length is added to the current minute of the day and wrapped into a
			// clock time: at 23:50 with 15, total is 1430 and nowTime 1445, giving hour
			// (1445/60)%24 = 0 and minute 1445%60 = 5, so 00:05.
			int total = hourOfDay * 60 + minute;
			int timeIdx = mAlarm.getTime();
			int nowTime = total + timeIdx;
			mAlarm.setTime((nowTime / 60) % 24, nowTime % 60);
			mAlarm.setEnable(true);
			mAlarm.setAlarmID(-1);
			mAlarm.setType(AlarmBean.TYPE_NAP);
			mAlarm.setAlarmStatus(AlarmBean.ALARM_STOP);
			// Any stored nap is deleted before this one is saved, so the new nap replaces the old
			// one rather than adding a second.
			AlarmBean.Query.deleteNap(getContext());
			AlarmBean.Query.update(getContext(), mAlarm);		
		}

		// Reached even when mAlarm is null, so the countdown view opens either way.
		showNextView(Alarm.AlarmViews.ALARM_NAP_COUNT);
	}
	
	@Override
	public void onLeftButtonClick() {
		showPreviousView();
	}
	
	public void createDefaultNap() {
		mAlarm = new AlarmBean();
		// The default nap is zero hours and five minutes.
		mAlarm.setTime(0, 5);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.nap_time:
        	showNextView(Alarm.AlarmViews.NAP_TIMES, mAlarm);
        	break;
        case R.id.nap_source:
        	showNextView(Alarm.AlarmViews.ALARM_SOURCE, mAlarm);
        	break;
        case R.id.nap_snooze:
        	showNextView(Alarm.AlarmViews.ALARM_SNOOZE, mAlarm);
        	break;
        case R.id.nap_reminder:
        	showNextView(Alarm.AlarmViews.ALARM_NOTES, mAlarm);
        	break;
        case R.id.nap_volume:
        	showNextView(Alarm.AlarmViews.ALARM_VOLUME, mAlarm);
        	break;
        // cancel_btn is wired up by NapCount's createViewComponent; this removes the stored nap
        // and returns to the setup screen.
        case R.id.cancel_btn:
        	cancelNap();
        	showAsPreviousView(Alarm.AlarmViews.ALARM_NAP);
        	break;
        default:
        	break;
        }
	}
	
	private void cancelNap() {
		if (AlarmBean.Query.getNap(getContext()) != null) {
			AlarmBean.Query.deleteNap(getContext());
		}
	}
	
	@Override public void storeAppData() {}

	@Override public void notifyRemoveView() {}

	@Override public void doOnResume() {}

	@Override public void doOnPause() {}

	@Override
	protected void release() {
		mService.unregisterCallback(mNetCallback);
		mProgress.dismiss();
	}

	@Override
	public Drawable getRightButtonImage() {
		return null;
	}

	/**
	 * Service replies are posted to mHandler, so view changes and writes to mAlarm happen on the
	 * handler's thread rather than the caller's.
	 */
	private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub() {
		
        @Override
        public void onGetSourceName (final SourceName value)
        throws RemoteException {
        	super.onGetSourceName(value);
        	mHandler.post(new Runnable() {
				public void run() {
		        	mSourceName = value;
		        	mProgress.hide();
		        	createViewComponent();
		        	// A start volume of -1 means none is set yet, so the current volume status is
		        	// requested and onGetMVStatus fills it in.
		        	if (mAlarm.getStartVolume() == -1) {
		        		mService.getMVStatus();
		        	}
				}
			});
        }
        
        @Override
        public void onGetMVStatus(final Volume value)
        throws RemoteException {
        	super.onGetMVStatus(value);
        	mHandler.post(new Runnable() {
				@Override
				public void run() {
					mAlarm.setStartVolume(value.getVolumeNum());
				}
			});
        }

        @Override
        public void onError() throws RemoteException {
        	super.onError();
        	mHandler.post(new Runnable() {
				public void run() {
					mProgress.hide();
					release();
					/* Show connection error message */
					mParent.showConnectionError();
				}
        	});
        }

    };
}
