/*
 * Shows the ringing-alarm screen over the lock screen and lets the user snooze or stop the alarm
 * passed in the launching intent. onCreate wakes the screen, sets the lock-screen window flags and
 * disables the keyguard. doStart runs after the service binding completes and again on each
 * resume; it builds the views and asks the service for the friendly name shown in the title bar.
 * Snooze and stop both finish the activity, save the changed AlarmBean through AlarmBean.Query and
 * then start DSDAlarmController with the bean, while a broadcast with action EXTRA_ALARM_STOP
 * stops a playing alarm from outside.
 */
package com.zendanor.Cocoon;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.ActivityEx;
import com.zendanor.Cocoon.widget.ButtonEx;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.DSDAlarmController;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.WaitCommand;

import java.io.Serializable;
import java.util.Calendar;
import java.util.EnumSet;

public class WakeupTimeActivity extends ActivityEx implements View.OnClickListener {

    public static final String EXTRA_ALARM = "EXTRA_ALARM";
    public static final String EXTRA_ALARM_STOP = "EXTRA_ALARM_STOP";
    /**
     * Key of a boolean extra that onCreate reads to set mNeedAppBoot.
     */
    public static final String EXTRA_APP_RUNNIGN = "EXTRA_APP_RUNNIGN";

    /**
     * English labels at first; createViewComponent replaces them with the R.array.S14_picker_12h
     * resource before updateTimeString formats any snooze time with them.
     */
    private String[] AMPM = new String[]{"AM","PM"};

	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onStop(){
		super.onStop();
	}
    /**
     * Alarm being rung, read from EXTRA_ALARM in onCreate; snooze and stop change and save this
     * same object.
     */
    private AlarmBean mCurrent;

    /**
     *  受信済みコマンド
     */
    private EnumSet<WaitCommand> mCompleate = EnumSet.noneOf(WaitCommand.class);

    /**
     *  コントロールチェックコマンド有効設定
     */
    private EnumSet<WaitCommand> mSuccess = EnumSet.of(WaitCommand.GetFriendlyName);
    
    /**
     * Disabled in onCreate and re-enabled in onDestroy, so the two calls pair over the activity's
     * life.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;
    
    /**
     * Set from AlarmBean.isEnabled12HourFormat in createViewComponent; it decides which of the two
     * time views is visible.
     */
    private Boolean mIs12Hour;
    
    /**
     * Title bar text; it is reset to empty on each doStart and filled in when the service answers
     * onGetFriendlyName.
     */
    private String mFriendlyName;
    
    /**
     * When true, doFinish starts the Boot activity before finishing.
     */
    private boolean mNeedAppBoot = false;
    
