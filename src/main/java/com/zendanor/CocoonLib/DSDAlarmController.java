/*
 * Foreground service that runs wake-up alarms. onCreate starts a handler thread and sets a
 * repeating wake-up broadcast to MainReceiver once a minute; onStartCommand either posts the
 * polling runnable or, when the intent carries extras, replaces mCurrent and posts doWakeUpCheck.
 * Polling finds alarms that are due, starts one (the bundled sound, or internet radio through
 * commands sent to the current device) and queues the others; doWakeUpCheck ends a finished alarm
 * and starts the next queued one. A radio start is checked with GetNetStatus up to 20 times, one
 * second apart, and the bundled sound is played if the radio fails. Shared state is guarded by
 * synchronizing on the service instance.
 */
package com.zendanor.CocoonLib;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zendanor.Cocoon.MyApplication;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.WakeupTimeActivity;
import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.iradio.IradioRoot;
import com.zendanor.Cocoon.iradio.data.RadioStationItem;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;
import com.zendanor.CocoonLib.other.dsdmscommand.GetNetStatus;
import com.zendanor.CocoonLib.other.dsdmscommand.SetInputSource;
import com.zendanor.CocoonLib.other.dsdmscommand.SetMasterVolume;
import com.zendanor.CocoonLib.other.dsdmscommand.SetNetControl;
import com.zendanor.CocoonLib.other.dsdmscommand.SetVtunerMimeType;
import com.zendanor.CocoonLib.other.dsdmscommand.SetVtunerTitle;
import com.zendanor.CocoonLib.other.dsdmscommand.SetVtunerURL;
import com.zendanor.CocoonLib.other.webapi.ApiCommand;
import com.zendanor.CocoonLib.other.webapi.ApiOperation;
import com.zendanor.CocoonLib.other.webapi.CommandArray;

import java.io.Serializable;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * A DSD Service controlling alarm 
 */
public class DSDAlarmController extends Service implements ApiOperation.OnApiOperationResult {

    /**
     * The number of times to observe IRadio
     */
    private static final int IRADIO_STATUS_OBSERVATION_TIMES = 20;

    /**
     * Alias for this, used as the lock and as the Context inside the anonymous runnables.
     */
    private DSDAlarmController mService = this;

    /**
     * The alarm last started; doWakeUpCheck treats it as finished once it is no longer playing.
     */
    private AlarmBean mCurrent;
    /**
     * Due alarms that lost priority, taken out first in, first out by doWakeUpCheck.
     */
    private LinkedList<AlarmBean> mQueue = new LinkedList<AlarmBean>();

    private HandlerThread mHandlerThread;
    /**
     * Polling, the status checks and command results all run on this handler's thread.
     */
    protected Handler mHandler;

    /**
     * Non-null only while the bundled sound is playing; playSound uses it to avoid starting a
     * second player.
     */
    protected MediaPlayer mMediaPlayer;

    private Timer mTimer;
    /**
     * Status checks left for the radio; -1 means checking is off and 0 means the limit has been
     * reached.
     */
    private int mRemainWatchTimes = -1;

    /**
     * Minute of the last full poll; -1 lets the next poll run even within the same minute.
     */
    private int mPreviousMin = -1;

