/*
 * A ListView that lets the user drag past the top or bottom of the list by half the finger's
 * travel and then animates the content back. onTouchEvent records the down position and sets the
 * offset; run, posted on release, steps that offset back to zero. Both share mLastDownY and
 * mDistance, where zero in both means no drag is in progress.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class IpListView extends ListView implements Runnable {

    private float mLastDownY = 0;
    
    private int mDistance = 0;
    
    private int mStep = 10;
    
    private boolean mPositive = false;
    
    public IpListView(Context context) {
        super(context);
    }
    
    public IpListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    public IpListView(Context context, AttributeSet attrs, int theme){
		super(context, attrs, theme);
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts only when no offset is pending; that down is consumed here
                // without reaching ListView.
                if(mLastDownY == 0f && mDistance == 0){
                    mLastDownY = ev.getY();
                    return true;
                } else {
                    return super.onTouchEvent(ev);
                }
                
            case MotionEvent.ACTION_MOVE:
                if(mLastDownY != 0){
                    // Positive when the finger has moved up. The offset applies only at the top
                    // edge with a downward pull or at the last item with an upward push; halving
                    // gives resistance, so a 200 px pull scrolls 100 px.
                    mDistance = (int) (mLastDownY-ev.getY());
                    if(getChildCount() > 0 && ((mDistance < 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) || 
                            (mDistance > 0 && getLastVisiblePosition() == getCount()-1)) ){
                        mDistance = mDistance/2;
                        scrollTo(0, mDistance);
                        return true;
                    } else {
                        mDistance = 0;
                    }
                } else {
                    mDistance = 0;
                    return super.onTouchEvent(ev);
                }
                
                break;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(mDistance != 0){
                    // The first animation step moves by 1 pixel; mPositive records the starting
                    // side so run can detect crossing zero.
                    mStep = 1;
                    mPositive = mDistance >= 0;
                    post(this);
                    return true;
                } else {
                    mLastDownY = 0;
                    mDistance = 0;
                }
                
                break;
            default:
                return super.onTouchEvent(ev);
        }

        return super.onTouchEvent(ev);
    }
    
    @Override
    public void run() {
        // Each frame moves the offset toward zero. Example from -100: -99, then a step of 40 while
        // farther than 60 px out (-59), then steps of 9 (-50 ... -5, 4); reaching the other side
        // snaps back to 0 and clears the gesture state.
        mDistance += mDistance > 0 ? -mStep : mStep;
        scrollTo(0, mDistance);
        if((mPositive && mDistance <= 0) || (!mPositive && mDistance >= 0)){
            scrollTo(0, 0);
            mDistance = 0;
            mLastDownY = 0;
        } else {
            if(Math.abs(mDistance) <= 60) {
                mStep = 9;
                System.out.println(""+Math.abs(mStep));
            } else {
                mStep = 40;
            }
            
            // Frames repeat every 10 ms until the offset crosses zero.
            postDelayed(this, 10);
        }
    }

}
