package com.zendanor.Cocoon.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zendanor.Cocoon.Home;

/**
 * Grid of the Home source icons, COLUMNS to a row, filled from a ControlAdapter. Touches are
 * turned into ControlListener calls:
 * normal mode: tap an icon -> onTouch, long press an icon -> onLongTouch;
 * edit mode: tap a plus/minus mark -> onAdd / onRemove, move an icon past the touch slop ->
 * onDrag, then release -> onDrop, tap beside the icons -> onInvalid.
 * The touch whose long press entered edit mode does nothing more.
 */
public class ControlView extends ViewGroup {

	private static final int COLUMNS = 4;

	private ControlListener mListener;

	private int mTouchSlop;
	private int mDownPosition = -1;
	private float mDownX;
	private float mDownY;
	private boolean mLongPressed;
	private boolean mOnPlusMinus;

	// The dragged icon, drawn at the finger while its own view is hidden.
	private int mDragPosition = -1;
	private Bitmap mDragBitmap;
	private float mDragOffsetX;
	private float mDragOffsetY;
	private float mDragX;
	private float mDragY;

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			mLongPressed = true;
			mListener.onLongTouch();
		}
	};

	public ControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setListener(ControlListener listener) {
		mListener = listener;
	}

	/**
	 * Rebuilds every child from the adapter, in adapter order, so a child's index is its
	 * position.
	 */
	public void setAdapter(ControlAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
		int rowHeight = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		int height = getPaddingTop() + rows * rowHeight + getPaddingBottom();

		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellWidth = (r - l - getPaddingLeft() - getPaddingRight()) / COLUMNS;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			rowHeight = Math.max(rowHeight, getChildAt(i).getMeasuredHeight());
		}

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);

			int left = getPaddingLeft() + (i % COLUMNS) * cellWidth;
			int top = getPaddingTop() + (i / COLUMNS) * rowHeight;
			child.layout(left, top, left + cellWidth, top + rowHeight);
		}
	}

	/**
	 * The position of the icon under the point, or -1.
	 */
	private int pointToPosition(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLeft() <= x && x < child.getRight() && child.getTop() <= y && y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		boolean edit = mListener.getControlState() == Home.ControlState.Edit;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownPosition = pointToPosition(x, y);
			mDownX = x;
			mDownY = y;
			mLongPressed = false;
			mOnPlusMinus = false;
			if (edit) {
				mOnPlusMinus = mDownPosition != -1 && mListener.isPlusMinusArea(mDownPosition, (int) x, (int) y);
			} else if (mDownPosition != -1) {
				postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			return true;

		case MotionEvent.ACTION_MOVE:
			if (mDragBitmap != null) {
				mDragX = x;
				mDragY = y;
				invalidate();
			} else if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
				removeCallbacks(mLongPress);
				if (edit && !mLongPressed && mDownPosition != -1 && !mOnPlusMinus) {
					startDrag(mDownPosition, x, y);
				}
			}
			return true;

		case MotionEvent.ACTION_UP:
			removeCallbacks(mLongPress);
			if (mDragBitmap != null) {
				stopDrag(pointToPosition(x, y));
			} else if (mLongPressed) {
				// The gesture that entered edit mode ends here.
			} else if (edit) {
				if (mOnPlusMinus) {
					if (mListener.isPlusMinusArea(mDownPosition, (int) x, (int) y)) {
						ControlItem item = mListener.getItem(mDownPosition);
						if (item.display == ControlItem.Display.INVISIBLE) {
							mListener.onAdd(mDownPosition, item);
						} else if (!mListener.isLastItem(item)) {
							mListener.onRemove(mDownPosition);
						}
					}
				} else if (mDownPosition == -1 && pointToPosition(x, y) == -1) {
					mListener.onInvalid();
				}
			} else if (mDownPosition != -1 && pointToPosition(x, y) == mDownPosition) {
				mListener.onTouch(mDownPosition);
			}
			return true;

		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			if (mDragBitmap != null) {
				// Out of range: the dragged icon shows again where it was.
				stopDrag(-1);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Takes a picture of the icon before onDrag, because the listener rebuilds the children.
	 */
	private void startDrag(int position, float x, float y) {
		View child = getChildAt(position);
		mDragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
		child.draw(new Canvas(mDragBitmap));
		mDragOffsetX = mDownX - child.getLeft();
		mDragOffsetY = mDownY - child.getTop();
		mDragX = x;
		mDragY = y;
		mDragPosition = position;
		// Keeps ancestors from taking the rest of the drag.
		getParent().requestDisallowInterceptTouchEvent(true);

		mListener.onDrag(position);
		invalidate();
	}

	private void stopDrag(int to) {
		int from = mDragPosition;
		mDragBitmap = null;
		mDragPosition = -1;

		mListener.onDrop(from, to);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mDragX - mDragOffsetX, mDragY - mDragOffsetY, null);
		}
	}
}