    private ButtonEx mSnoozeBtn;
    private ButtonEx mStopBtn;
    private TextViewEx mAlarmTime;
    private TextViewEx mAlarmTimeB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alarm_wake_up_time);

        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is acquired, and ON_AFTER_RELEASE
        // keeps it on a little after the release at the end of onCreate.
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE, "WakeupTimeActivity");
        lock.acquire();

        Window window = getWindow();
        // These flags show the window over the lock screen, dismiss a non-secure keyguard and keep
        // the screen on while this window is visible; onDestroy clears the same four flags.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            mCurrent = (AlarmBean)bundle.getSerializable(EXTRA_ALARM);
            // The default true means a missing extra gives mNeedAppBoot false, so Boot is started
            // only when the sender passes false explicitly.
            mNeedAppBoot = !(bundle.getBoolean(EXTRA_APP_RUNNIGN, true));
        }else{
            doFinish();
        }

        KeyguardManager mKeyguardManager =
            (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        // The keyguard is also disabled through a KeyguardLock; the lock is kept in mKeyguardLock
        // so onDestroy can re-enable it.
        mKeyguardLock = mKeyguardManager.newKeyguardLock("WakeupTimeActivity");
        mKeyguardLock.disableKeyguard();

        // The wake lock is held only for the rest of onCreate; after release, FLAG_KEEP_SCREEN_ON
        // keeps the screen on.
        lock.release();
	}

	/**
	 * doStart is called both here and from doOnResume; its isBootCompleted check decides whether
	 * either call does any work.
	 */
	@Override
	public void onBindCompleted() {
        super.onBindCompleted();
        doStart();
	}
	@Override
	protected void doOnResume() {
        doStart();
	}

    /**
     * Registers the stop receiver and the service callbacks, rebuilds the views, then asks the
     * service for the friendly name, which arrives later in mNetCallback.onGetFriendlyName.
     * doOnPause undoes the receiver and callback registration.
     */
    public void doStart() {
        if(isBootCompleted()){
            registerReceiver(mStopReceiver, new IntentFilter(EXTRA_ALARM_STOP));
            // Cleared so createViewComponent shows an empty title until the service answers.
            mFriendlyName = "";
            createViewComponent();
            mService.registerCallback(mNetCallback);
            mService.registerResitctCmdFilter(mNetCallback);
            mService.getFriendlyName();
        }
    }

    @Override
    protected void doOnPause() {
        // Uses the same isBootCompleted check as doStart, which made the matching registrations.
        if(isBootCompleted()){
            mService.unregisterCallback(mNetCallback);
            unregisterReceiver(mStopReceiver);
        }
    }

    @Override
	public void onDestroy() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Pairs with disableKeyguard in onCreate.
        mKeyguardLock.reenableKeyguard();
        super.onDestroy();
	}

	/**
	 * super.onKeyDown is never called and every key returns false, so the Activity's default key
	 * handling, such as the back key closing the screen, does not start here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            return false;
        }
        if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){

        }
        return false;
	}

	/**
	 * Binds the views to mCurrent each time doStart runs, so a resume redraws the title, buttons,
	 * time and note.
	 */
	protected void createViewComponent(){
        LogUtil.IN();
        TextViewEx lText = (TextViewEx) findViewById(R.id.wakeup_titlebar_title);
        lText.setText(mFriendlyName);
        FontUtil.setTypefaceTtf(lText);

        mSnoozeBtn = (ButtonEx) findViewById(R.id.alarm_snooze);
        // INVISIBLE hides the snooze button but keeps its layout space; onClick checks the same
        // snooze time again.
        if(mCurrent.getSnoozeTime() > 0){
            mSnoozeBtn.setVisibility(View.VISIBLE);
        }else{
            mSnoozeBtn.setVisibility(View.INVISIBLE);
        }
        mSnoozeBtn.setOnClickListener(this);
        FontUtil.setTypefaceTtf(mSnoozeBtn);

        mStopBtn = (ButtonEx)findViewById(R.id.alarm_stop);
        mStopBtn.setOnClickListener(this);
        FontUtil.setTypefaceTtf(mStopBtn);

        mAlarmTime = (TextViewEx) findViewById(R.id.alarm_time);
        FontUtil.setTypefaceBd(mAlarmTime);

        mAlarmTimeB = (TextViewEx) findViewById(R.id.alarm_time_big);
        FontUtil.setTypefaceBd(mAlarmTimeB);

        // Loads the localized AM/PM labels before updateTimeString needs them for a snooze time.
        AMPM = getApplicationContext()
                .getResources()
                .getStringArray(R.array.S14_picker_12h);
        mIs12Hour = AlarmBean.isEnabled12HourFormat();
        updateTimeString();

        TextViewEx notes = (TextViewEx) findViewById(R.id.notes_time);
        notes.setText(mCurrent.getNote());
        FontUtil.setTypefaceRoman(notes);

        GaUtil.doSendView(this, "Wake up Time");
        LogUtil.OUT();
	}

    /**
     * Lets another component stop this alarm with an EXTRA_ALARM_STOP broadcast; it acts only
     * while mCurrent is playing, and it also starts DSDAlarmController without an extra after
     * doAlarmStop has sent one with the bean.
     */
    private final BroadcastReceiver mStopReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("do onReceive(" + context + ", " + intent +")");
            if(EXTRA_ALARM_STOP.equalsIgnoreCase( intent.getAction() )){
                if((mCurrent != null) && mCurrent.isPlay()){
                    doAlarmStop();
                    startService(new Intent(getApplicationContext(), DSDAlarmController.class));
                }
            }
        }
    };

    /**
     * Shows the alarm's own time, or the snooze time when getLastSnoozeMin is above zero; for
     * example 1390 splits into hour 1390 / 60 = 23 and minute 1390 % 60 = 10.
     */
    private void updateTimeString(){
        String lt = mCurrent.getTimeStr(this);
        if(mCurrent.getLastSnoozeMin() > 0){
            int hour = mCurrent.getLastSnoozeMin() / 60;
            int min = mCurrent.getLastSnoozeMin() % 60;
            lt = AlarmBean.getTimeStr(hour, min, AMPM);
        }
        // Both views get the same text. The 12-hour format shows mAlarmTime and the 24-hour format
        // shows mAlarmTimeB, and INVISIBLE keeps the hidden view's space.
        if(mIs12Hour){
            mAlarmTime.setText(lt);
            mAlarmTime.setVisibility(View.VISIBLE);
            mAlarmTimeB.setText(lt);
            mAlarmTimeB.setVisibility(View.INVISIBLE);
        }else{
            mAlarmTime.setText(lt);
            mAlarmTime.setVisibility(View.INVISIBLE);
            mAlarmTimeB.setText(lt);
            mAlarmTimeB.setVisibility(View.VISIBLE);
        }
    }

