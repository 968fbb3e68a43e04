/*
 * A progress dialog whose showing can be delayed and cancelled through a shared visibility flag.
 * doShow marks it visible and posts a delayed show. That show runs only if hide or dismiss has not
 * cleared the flag by then. Touch and key events are refused without calling the base handlers.
 */
package com.zendanor.Cocoon.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class ProgressDialogEx extends ProgressDialog {

    public ProgressDialogEx(Context context) {
        super(context);
    }

    /**
     * A Handler made with no looper argument posts to the looper of the thread that builds the
     * dialog.
     */
    protected Handler mHandler = new Handler();
    /**
     * GONE means dismissed or never shown, VISIBLE means a show is pending or done, and INVISIBLE
     * is the short step inside hide.
     */
    protected int mVisible = View.GONE;
    protected Object mLock = new Object();

    public void doShow() {
        // Even with WAIT_TIME of 0 the show is posted, so it runs on a later pass of the looper
        // and not inside this call.
        doShow(WAIT_TIME);
    }

    public void doShow(int waitTime) {
        mVisible = View.VISIBLE;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                synchronized (mLock) {
                    // If hide or dismiss ran during the delay, the flag is no longer VISIBLE and
                    // the pending show is skipped.
                    if (mVisible == View.VISIBLE) {
                        ProgressDialogEx.this.show();
                    }
                }
            }
        }, waitTime);
    }

    @Override
    public void hide() {
        synchronized (mLock) {
            mVisible = View.INVISIBLE;
        }
        super.hide();
        // Setting INVISIBLE first lets dismiss pass its GONE check and reach super.dismiss.
        dismiss();
    }

    @Override
    public void dismiss() {
        synchronized (mLock) {
            // Repeated calls, or a call before any doShow, return without touching the base
            // dialog.
            if (mVisible == View.GONE) {
                return;
            }
            mVisible = View.GONE;

        }
        super.dismiss();
    }

    @Override
    public boolean isShowing() {
        // Reads the flag, so this is true as soon as doShow is called, before the delayed show has
        // run.
        return mVisible == View.VISIBLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the base dialog's key handling.
        return false;
    }

    /**
     * Interval length from start of the calling method until actual process is
     * executed [milli sec].
     */
    public static final int WAIT_TIME = 0;
}