    /**
     * Runnable that checks for alarms due to start
     */
    protected Runnable mWakeUpPolling = new Runnable() {
        @Override
        public void run() {

            synchronized (mService) {

                // Finishing the current alarm first means a stopped alarm is cleared, and a queued
                // one started, before new alarms are weighed.
                doWakeUpCheck();

                Calendar now = Calendar.getInstance();
                int min = now.get(Calendar.MINUTE);
                if (mPreviousMin == min) {
                    // do not trigger twice while the same minute
                    MainReceiver.releaseWakeLock();
                    return;
                }

                mPreviousMin = min;

                List<AlarmBean> beans = AlarmBean.Query.getWakeUpAlarm(mService, now);

                if (!beans.isEmpty()) {

                    int today = now.get(Calendar.DAY_OF_WEEK);

                    for (AlarmBean bean : beans) {

                        // A repeating alarm only fires on the days it repeats; an alarm that does
                        // not repeat fires on any day.
                        if (bean.isRepeatOn() && !bean.isRepeat(today)) {
                            // no match.
                            continue;
                        }

                        if (mCurrent == null || !mCurrent.isPlay()) {
                            // start one currently.

                            mCurrent = bean;
                            // ALARM_PLAY marks the alarm as playing. It is saved before sound starts
                            // so that other readers of the store see it as active.
                            mCurrent.setAlarmStatus(AlarmBean.ALARM_PLAY);
                            AlarmBean.Query.update(mService, mCurrent);
                            startWakeUp(mCurrent);

                        } else if (mCurrent.isAlarm()
                                && mCurrent.getTime() == bean.getTime()
                                && bean.isAlarm()) {
                            // already ringing on same alarm...

                        } else if (mCurrent.getTime() < bean.getTime()) {
                            // current is older than this.
                            // -> stop current and start this one.
                            mPreviousMin = -1;
                            sendBroadcast(new Intent(WakeupTimeActivity.EXTRA_ALARM_STOP));
                            break;
                        } else {
                            // current has priority.
                            // -> add this to queue.
                            mQueue.add(bean);
                        }
                    }

                } else {
                    // A snooze is looked at only when no regular alarm is due, and it is started
                    // only if nothing is playing.
                    AlarmBean bean = AlarmBean.Query.getSnoozeAlarm(mService, now);
                    if (bean != null) {

                        if (mCurrent == null || !mCurrent.isPlay()) {
                            mCurrent = bean;
                            mCurrent.setAlarmStatus(AlarmBean.ALARM_PLAY);
                            AlarmBean.Query.update(mService, mCurrent);
                            startWakeUp(mCurrent);
                        }
                    }
                }

                // Snooze entries older than now are purged on every poll.
                AlarmBean.Query.clearOldSnoozeAlarm(mService, now);
                MainReceiver.releaseWakeLock();
            }
        }

    };

    private Runnable mNetStatusObserver = new Runnable() {

        @Override
        public void run() {

            // One status query per run; its result comes to onSuccess, which calls
            // startNetStatusObservation to schedule the next one.
            GetNetStatus cmd = new GetNetStatus();
            post(cmd);
        }
    };

    @Override
    public void onCreate() {

        // prepare handler
        mHandlerThread = new HandlerThread("DSDAlarmController");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        // set periodic polling
        Intent i = new Intent(getApplicationContext(), MainReceiver.class);
        i.setAction(MainReceiver.ALARM_ID);
        // The same intent and request code 0 give back the same PendingIntent, so a service that
        // is created again replaces the repeating alarm instead of adding a second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager)getSystemService(ALARM_SERVICE);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Seconds are cut to zero so the alarm fires on minute boundaries, e.g. a start at
        // 07:12:34 fires first at 07:13:00 and then every 60 seconds.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        int interval = 60 * 1000;

        manager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + interval, interval, alarmIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The service goes to the foreground before any work: from Android O on with a channel
        // notification of id 2, and before that with an empty notification of id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
            LogUtil.d("start my foreground service.... >26");
        }
        else
        {
            startForeground(1,new Notification());
            LogUtil.d("start my foreground service.... <26");
        }

