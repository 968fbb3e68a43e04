/*
 * Arranges WheelView children in a horizontal row and paints a selection drawable as a full-width
 * band through its vertical centre, one wheel row tall. The drawable name comes from attribute
 * index 0 of the WheelPicker styleable and is loaded again through mOperation whenever
 * onSkinChanged runs. On each draw the picker collects every wheel's old and current value into
 * parallel arrays and hands them to the OnChangedListener, if one is set.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zendanor.Cocoon.R;

public class WheelPicker extends LinearLayoutEx {

	private String mSelected = null;
	private Drawable mSelectedBg = null;

	public WheelPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Padding is in raw pixels, 6 above and 6 below.
		setPadding(0, 6, 0, 6);

		TypedArray attries = context.obtainStyledAttributes(attrs,
				R.styleable.WheelPicker);
		mSelected = attries.getString(0);
		attries.recycle();
		
		onSkinChangedLocal();
	}

	/**
	 * Set select bg
	 * 
	 * @param resId
	 */
	public void setSelectedBgResource(int resId) {

		// Maps the id through mOperation.getResourceId. The drawable shows from the next draw,
		// because nothing is invalidated here.
		int resourceId = mOperation.getResourceId(resId);
		
		mSelectedBg = getContext().getResources().getDrawable(resourceId);
	}
	
	private void setSelectedBgResource(String s) {
		// Does nothing when the attribute was absent, so any drawable loaded earlier is kept.
		if(mSelected != null) {
			int resId = mOperation.getResourceId(mSelected);
			mSelectedBg = getContext().getResources().getDrawable(resId);
		}

	}

	@Override
	public void addView(View child, int width, int height) {
		// All three addView overloads throw for children that are not WheelView, because onDraw
		// and onDrawSelectedBg cast every child to WheelView.
		if (!(child instanceof WheelView)) {
			throw new IllegalArgumentException("The wheel picker can only have "
					+ WheelView.TAG + " children.");
		}

		super.addView(child, width, height);
	}

	@Override
	public void addView(View child, int index) {
		if (!(child instanceof WheelView)) {
			throw new IllegalArgumentException("The wheel picker can only have "
					+ WheelView.TAG + " children.");
		}

		super.addView(child, index);
	}

	@Override
	public void addView(View child) {
		if (!(child instanceof WheelView)) {
			throw new IllegalArgumentException("The wheel picker can only have "
					+ WheelView.TAG + " children.");
		}

		super.addView(child);
	}

	@Override
	public void onSkinChanged() {
		super.onSkinChanged();
		onSkinChangedLocal();
	}
	
	private void onSkinChangedLocal() {
		setSelectedBgResource(mSelected);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		onDrawSelectedBg(canvas);
		canvas.restore();

		// This is called on every draw, not only after a change. Index i of both arrays belongs to
		// child i.
		if (mChangedListener != null) {
			int count = getChildCount();
			CharSequence[] oldValues = new CharSequence[count];
			CharSequence[] currentValues = new CharSequence[count];
			for (int i = 0; i < count; i++) {
				WheelView wheel = (WheelView) getChildAt(i);
				oldValues[i] = wheel.getOldValue();
				currentValues[i] = wheel.getCurrentValue();
			}

			mChangedListener.onChanged(oldValues, currentValues);
		}
	}

	private void onDrawSelectedBg(Canvas canvas) {
		int center = getHeight() / 2;
		int height = 0;
		// Example: 60 px rows in a 300 px picker give center 150 and half-height 30, so the band
		// runs from 120 to 180. With no children the drawable's intrinsic height is used, so
		// mSelectedBg must be loaded before the first draw.
		if (getChildCount() > 0) {
			height = ((WheelView) getChildAt(0)).getValueHeight() / 2;
		} else {
			height = mSelectedBg.getIntrinsicHeight() / 2;
		}

		mSelectedBg.setBounds(0, center - height, getWidth(), center + height);
		mSelectedBg.draw(canvas);
	}

	public interface OnChangedListener {
		public void onChanged(CharSequence[] oldValue,
				CharSequence[] currentValue);
	}

	private OnChangedListener mChangedListener;

	public void setOnChangedListener(OnChangedListener listener) {
		mChangedListener = listener;
		requestLayout();
	}
}
