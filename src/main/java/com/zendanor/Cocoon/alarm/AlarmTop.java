/*
 * Lists the saved alarms and leads to adding or editing them. initialize shows a progress
 * indicator, registers two service callbacks and asks the service for the source name; the list is
 * built only when onGetSourceName answers. At that point the alarms are queried from AlarmBean and
 * either the empty-state text or the list with an Edit button is shown. Adding is capped at
 * ALARM_COUNT_MAX alarms; below that, a new enabled alarm at the current time goes to the setting
 * screen. A switch-state change reported by the service reruns initialize, and an error
 * unregisters both callbacks and shows the connection error.
 */
package com.zendanor.Cocoon.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.adapter.AlarmAdapter;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.skindb.IconState;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.widget.ButtonEx;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceFunctionCallback;
import com.zendanor.CocoonLib.IServiceFunctionCallbackStub;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;

import java.util.Calendar;
import java.util.List;

public class AlarmTop extends Alarm.AlarmViewBase implements View.OnClickListener {

	private static final int TITLEBAR_TITLE = R.string.T02_alarm;

	/**
	 * onRightButtonClick refuses a new alarm once the list holds this many or more, showing the
	 * P08 message instead.
	 */
	private static final int ALARM_COUNT_MAX 			= 10;

    private ListView mAlarmView;
	private AlarmAdapter mAdapter;
	/**
	 * Null until onGetSourceName has run; while it is null the add button does nothing.
	 */
	private List<AlarmBean> mCurrentAlarms;

	private ButtonEx mBtnEdit;
    private TextViewEx mTxtNoAlarms;
	/**
	 * Any alarm being switched on or off reruns initialize on mHandler, which shows the progress
	 * again, registers the callbacks and requests the source name, so the whole list is rebuilt
	 * from storage.
	 */
	private IServiceFunctionCallback mAppCallback = new IServiceFunctionCallbackStub() {
		@Override
		public void onAlarmSwitchStateChange(int alarmId, boolean isOn) throws RemoteException {
            mHandler.post(new Runnable() {
				@Override
				public void run() {
					initialize();
				}
			});
		}
	};

	private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub() {
		@Override
		public void onError() throws RemoteException {
			super.onError();
			// Posted to mHandler so the view changes run on its thread instead of the callback's.
			// release then unregisters both callbacks, so no further answers reach this view.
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
		public void onGetSourceName(final SourceName source) throws RemoteException {
			super.onGetSourceName(source);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The alarms come from the local AlarmBean query, and a null result is treated
					// as empty. The source name from the service only goes into the new
					// AlarmAdapter.
					mCurrentAlarms = AlarmBean.Query.getAlarm(getContext());

					mBtnEdit = (ButtonEx) findViewById(R.id.edit_btn);
					mTxtNoAlarms = (TextViewEx) findViewById(R.id.no_alarm);
					mAlarmView = (ListView) findViewById(R.id.alarm_listview);

					if(mCurrentAlarms == null || mCurrentAlarms.size() == 0) {
                        mBtnEdit.setVisibility(View.GONE);
                        mTxtNoAlarms.setVisibility(View.VISIBLE);
                        mAlarmView.setVisibility(View.GONE);
						mTxtNoAlarms.setText(R.string.T02_no_alarms);
                        FontUtil.setTypefaceRoman(mTxtNoAlarms);
					} else {
                        mBtnEdit.setVisibility(View.VISIBLE);
                        mTxtNoAlarms.setVisibility(View.GONE);
                        mAlarmView.setVisibility(View.VISIBLE);
                        mBtnEdit.setText(R.string.T02_edit);
						FontUtil.setTypefaceBd(mBtnEdit);
						mBtnEdit.setOnClickListener(AlarmTop.this);

                        mAdapter = new AlarmAdapter(getContext(), mCurrentAlarms, source);
                        // 0x00000000 is a fully transparent cache color hint.
                        mAlarmView.setCacheColorHint(0x00000000);
                        mAlarmView.setAlwaysDrawnWithCacheEnabled(true);
                        mAlarmView.setAdapter(mAdapter);
					}
					mProgress.hide();

				}
			});
		}
	};

	public AlarmTop(Context context) {
		super(context);
	}

	public AlarmTop(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();

		// The progress stays visible until onGetSourceName or onError hides it.
		mProgress.doShow();

		mService.registerCallback(mAppCallback);
		mService.registerCallback(mNetCallback);
		mService.registerResitctCmdFilter(mNetCallback);
		mService.getSourceName();

		mBtnEdit = (ButtonEx) findViewById(R.id.edit_btn);
		// It is hidden until the alarm list arrives, because onGetSourceName shows it only when at
		// least one alarm exists.
		mBtnEdit.setVisibility(View.GONE);

		LogUtil.OUT();
	}

	@Override
	protected void release() {
		// Drops both callbacks and the progress dialog. Clearing mAdapter makes doOnResume skip
		// its update until a new list is built.
		mService.unregisterCallback(mAppCallback);
		mService.unregisterCallback(mNetCallback);

		mProgress.dismiss();
		mAdapter = null;
	}

	@Override
	public void storeAppData() {}

	@Override
	public Drawable getRightButtonImage() {
		return IconState.getIconPlus(getContext());
	}

	@Override
	public int getRightButtonTextId() {
		return 0;
	}

	@Override
	public int getTitleTextId() {
	    GaUtil.doSendView(getContext(), "Alarm");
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
	public void doOnResume() {
		// Only a list built by onGetSourceName is refreshed; before that, or after release, there
		// is nothing to update.
		if(this.mAdapter != null) {
			mAdapter.updateAlarm();
		}
	}

	@Override
	public int getRightButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public int getLeftButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		// Only the Edit button registers this view as its click listener, so any click here opens
		// the edit screen.
		LogUtil.IN();
		showNextView(Alarm.AlarmViews.ALARM_EDIT);
		LogUtil.OUT();
	}

	@Override
	public void onLeftButtonClick() {
		showPreviousView();
	}

	@Override
	public void onRightButtonClick() {
		LogUtil.IN();
		
		if(mCurrentAlarms != null) {
			if(mCurrentAlarms.size() >= ALARM_COUNT_MAX) {
				CommonAlertDialog dialog = new CommonAlertDialog(mParent,R.string.P08_message,R.string.P08_ok);
				mParent.showDialog(dialog);
			} else {
				// The new alarm starts enabled at the current hour and minute, e.g. 14:05, and is
				// passed to the setting screen without being stored here.
				AlarmBean alarm = new AlarmBean();
				alarm.setEnable(true);
				Calendar current = Calendar.getInstance();
				alarm.setTime(current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE));
				showNextView(Alarm.AlarmViews.ALARM_SETTING, alarm);
			}
		}
		LogUtil.OUT();
	}

	@Override
	public void notifyRemoveView() {}

	protected void showAlarmSetting(){
	}
}