        synchronized (mService) {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if(extras != null)
                {
                    // An alarm passed in the extras takes precedence over the stored one.
                    AlarmBean bean =
                            (AlarmBean)extras.getSerializable(WakeupTimeActivity.EXTRA_ALARM);
                    if (bean == null) {
                        // Otherwise the current alarm is read again from the store and, if it is
                        // playing, marked ALARM_STOP so that doWakeUpCheck, which ends a current
                        // alarm that is not playing, can end it.
                        bean = AlarmBean.Query.getAlarm(mService, mCurrent);

                        if (bean != null) {
                            if (bean.isPlay()) {
                                bean.setAlarmStatus(AlarmBean.ALARM_STOP);
                            }
                        }
                    }

                    if (bean != null) {
                        // Activity state may have changed, so just stop and start again.
                        mCurrent = bean;

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doWakeUpCheck();
                            }
                        });
                    }
                    // Once extras are present, the regular minute poll is not posted for this
                    // start.
                    return START_STICKY;
                }
            }

            mHandler.post(mWakeUpPolling);
            return START_STICKY;
        }
    }

    @Override
    public void onDestroy() {

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        cancelNetStatusObservation();
        mHandlerThread.quit();
    }

    protected void doWakeUpCheck() {
        synchronized (mService) {
            if (mCurrent != null && !mCurrent.isPlay()) {
                // current one has been finished.


                stopWakeUp(mCurrent);
                // A nap with no snooze waiting is deleted; a waiting one is moved to its last
                // snooze minute of the day, e.g. 435 becomes 7:15, then saved as stopped.
                if (mCurrent.isNap()) {
                    if (!mCurrent.isSnoozeWait()) {
                        AlarmBean.Query.deleteNap(mService);
                    } else {
                        int toMin = mCurrent.getLastSnoozeMin();
                        mCurrent.setLastSnoozeMin(0);
                        mCurrent.setTime(toMin / 60, toMin % 60);
                        mCurrent.setAlarmStatus(AlarmBean.ALARM_STOP);
                        AlarmBean.Query.update(this, mCurrent);
                    }
                }

                // Next queued alarm, or null when the queue is empty.
                mCurrent = mQueue.poll();
                if (mCurrent != null) {
                    // start current
                    mCurrent.setAlarmStatus(AlarmBean.ALARM_PLAY);
                    AlarmBean.Query.update(mService, mCurrent);
                    startWakeUp(mCurrent);
                }
            }
        }
    }

    protected void startWakeUp(AlarmBean current) {
        if (current != null) {
            // Every source other than the default sound goes down the radio path.
            if (current.getSourceType() != AlarmBean.TYPE_DEFAULT_SOUND) {
                playIRadio();
            } else {
                playSound();
            }
        }
    }

    protected void stopWakeUp(AlarmBean current) {
        // A live player means the bundled sound was playing, including the radio fallback;
        // otherwise a radio source is muted through the device.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        } else if (current.getSourceType() != AlarmBean.TYPE_DEFAULT_SOUND) {
            requestMute();
        }

        cancelNetStatusObservation();
    }

    protected void startWakeUpActivity() {
        Intent intent = new Intent(mService, WakeupTimeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The wake-up screen gets the current alarm and whether the app already has an activity on
        // its stack.
        intent.putExtra(WakeupTimeActivity.EXTRA_ALARM, (Serializable) mCurrent);
        intent.putExtra("EXTRA_APP_RUNNIGN", isAppRunning());
        mService.startActivity(intent);
    }

    protected void playSound() {
        if (mMediaPlayer != null) {
            return;
        }

        // Loops until stopWakeUp stops and releases it.
        mMediaPlayer = MediaPlayer.create(mService, R.raw.default_alarm);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();

        startWakeUpActivity();
    }

    protected void requestMute() {
        SetNetControl cmd = new SetNetControl();
        cmd.setParameter(NetControl.Type.MUTE.getString());
        post(cmd);
    }

    protected void playIRadio() {
        // Preset types map to the IRADIO1 to IRADIO6 inputs and TYPE_IRADIO uses a station saved
        // in the app; any other type sends nothing but still starts the status checks.
        switch (mCurrent.getSourceType()) {
            case AlarmBean.TYPE_PRESET1:
                requestPreset(InputSource.Type.IRADIO1);
                break;

            case AlarmBean.TYPE_PRESET2:
                requestPreset(InputSource.Type.IRADIO2);
                break;

            case AlarmBean.TYPE_PRESET3:
                requestPreset(InputSource.Type.IRADIO3);
                break;

            case AlarmBean.TYPE_PRESET4:
                requestPreset(InputSource.Type.IRADIO4);
                break;

            case AlarmBean.TYPE_PRESET5:
                requestPreset(InputSource.Type.IRADIO5);
                break;

            case AlarmBean.TYPE_PRESET6:
                requestPreset(InputSource.Type.IRADIO6);
                break;
            case AlarmBean.TYPE_IRADIO:
                // station stored in the app
                RadioStationItem bean =
                        IradioRoot.Query.getRadioStation(mService, mCurrent.getIRadioID());
                requestPresetOnApp(bean);
                break;
            default:
                break;
        }

        // Trace: 20 is set, the first call drops it to 19 and schedules a check a second later,
        // and each result that is not playing counts down, so the fallback comes after the 20th
        // failed check.
        mRemainWatchTimes = IRADIO_STATUS_OBSERVATION_TIMES;
        startNetStatusObservation();
    }

    public void requestPreset(InputSource.Type input) {

        CommandArray cmds = new CommandArray();
        // -1 keeps the device volume; any other value is sent with the %03d pattern, e.g. 5 gives
        // 005.
        if (mCurrent.getStartVolume() != -1) {
            SetMasterVolume setMasterVolume = new SetMasterVolume();
            setMasterVolume.setParameter("%03d", mCurrent.getStartVolume());
            cmds.addCommands(setMasterVolume);
        }
        // Volume is put before the input change in the same batch.
        SetInputSource setInputSource = new SetInputSource();
        setInputSource.setParameter(input.getString());
        cmds.addCommands(setInputSource);

        post(cmds);
    }

    public void requestPresetOnApp(RadioStationItem bean) {
        CommandArray cmds = new CommandArray();
        if (mCurrent.getStartVolume() != -1) {
            SetMasterVolume setMasterVolume = new SetMasterVolume();
            setMasterVolume.setParameter("%03d", mCurrent.getStartVolume());
            cmds.addCommands(setMasterVolume);
        }

        // Each vtuner field is sent only when the station has it.
        if (bean.getName() != null) {
            SetVtunerTitle setVtCommand = new SetVtunerTitle();
            setVtCommand.setParameter(bean.getName());
            cmds.addCommands(setVtCommand);
        }

        if (bean.getStationUrl() != null) {
            SetVtunerURL setVtCommand = new SetVtunerURL();
            setVtCommand.setParameter(bean.getStationUrl());
            cmds.addCommands(setVtCommand);
        }

        if (bean.getMimeType() != null) {
            SetVtunerMimeType setVtCommand = new SetVtunerMimeType();
            setVtCommand.setParameter(bean.getMimeType());
            cmds.addCommands(setVtCommand);
        }

        post(cmds);
    }

    protected void post(ApiCommand command) {
        CommandArray cmds = new CommandArray();
        cmds.addCommands(command);
        post(cmds);
    }

    protected void post(CommandArray cmds) {
        // With no current device nothing is sent and no result callback follows.
        DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
        if (device != null) {
            ApiOperation.getInstance().post(device.getIpAddress(), this, cmds);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSuccess(final CommandArray cmds) {

        // Results move onto the handler thread and take the service lock, so they never run at the
        // same time as polling.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mService) {
                    if (cmds.isFindCmd("GetNetStatus")) {
                        // Checking was cancelled, so a result that arrives late is ignored.
                        if (mRemainWatchTimes < 0) {
                            return;
                        }

                        GetNetStatus getter = (GetNetStatus)cmds.findCmd("GetNetStatus");
                        // Not playing yet, so another check is counted down; once it plays, the
                        // wake-up screen is shown.
                        if (!getter.getNetControl().isNowPlaying()) {
                            startNetStatusObservation();
                        } else {
                            startWakeUpActivity();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onError() {
        // stop iradio, and start default alarm.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mService) {
                    // A failed command while the radio is still being checked for a playing alarm
                    // drops the radio and falls back to the bundled sound.
                    if (mCurrent != null && mCurrent.isPlay() && mRemainWatchTimes > 0) {
                        cancelNetStatusObservation();
                        playSound();
                    }
                }
            }
        });
    }

    private void startNetStatusObservation() {
        if (mRemainWatchTimes < 0) {
            return;
        }

        // Limit reached: the radio is muted and the bundled sound plays instead.
        if (mRemainWatchTimes == 0) {
            requestMute();
            playSound();
        } else {
            -- mRemainWatchTimes;
            mHandler.postDelayed(mNetStatusObserver, 1000L);
        }
    }

    private void cancelNetStatusObservation() {
        // Setting -1 also makes onSuccess ignore any status result still pending.
        mRemainWatchTimes = -1;
        mHandler.removeCallbacks(mNetStatusObserver);
    }

    /**
     * check whether the application has an activity on its stack.
     */
    private boolean isAppRunning() {
        // The application context is cast to MyApplication to read its activity stack state.
        MyApplication application = (MyApplication)getApplicationContext();
        return application.isStackActivity();
    }

    private void startMyOwnForeground(){

        String NOTIFICATION_CHANNEL_ID = "com.zendanor.Cocoon";
        String channelName = "Cocoon background service";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created with IMPORTANCE_NONE.
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
            .setContentTitle("Service running in background ...")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build();
        startForeground(2, notification);
    }
}
