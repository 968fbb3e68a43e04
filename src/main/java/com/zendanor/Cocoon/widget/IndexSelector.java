/*
 * Turns an array of section titles into a row or column of equal-weight child TextViews, each
 * tagged with its position, and reports that position to an OnIndexClickListener. Touches are
 * hit-tested in onInterceptTouchEvent on every down and move, so dragging across the strip reports
 * each enabled section the finger passes over, while the children themselves are made
 * non-clickable. Children are built from the context captured in onFinishInflate, so setSections
 * relies on inflation having finished.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Index Selector
 */
public class IndexSelector extends LinearLayout implements View.OnClickListener{
	/** Callback interface for index click listener of section*/
	public interface OnIndexClickListener{
		void onIndexClick(int sectionIndex);
	}
	
	/**
	 * Scratch buffers reused by onInterceptTouchEvent so each touch event does not allocate.
	 */
	private int[] mCacheLocation = new int[2];
	private Rect mCacheRect = new Rect();
	private Context mContext;
	protected OnIndexClickListener mListener;
	/**
	 * One LayoutParams instance shared by every child; setSections rewrites its size for the
	 * current orientation before children are added.
	 */
	private LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	public IndexSelector(Context context) {
		super(context);
	}

	public IndexSelector(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		setGravity(Gravity.CENTER);
		mContext = getContext();
	}
	
	public void setOnIndexClickListener(OnIndexClickListener listener){
		mListener = listener;
	}
	
	public void setSections(String[] sections){
		removeAllViews();
		
		LayoutParams layoutParams = mLayoutParams;
		if (getOrientation() == LinearLayout.HORIZONTAL) {
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.MATCH_PARENT;
		} else {
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
		}
		// Weight 1 on the shared params gives each section an equal slice of the strip along its
		// orientation.
		layoutParams.weight = 1f;
		
		int index = 0;
		for (String string : sections) {
			final View indexView = createIndexView(string);
			// The tag is the section's position starting at 0; onClick casts it back to Integer,
			// and the touch hit-test skips children without a tag.
			indexView.setTag(index++);
			addView(indexView);
		}
	}
	
	protected View createIndexView(String section){
		TextView indexView = new TextView(mContext);
		// Only the first character is shown; an empty title yields empty text rather than failing.
		indexView.setText(section.subSequence(0, Math.min(1, section.length())));
		indexView.setLayoutParams(mLayoutParams);
		indexView.setGravity(Gravity.CENTER);
		indexView.setClickable(false);
		indexView.setOnClickListener(this);
		// Transparent text keeps the letters invisible while the views still take their share of
		// space and are hit-tested.
		indexView.setTextColor(Color.TRANSPARENT);
		indexView.setSingleLine();
		return indexView;
	}
	
	public void setSectionEnabled(int sectioIndex, boolean enabled){
		// Out-of-range indexes, including negative ones, are ignored. A disabled child is skipped
		// by the touch hit-test.
		if (sectioIndex >= 0 && getChildCount() > sectioIndex) {
			View child = getChildAt(sectioIndex);
			child.setEnabled(enabled);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onIndexClick((Integer) v.getTag());
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Masking leaves only the action code, dropping the pointer index bits.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			setPressed(true);
			
			getLocationOnScreen(mCacheLocation);
			// Raw screen coordinates minus this view's screen origin give a point in this view's
			// own coordinates, the space getHitRect reports child bounds in. Example: raw y 500
			// with the strip at screen y 200 tests y 300.
			int x = (int) ev.getRawX()-mCacheLocation[0];
            int y = (int) ev.getRawY()-mCacheLocation[1];
            
            final int count = getChildCount();
			for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child.getTag() != null && child.isEnabled()) {
	                child.getHitRect(mCacheRect);
	                if (mCacheRect.contains(x, y)) {
	                	// Only the first matching child is reported, and a move that stays on one
	                	// section reports it again on each event.
	                	onClick(child);
	                	break;
	                }
                }
			}
		} else {
			setPressed(false);
		}
		// The super result is returned, so the strip does not claim the gesture itself and the
		// events still reach the children.
		return super.onInterceptTouchEvent(ev);
	}
}
