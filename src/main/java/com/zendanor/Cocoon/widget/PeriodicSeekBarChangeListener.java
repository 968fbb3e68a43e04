/*
 * Wraps another seek-bar listener and throttles progress reports while the thumb is dragged.
 * Outside a drag, each progress change passes straight through. Once tracking starts, a Timer
 * posts this Runnable to the Handler every interval, and run forwards the latest progress only if
 * it moved by at least 1 and at most ten key increments since the previous tick. Stopping tracking
 * cancels the timer before the stop event is forwarded.
 */
package com.zendanor.Cocoon.widget;

import android.os.Handler;

import com.zendanor.Cocoon.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Forwards progress changes periodically while the thumb is being dragged.
 */
public class PeriodicSeekBarChangeListener implements StylishSeekBar.OnSeekBarChangeListener, Runnable {

    /**
     * The Handler binds to the constructing thread's Looper, so run always executes on that
     * thread, not on the Timer thread.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer;
    private long mNotifyInterval;

    private StylishSeekBar.OnSeekBarChangeListener mInternalListener;
    private int mLastNotifiedProgress;

    private StylishSeekBar mCacheSeekBar;
    private boolean mCacheFromUser;

    public PeriodicSeekBarChangeListener(
            long interval,
            StylishSeekBar.OnSeekBarChangeListener listener) {
        mNotifyInterval = interval;
        mInternalListener = listener;
        mCacheSeekBar = null;
        mCacheFromUser = false;
    }

    @Override
    public void onProgressChanged(StylishSeekBar seekBar, int progress, boolean fromUser) {

        // The latest bar and flag are cached for the next timer tick; while the timer runs, the
        // change is not forwarded here.
        mCacheSeekBar = seekBar;
        mCacheFromUser = fromUser;
        if (mTimer == null && mInternalListener != null) {
            LogUtil.v("do OneTouch#onProgressChanged " + progress);
            mInternalListener.onProgressChanged(mCacheSeekBar, progress, mCacheFromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(StylishSeekBar seekBar) {
        LogUtil.v("do onStartTrackingTouch");
        if (mInternalListener != null) {
            mInternalListener.onStartTrackingTouch(seekBar);
            // Sets the baseline for the first tick's delta.
            mLastNotifiedProgress = seekBar.getProgress();
            startNotificationTimer();
        }
    }

    @Override
    public void onStopTrackingTouch(StylishSeekBar seekBar) {
        LogUtil.v("do onStopTrackingTouch");
        if (mInternalListener != null) {
            stopNotificationTimer();
            mInternalListener.onStopTrackingTouch(seekBar);
        }
    }

    private void startNotificationTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            TimerTask time = new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(PeriodicSeekBarChangeListener.this);
                }
            };
            // A zero delay makes the first tick fire immediately, followed by one tick every
            // mNotifyInterval milliseconds.
            mTimer.schedule(time, 0, mNotifyInterval);
        }
    }

    private void stopNotificationTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void run() {
        synchronized (mHandler) {
            if (mCacheSeekBar != null) {
                int currentProgress = mCacheSeekBar.getProgress();
                // For example, with key increment 1 and last value 40, a current value of 55 gives
                // delta 15 > 10, so the tick is skipped but the baseline still moves to 55; a
                // later 52 gives -3 and is forwarded.
                int progressToIncrement = currentProgress - mLastNotifiedProgress;
                if (Math.abs(progressToIncrement) <= mCacheSeekBar.getKeyProgressIncrement() * 10 &&
                        Math.abs(progressToIncrement) > 0) {
                    if (mInternalListener != null) {
                        LogUtil.v("do Tracking#onProgressChanged " + currentProgress);
                        mInternalListener.onProgressChanged(mCacheSeekBar, currentProgress, mCacheFromUser);
                    }
                }
                mLastNotifiedProgress = currentProgress;
            }
            // Clearing the cache means a tick with no new onProgressChanged since the previous one
            // does nothing.
            mCacheSeekBar = null;
            mCacheFromUser = false;
        }
    }
}
