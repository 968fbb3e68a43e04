/*
 * Builds the clock settings screen, where the user picks automatic or manual time and saves that
 * choice to the device through mService. initialize registers mCallback and then either uses a
 * Clock passed in as the view tag or asks the service for one. In the second case onGetClockStatus
 * stores the Clock and builds the rows on the handler thread. The switch shows or hides the manual
 * row, and the manual row opens the manual screen with the same Clock. Back sends the Clock with
 * setClock, and the screen is left only when onSuccess arrives.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.Clock;
import com.zendanor.Cocoon.widget.SwitchButton;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;

import java.util.Date;
import java.util.TimeZone;

public class ClockAdjust extends Setting.SetttingViewBase implements SwitchButton.OnStatusChangedListener {
    private static final int TITLEBAR_TITLE = R.string.S13_set_time;
    private View mSetTime;
    private View mAuto;
    private View mManual;
    private ClockAdjust mThis = this;
    /**
     * Shared by every handler here and null until a tag or onGetClockStatus supplies it, so the
     * rows must not be built before it is set.
     */
    protected Clock mClock;
    private SwitchButton mAutoSwitchBtn;
    private LayoutInflater mInflater;

    /**
     * Stored as a switch's tag so onStatusChanged can tell which switch fired; switches without
     * such a tag are ignored.
     */
    enum SwitchBtnType{
        Auto,
        Summer        
    };

    private ClockEventListener mListener = new ClockEventListener();
    
	public ClockAdjust(Context context) {
		super(context);
	}

	public ClockAdjust(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();
        mInflater = LayoutInflater.from(getContext());

        mService.registerCallback(mCallback);
        mService.registerResitctCmdFilter(mCallback);
		
        // A non-null tag means a Clock is already at hand, so the rows are built at once without a
        // service request.
        mClock = (Clock)this.getTag();
        if(null == mClock){
            // The progress dialog stays up until onGetClockStatus or onError hides it.
            mProgress.doShow();
            mService.getClockStatus();
        }else{
            createViewComponent();
        }
		LogUtil.OUT();
	}

    @Override
    public void onStatusChanged(SwitchButton view) {
        LogUtil.IN();
        Object type = view.getTag();

        if(type instanceof SwitchBtnType){
            SwitchBtnType sType = (SwitchBtnType)type;
    
            if(SwitchBtnType.Auto == sType){
                switchAutoManual(view.isSwitchButtonON());
            }
            else if(SwitchBtnType.Summer == sType){
                mClock.setSummer(view.isSwitchButtonON());
            }
        }

        LogUtil.OUT();
        
    }
    
    /**
     * Must run after createViewComponent has made mManual. In manual mode it fills the row with
     * the clock's time, formatted with the 12-hour labels, and makes the arrow open the manual
     * screen as well. The mode is written to mClock either way, so it goes out with the next save.
     */
    protected void switchAutoManual(boolean isAuto){
        if(isAuto){
            mManual.setVisibility(View.GONE);
        }else{
            mManual.setVisibility(View.VISIBLE);
            String[] mStRepeat12h = getContext().getResources().getStringArray(R.array.S14_picker_12h);
            String picker = AlarmBean.getTimeStr(mClock.getClockHour(), mClock.getClockMin(), mStRepeat12h);
            ((TextView)mManual.findViewById(R.id.text_option)).setText(picker);
            ((ImageView)mManual.findViewById(R.id.btn_next)).setOnClickListener(mListener);
        }
        mClock.setMode(isAuto);
    }
    

    private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
		
		@Override
		public void onSuccess(final String msg) throws RemoteException {
			super.onSuccess(msg);
			
			// The one-second delay keeps the dialog up briefly after a save; the isShowing check
			// means the screen is left only while a save started by onLeftButtonClick is still
			// pending.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(!mProgress.isShowing()) return ;
					mProgress.hide();
					showPreviousView();
				}
			}, 1000L);
		}
		
		@Override
		public void onGetClockStatus(final Clock clock) throws RemoteException {
			super.onGetClockStatus(clock);
			// Assigned before the post, so createViewComponent on the handler thread sees the new
			// Clock.
			mClock = clock;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mProgress.hide();
					createViewComponent();
				}
			});
		}
		
		@Override
		public void onError() throws RemoteException {
			super.onError();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Acts only if a request was pending; release unregisters mCallback, so later
					// service replies no longer reach this screen.
					if(!mProgress.isShowing()) return ;
					mProgress.hide();
					release();
					mActivity.showConnectionError();
				}
			});
		}
	};
    
	/**
	 * Adds the rows in order: title text, automatic switch, manual row. The switch is set to match
	 * the clock before switchAutoManual decides whether the manual row is shown.
	 */
	private void createViewComponent() {
		mSetTime = createTextViewArea(R.string.S13_set_clock_time);

		mAuto = createAutoTimeView(R.string.S13_auto);
        mAutoSwitchBtn = (SwitchButton)mAuto.findViewById(R.id.btn_switch);
        mAutoSwitchBtn.setTag(SwitchBtnType.Auto);
        mAutoSwitchBtn.setOnStatusChangedListener(mThis);
        if(mClock.isAuto()){
            mAutoSwitchBtn.turnSwitchButtonON();
        }else{
            mAutoSwitchBtn.turnSwitchButtonOFF();
        }
		mManual = createManualTimeView(R.string.S13_manual,
				Setting.SetttingViews.VIEW_CLOCKADJUSTMANUAL);
		switchAutoManual(mClock.isAuto());
    }

	private View createTextViewArea(int titleId) {

		LogUtil.IN("Begin CreateTextView");

		View view = mInflater.inflate(R.layout.clock_adjust_set_time, this,
				false);

		TextView txt = (TextView) view.findViewById(R.id.set_text_time);

		txt.setText(titleId);
        FontUtil.setTypefaceRoman(txt);

		addView(view);

		LogUtil.OUT();

		return txt;
	}

	private View createAutoTimeView(int titleId) {

		LogUtil.IN("Begin CreateTextView");

		View view = mInflater.inflate(R.layout.setup_item_text_switch, this,
				false);
        
		TextView txt = (TextView) view
				.findViewById(R.id.item_text);

		txt.setText(titleId);

		addView(view);

		LogUtil.OUT();

		return view;
	}

	private View createManualTimeView(int titleId, Setting.SetttingViews tag) {

		LogUtil.IN();

		View view = mInflater.inflate(R.layout.setup_item_text_arrow, this,
				false);

		((TextView) view.findViewById(R.id.text)).setText(titleId);

        // go manual clock adjust
        view.setOnClickListener(mListener);

		addView(view);

		LogUtil.OUT();

		return view;
	}

	@Override
	public int getTitleTextId() {
		return TITLEBAR_TITLE;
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
		// Ignored while a request is outstanding, so repeated taps send one setClock at a time.
		if (mProgress.isShowing())
			return;
        mProgress.doShow();
        // In automatic mode the daylight-saving flag comes from the phone's default time zone at
        // this moment (true in summer in a zone that observes it), and the manual time is cleared,
        // so only zone and DST state are sent.
        if(mClock.isAuto()){
            mClock.setSummer(TimeZone.getDefault().inDaylightTime(new Date()));
            mClock.setTimeZone(mClock.getTimeZoneValue());
            mClock.setClockManual(null);
        }
        mService.setClock(mClock);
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
	public void doOnPause() {
	}

	@Override
	public void doOnResume() {
	}
	
	/**
	 * Shared by the manual row and its arrow button; opens the manual screen with the same mClock,
	 * and does nothing while a request is pending.
	 */
	class ClockEventListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mProgress.isShowing())
				return;
			showNextView(Setting.SetttingViews.VIEW_CLOCKADJUSTMANUAL, mClock);
		}
	}

}
