/*
 * A sleep-timer screen that polls a service for the minutes left and shows either a wheel picker
 * with a start button, or the remaining time with a cancel button. initialize and doOnResume
 * register mCallback and start polling, and doOnPause and release undo that. Service reports are
 * posted to mHandler and stored in mMinTime, and they either rebuild the views through
 * createViewComponent or refresh the text. The picker also writes mMinTime, which startSleepTimer
 * sends to the service. createViewComponent looks up every child view, so it must run before any
 * handler that touches them.
 */
package com.zendanor.Cocoon.alarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zendanor.Cocoon.Alarm;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.ButtonEx;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.Cocoon.widget.WheelPicker;
import com.zendanor.Cocoon.widget.WheelView;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.constant.SleepTimes;
import com.zendanor.CocoonLib.dsdtimer.PollingType;

public class SleepTimer extends Alarm.AlarmViewBase implements WheelPicker.OnChangedListener,
        WheelView.OnUpdateListener {

    private static final int TITLEBAR_TITLE = R.string.T01_sleep_timer;

    private TextViewEx mMinTitleTextView;
    private TextViewEx mMinTextView;
    private ButtonEx mCancelBtn;
    private WheelPicker mMinView;
    private WheelView mView;
    private Button mStartBtn;
    /**
     * Minutes as text. It is null until the first report or picker change, and "0" means no timer
     * is running, which createViewComponent treats as the cue to show the picker.
     */
    public String mMinTime;
    private Context mContext;

    enum Status {
        NowLoading,
        Complete
    }

    /**
     * Starts as NowLoading so the first report after loading builds the views. createViewComponent
     * switches it to Complete.
     */
    private Status mStatus = Status.NowLoading;

    /**
     * Service callbacks arrive off the UI path, so each one that touches views posts a Runnable to
     * mHandler first.
     */
    private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

        // Hides the progress dialog, stops polling and unregisters through release, then asks the
        // parent to show a connection error. Later reports are not delivered because the callback
        // is gone.
        public void onError() throws RemoteException {
            super.onError();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgress.hide();
                    SleepTimer.this.release();
                    mParent.showConnectionError();
                }
            });
        }

        @Override
        public void onSuccess(String res) throws RemoteException {
            super.onSuccess(res);
            return;
        }

        // Example: with the screen built and the picker hidden, a report of 30 sets mMinTime to
        // "30" and shows "30" followed by the minutes label, with the cancel button.
        public void onRemainSleepTime(final int remainTime) throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // While the picker is shown, a report of zero keeps the chosen minutes.
                    if (remainTime == 0 && mStatus == Status.Complete
                            && mMinView.getVisibility() == View.VISIBLE) {
                        mProgress.hide();
                        return;
                    }
                    setRemainTimeOfSleepTimer(remainTime);
                    // The first report after loading, and any other report of zero, rebuild the
                    // whole screen. Zero leaves mMinTime at "0", so the rebuild shows the picker
                    // again.
                    // Later non-zero reports only refresh the remaining-minutes text.
                    if (remainTime == 0 || mStatus == Status.NowLoading) {
                        mProgress.hide();
                        createViewComponent();
                    } else if (mStatus == Status.Complete) {
                        mProgress.hide();
                        mMinTextView.setText(remainTime
                                + " "
                                + SleepTimer.this.getResources().getString(
                                        R.string.T01_minutes));
                        mMinTextView.invalidate();
                        updateRemainTimeScreen();
                    }
                }
            });

        };

    };

    public SleepTimer(Context context, AttributeSet attrs) {
        super( context, attrs);
        mContext = context;
    }

    @Override
    public void initialize() {
        LogUtil.IN();

        mProgress.doShow();
        // The callback is registered before polling is requested, so it is already in place when
        // the first report arrives.
        mService.registerCallback(mCallback);
        mService.registerResitctCmdFilter(mCallback);
        mService.requestStartPolling(PollingType.T01);

        LogUtil.OUT();
    }

    @Override
    public void doOnResume() {
        // Unlike initialize, resuming does not show the progress dialog.
        mService.registerCallback(mCallback);
        mService.registerResitctCmdFilter(mCallback);
        mService.requestStartPolling(PollingType.T01);
    }

    @Override
    public void doOnPause() {
        mService.requestStopPolling();
        mService.unregisterCallback(mCallback);

        mProgress.dismiss();
    }

    protected void createViewComponent() {
        mStatus = Status.Complete;

        mMinTitleTextView = (TextViewEx) this.findViewById(R.id.min_left_time);

        // The context must be an Activity, or this cast throws.
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        int display_width = display.getWidth();
        int display_height = display.getHeight();
        // The wheels take 10/16 of the display width and 17/48 of its height. For example,
        // 1080x1920 gives 675x680. The same params object is applied to both mView and mMinView.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                display_width * 10 / 16, display_height * 17 / 48);
        mView = (WheelView) this.findViewById(R.id.sleep_time_id);
        mView.setLayoutParams(params);
        // The update listener is set before mMinView is assigned below, which is why onInvalidate
        // checks it for null.
        mView.setOnUpdateListener(this);

        mCancelBtn = (ButtonEx) this.findViewById(R.id.set_sleep_btn_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelSleepTimer();
            }
        });

        mMinTextView = (TextViewEx) this.findViewById(R.id.left_time);

        mMinView = (WheelPicker) this.findViewById(R.id.wheel_picker);
        mMinView.setLayoutParams(params);

        mStartBtn = (Button) this.findViewById(R.id.set_sleep_btn);
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startSleepTimer();
            }
        });

        // set all components invisible
        mMinView.setVisibility(View.GONE);
        mStartBtn.setVisibility(View.GONE);
        mCancelBtn.setVisibility(View.GONE);
        mMinTextView.setVisibility(View.GONE);
        mMinTitleTextView.setVisibility(View.GONE);

        // Null or "0" means no timer is running, so the picker and start button are shown. Any
        // other value shows the remaining-time readout.
        if (mMinTime == null || mMinTime.equals("0")) {
            // setup init screen
            mCancelBtn.setVisibility(View.GONE);
            mMinTextView.setVisibility(View.GONE);
            mMinTitleTextView.setVisibility(View.GONE);
            mMinView.setVisibility(View.VISIBLE);
            mStartBtn.setVisibility(View.VISIBLE);
            mMinView.setOnChangedListener(this);

            FontUtil.setTypefaceTtf(mStartBtn);
            FontUtil.setTypefaceTtf(mCancelBtn);
        } else {
            initRemainTimeScreen();

        }
        this.setVisibility(View.VISIBLE);
    }

    /**
     * The isShowing guard drops taps while a request is pending. In demo mode the parent shows an
     * alert and nothing is sent.
     */
    private void startSleepTimer() {
        if (!mProgress.isShowing()) {
            if (mParent.showAlertNotWorkOnDemo()) {
                return;
            }
            mSoundEffect.setSoundEffect();
            mProgress.doShow();
            // The picker's minute text is converted to the service's format by SleepTimes before
            // it is sent.
            mService.setSleepTimer(convertTime(mMinTime));
        }
    }

    /**
     * Sends the off value. The next report of zero then rebuilds the screen with the picker.
     */
    private void cancelSleepTimer() {
        if (!mProgress.isShowing()) {
            mProgress.doShow();
            mService.setSleepTimer(SleepTimes.Time_OFF.getString());
        }
    }

    /**
     * Each call also sends an analytics screen view named "Sleep Timer".
     */
    public int getTitleTextId() {
        GaUtil.doSendView(getContext(), "Sleep Timer");
        return TITLEBAR_TITLE;
    }

    public CharSequence getTitleText() {
        return null;
    }

    public int getLeftButtonTextId() {
        return R.string.navigation_bar_back;
    }

    public void onLeftButtonClick() {
        LogUtil.IN();
        showPreviousView();
        LogUtil.OUT();
    }

    public void notifyRemoveView() {
    }

    /**
     * Called from onError before the connection error is shown. It leaves the view in place but
     * stops all further reports.
     */
    @Override
    protected void release() {
        mService.requestStopPolling();
        mService.unregisterCallback(mCallback);
        mProgress.dismiss();
    }

    public int getLeftButtonVisibility() {
        return View.VISIBLE;
    }

    public Drawable getRightButtonImage() {
        return null;
    }

    public int getRightButtonTextId() {
        return 0;
    }

    @Override
    public void storeAppData() {
    }

    public int getRightButtonVisibility() {
        return View.INVISIBLE;
    }

    public void onRightButtonClick() {
    }

    /**
     * Stores the reported minutes as text, so zero becomes "0", which createViewComponent reads as
     * no timer running.
     */
    private void setRemainTimeOfSleepTimer(int time) {

        mMinTime = Integer.toString(time);
    }

    /**
     * Full setup of the remaining-time readout: fonts, text and visibility. It is used when the
     * screen is rebuilt.
     */
    private void initRemainTimeScreen() {
        LogUtil.IN();

        mMinTitleTextView.setVisibility(View.VISIBLE);
        FontUtil.setTypefaceRoman(mMinTitleTextView);
        mMinTextView.setVisibility(View.VISIBLE);
        mMinTextView.setText(mMinTime + " " + this.getResources().getString(R.string.T01_minutes));
        FontUtil.setTypefaceBd(mMinTextView);

        LogUtil.d(" get from SLEEP TIMER1's min: " + mMinTextView.getText());

        mCancelBtn.setVisibility(View.VISIBLE);
        FontUtil.setTypefaceTtf(mCancelBtn);
        mMinView.setVisibility(View.GONE);
        mStartBtn.setVisibility(View.GONE);

        LogUtil.OUT();
    }

    /**
     * Only toggles visibility. The caller sets the minutes text and fonts are not reapplied, so it
     * relies on the views already being set up by createViewComponent.
     */
    private void updateRemainTimeScreen() {
        mMinTitleTextView.setVisibility(View.VISIBLE);
        mMinTextView.setVisibility(View.VISIBLE);
        mCancelBtn.setVisibility(View.VISIBLE);
        mMinView.setVisibility(View.GONE);
        mStartBtn.setVisibility(View.GONE);
    }

    private String convertTime(String minutes) {
        return SleepTimes.convertTime(minutes);
    }

    @Override
    public void onChanged(CharSequence[] oldVals, CharSequence[] newVals) {
        LogUtil.IN();
        mMinTime = newVals[0].toString();
        mView.setCurrentValue(mMinTime);
        LogUtil.OUT();
    }

    @Override
    public void onInvalidate() {
        if (mMinView != null) {
            mMinView.invalidate();
        }
    }
}
