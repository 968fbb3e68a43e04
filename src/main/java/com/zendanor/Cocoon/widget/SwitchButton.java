/*
 * Turns a horizontal scroll view into an on/off switch: scrolled to its left end means on,
 * scrolled to its right end means off. A GestureDetector fed from onTouchEvent drives it. onScroll
 * drags the content and picks the state from how far it has moved. A fling, a finger lift or a
 * cancel then snaps to the chosen end, and a tap jumps to the other end and flips the state. The
 * child views are found by id once inflation finishes, and each snap or programmatic change
 * reports to the optional OnStatusChangedListener.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.LogUtil;

public class SwitchButton extends HorizontalScrollViewEx {

    /**
     * These children are looked up in onFinishInflate, so they stay null until inflation finishes;
     * onScroll reads the widths of mSwitchOff and mSwitchOffText and would fail before then.
     */
    private ImageViewEx mSwitchOff = null;
    private ImageViewEx mSwitchOn = null;
    private ImageViewEx mBtnSwitch = null;
    private TextViewEx  mSwitchOffText = null;
    private TextViewEx  mSwitchOnText = null;

    /**
     * True means the content sits at its left end (fullScroll FOCUS_LEFT). The switch starts as on
     * before any gesture or call.
     */
    private boolean mStatusIsON = true;
    private GestureDetector mGestureDetector = null;
    private OnStatusChangedListener mStatusChangedListener = null;

    /** Handler used to post switch state changes to the UI thread. */
    private Handler handler = new Handler();

    /**
     * Constructor
     */
    public SwitchButton(Context context,AttributeSet attrs){
        super(context,attrs);

        //Initialize
        initialize(context);
    }

    /**
     * Constructor
     */
    public SwitchButton(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);

        //Initialize
        initialize(context);
    }

    /**
     * Handles scroll, fling and tap gestures on the switch.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            LogUtil.IN();
            // The half-way threshold comes from the off image's width, or from the off text's
            // width when that text is visible. For example, a width of 120 gives a threshold of
            // 60.
            int offset_scroll_size = mSwitchOff.getMeasuredWidth();

            if(mSwitchOffText.getVisibility() == View.VISIBLE) {
                offset_scroll_size = mSwitchOffText.getMeasuredWidth();
            }

            //Scroll view
            scrollTo(getScrollX() + (int)distanceX, getScrollY());

            // With a threshold of 60, a scrollX of 59 sets on and a scrollX of 60 sets off. The
            // state changes during the drag, but nothing is reported until a fling, lift or
            // cancel.
            if(getScrollX() < (offset_scroll_size /2)) {
                mStatusIsON = true;
            }
            else {
                mStatusIsON = false;
            }
            LogUtil.OUT();

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogUtil.IN();

            // The fling's velocity and direction are ignored. It snaps to the end chosen by the
            // last onScroll, so a fling only completes what the drag position already decided.
            if(mStatusIsON) {
                fullScroll(SwitchButton.FOCUS_LEFT);
            }
            else {
                fullScroll(SwitchButton.FOCUS_RIGHT);
            }

            // The listener is called on every fling, even when the state did not change during the
            // gesture.
            if(mStatusChangedListener != null) {
                mStatusChangedListener.onStatusChanged(SwitchButton.this);
            }
            LogUtil.OUT();

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LogUtil.IN();

            // A tap scrolls to the end opposite the current state and then flips the flag, so the
            // listener sees the new state.
            if(mStatusIsON) {
                fullScroll(SwitchButton.FOCUS_RIGHT);
            }
            else {
                fullScroll(SwitchButton.FOCUS_LEFT);
            }

            mStatusIsON = !mStatusIsON;

            if(mStatusChangedListener != null) {
                mStatusChangedListener.onStatusChanged(SwitchButton.this);
            }

            LogUtil.OUT();

            return true;
        }
    }

    /**
     * Initialize
     *
     */
    private void initialize(Context context) {
        LogUtil.IN();
        //Event
        mGestureDetector = new GestureDetector(context, new GestureListener());
        // With long press disabled, a finger held still and then moved keeps producing onScroll
        // calls instead of having its later moves swallowed by a long press.
        mGestureDetector.setIsLongpressEnabled(false);
        LogUtil.OUT();
    }

    @Override
    public boolean onTouchEvent( final MotionEvent ev ) {
        LogUtil.IN();
        //Drag ended without a gesture being handled: snap to the current side
        if (!mGestureDetector.onTouchEvent(ev) && (ev.getAction() == MotionEvent.ACTION_UP)) {
            // This snap runs when the detector reports the lift as unhandled, for example a slow
            // drag that ends with neither a tap nor a fling, so the switch never stays between the
            // two ends.
            if(mStatusIsON) {
                fullScroll(SwitchButton.FOCUS_LEFT);
            }
            else {
                fullScroll(SwitchButton.FOCUS_RIGHT);
            }

            if(mStatusChangedListener != null) {
                mStatusChangedListener.onStatusChanged(SwitchButton.this);
            }
        }

        //Drag was cancelled: snap to the current side
        if ((ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            // A cancel always snaps and notifies, whatever the detector returned, because no lift
            // will follow to settle the position.
            if(mStatusIsON) {
                fullScroll(SwitchButton.FOCUS_LEFT);
            }
            else {
                fullScroll(SwitchButton.FOCUS_RIGHT);
            }

            if(mStatusChangedListener != null) {
                mStatusChangedListener.onStatusChanged(SwitchButton.this);
            }
        }

        LogUtil.OUT();

        // The method always returns true and never calls super.onTouchEvent. The scroll view's own
        // drag and fling handling therefore never run, and all movement comes from scrollTo in
        // onScroll and from the fullScroll snaps.
        return true;
    }

    @Override
    protected void onFinishInflate() {
        LogUtil.IN();

        mSwitchOn = (ImageViewEx)findViewById(R.id.switch_on);
        mSwitchOff = (ImageViewEx)findViewById(R.id.switch_off);
        mBtnSwitch = (ImageViewEx)findViewById(R.id.switch_img);
        mSwitchOffText = (TextViewEx)findViewById(R.id.switch_off_text);
        mSwitchOnText = (TextViewEx)findViewById(R.id.switch_on_text);

        LogUtil.OUT();
    }

    /**
     * Change the status of the switchButton off
     */
    public void turnSwitchButtonOFF(){
        LogUtil.IN();
        // The change is posted to the Handler created with the view, so it runs only after the
        // current message finishes. Until then mStatusIsON keeps its old value, and
        // isSwitchButtonON called straight afterwards still returns it.
        handler.post(new Runnable() {

            @Override
            public void run() {
                fullScroll(SwitchButton.FOCUS_RIGHT);
                mStatusIsON = false;
                if(mStatusChangedListener != null) {
                    mStatusChangedListener.onStatusChanged(SwitchButton.this);
                }
            }
        });
        LogUtil.OUT();
    }

    /**
     * Change the status of the switchButton on
     */
    public void turnSwitchButtonON(){
        LogUtil.IN();
        handler.post(new Runnable() {

            @Override
            public void run() {
                fullScroll(SwitchButton.FOCUS_LEFT);
                mStatusIsON = true;
                if(mStatusChangedListener != null) {
                    mStatusChangedListener.onStatusChanged(SwitchButton.this);
                }
            }
        });
        LogUtil.OUT();
    }

    /**
     * Get Status
     *
     * @return true if the switch is on
     */
    public boolean isSwitchButtonON() {
        // The value can be set during a drag that has not been snapped yet, and it does not yet
        // include a change still waiting in the Handler.
        return mStatusIsON;
    }

    /**
     * OnStatusChangedListener
     */
    public interface OnStatusChangedListener {
        /**
         * Called when switch button of status is changed.
         *
         */
        void onStatusChanged(SwitchButton view);
    };

    /**
     * Set OnStatusChangedListener
     *
     * @param l listener to notify on status changes
     */
    public void setOnStatusChangedListener( OnStatusChangedListener l ) {
        LogUtil.IN();
        mStatusChangedListener = l;
        LogUtil.OUT();
    }

    /**
     * Get SwitchOff ImageView
     *
     * @return SwitchOff
     */
    public ImageViewEx getSwitchOff(){
        return mSwitchOff;
    }
    /**
     * Get SwitchOn ImageView
     *
     * @return mSwitchOn
     */
    public ImageViewEx getSwitchOn(){
        return mSwitchOn;
    }

    /**
     * Get SwitchOffText TextView
     *
     * @return  mSwitchOffText
     */
    public TextViewEx getSwitchOffText(){
        return mSwitchOffText;
    }

    /**
     * Get SwitchOnText TextView
     *
     * @return mSwitchOnText
     */
    public TextViewEx getSwitchOnText(){
        return mSwitchOnText;
    }

}
