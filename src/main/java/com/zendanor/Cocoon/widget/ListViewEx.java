/*
 * A ListView that shifts its content by half the finger's travel when dragged past the top or
 * bottom edge and springs back after release, while still passing every touch event to ListView so
 * normal scrolling and item clicks continue. run is posted on release and steps mDistance back to
 * zero.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewEx extends ListView implements Runnable {

	private float mLastDownY = 0;
	
	private int mDistance = 0;
	
	private int mStep = 10;
	
	private boolean mPositive = false;
	
	public ListViewEx(Context context) {
		super(context);
	}
	
	public ListViewEx(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public ListViewEx(Context context, AttributeSet attrs, int theme){
		super(context, attrs, theme);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is recorded only when no drag or spring-back is pending; zero
				// means unset.
				if(mLastDownY == 0f && mDistance == 0){
					mLastDownY = ev.getY();
				}
				return super.onTouchEvent(ev);
				
			case MotionEvent.ACTION_MOVE:
				if(mLastDownY != 0){
					mDistance = (int) (mLastDownY-ev.getY());
					if (getChildCount() > 0 && ((mDistance < 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) || 
							(mDistance > 0 && getLastVisiblePosition() == getCount()-1))) {
						// Halved offset: a 120 px downward pull at the top gives -120 and scrolls
						// to -60.
						mDistance = mDistance/2;
						scrollTo(0, mDistance);
					} else {
						mDistance = 0;
					}
				} else {
					mDistance = 0;
				}
				return super.onTouchEvent(ev);
	            
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(mDistance != 0){
					mStep = 1;
					mPositive = mDistance >= 0;
					post(this);
				} else {
					mLastDownY = 0;
					mDistance = 0;
				}
				return super.onTouchEvent(ev);
	        
			default:
				return super.onTouchEvent(ev);
	        }
	    }
	
	@Override
	public void run() {
		// Steps toward zero: 1 pixel first, then 40 while beyond 60 px, then 9; crossing zero
		// snaps to 0 and resets the gesture state.
		mDistance += mDistance > 0 ? -mStep : mStep;
		scrollTo(0, mDistance);
		if ((mPositive && mDistance <= 0) || (!mPositive && mDistance >= 0)) {
			scrollTo(0, 0);
			mDistance = 0;
			mLastDownY = 0;
		} else {
			if (Math.abs(mDistance) <= 60) {
				mStep = 9;
				System.out.println("" + Math.abs(mStep));
			} else {
				mStep = 40;
			}
			postDelayed(this, 10);
		}
	}

}