/* ***********************************************************************
 * View.OnClickListener
 * *********************************************************************** */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
        case R.id.alarm_snooze:
            // If the snooze time is not above zero, the snooze button stops the alarm instead,
            // which matches its hidden state from createViewComponent.
            if(mCurrent.getSnoozeTime() > 0){
                doAlarmSnooze();
            }else{
                doAlarmStop();
            }
            break;
        case R.id.alarm_stop:
            doAlarmStop();
            break;
        default:
            break;
        }
    }

    /**
     * finish() does not return early, so the rest still runs. ALARM_STOP is set, and an alarm with
     * repeat WEEK_NONE is disabled. The bean is saved before the controller is told about it.
     */
    private void doAlarmStop(){
        doFinish();
        mCurrent.setLastSnoozeMin(0);
        mCurrent.setAlarmStatus(AlarmBean.ALARM_STOP);
        if(mCurrent.getRepeat() == AlarmBean.WEEK_NONE){
            mCurrent.setEnable(false);
        }
        AlarmBean.Query.update(this, mCurrent);
        doAlarmNotify();
    }

    /**
     * Stores the snooze time as minutes from midnight. For example, 07:00 with a 5-minute snooze
     * stores 425, and ALARM_SNOOZE_WAIT is set.
     */
    private void doAlarmSnooze(){
        doFinish();
        Calendar cal = Calendar.getInstance();
        int min = (cal.get(Calendar.HOUR_OF_DAY) * 60);
        min += cal.get(Calendar.MINUTE);
        // The modulo wraps past midnight: 23:58 plus a 5-minute snooze is 1443, and 1443 % 1440 =
        // 3, which is 00:03.
        mCurrent.setLastSnoozeMin((min + mCurrent.getSnoozeTime()) % (24 * 60));
        mCurrent.setAlarmStatus(AlarmBean.ALARM_SNOOZE_WAIT);
        AlarmBean.Query.update(this, mCurrent);
        doAlarmNotify();
    }

    /**
     * Starts Boot first when mNeedAppBoot is set, then finishes; callers go on running after this
     * returns.
     */
    private void doFinish() {
        if(mNeedAppBoot){
            Intent intent = new Intent(this, Boot.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Hands the bean to DSDAlarmController as a Serializable extra under EXTRA_ALARM; both callers
     * save it with AlarmBean.Query just before.
     */
    private void doAlarmNotify(){
        Intent intent;
        intent = new Intent(this, DSDAlarmController.class);
        intent.putExtra(EXTRA_ALARM, (Serializable)mCurrent);
        startService(intent);
    }

    /**
     * Each callback posts its work to mHandler, so mCompleate, mFriendlyName and the title view
     * are changed on the handler's thread rather than the calling one.
     */
    private IServiceNetworkCallback mNetCallback = new IServiceNetworkCallbackStub() {
        @Override
        public void onError() throws RemoteException {
            super.onError();
            // Posted at the front of the queue so the Error flag is set before any
            // onGetFriendlyName runnable already waiting runs; that runnable then returns without
            // touching the title.
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    mCompleate.add(WaitCommand.Error);
                }
            });

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // エラー処理なし
                }
            });
        }

        @Override
        public void onGetFriendlyName(final String value) throws RemoteException {
            super.onGetFriendlyName(value);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCompleate.contains(WaitCommand.Error)) {
                        return;
                    }
                    mFriendlyName = value;
                    mCompleate.add(WaitCommand.GetFriendlyName);

                    // mSuccess holds only GetFriendlyName, so the title is set as soon as that
                    // reply is recorded.
                    if (mCompleate.containsAll(mSuccess)) {
                        TextViewEx lText;
                        lText = (TextViewEx) findViewById(R.id.wakeup_titlebar_title);
                        lText.setText(mFriendlyName);
                        FontUtil.setTypefaceTtf(lText);
                    }
                }
            });
        }
    };

}
