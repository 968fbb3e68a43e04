package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered by dragging. A row's touch listener calls startDrag on
 * ACTION_DOWN; once the finger moves past the touch slop, a picture of the row follows the finger
 * and the DragListener is told where it goes. A touch that does not move stays a normal tap.
 * Positions given to the listener are list positions, header rows included.
 */
public class SortableListView extends ListView {

    public interface DragListener {
        /**
         * The drag of the row at position starts.
         *
         * @return the position of the dragged row
         */
        int onStartDrag(int position);

        /**
         * The dragged row, now at fromPosition, is over the row at position.
         *
         * @return the new position of the dragged row
         */
        int onDuringDrag(int fromPosition, int position);

        /**
         * The dragged row is released.
         *
         * @param fromPosition the position the drag started at
         * @param toPosition the position of the dragged row at the end
         */
        boolean onStopDrag(int fromPosition, int toPosition);
    }

    // The list scrolls while the finger is within this fraction of its height from an edge.
    private static final float SCROLL_BAND = 0.15f;
    private static final int SCROLL_STEP = 8;

    private boolean mSortable = false;
    private DragListener mDragListener;
    private int mTouchSlop;

    // A drag runs from startDrag until the finger is lifted; mDragBitmap is set once it moved.
    private boolean mDragging = false;
    private View mDragView;
    private Bitmap mDragBitmap;
    private int mStartPosition;
    private int mDragPosition;
    private float mDownY;
    private float mDragOffsetY;
    private float mDragY;

    public SortableListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SortableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSortable(boolean sortable) {
        mSortable = sortable;
    }

    public void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    /**
     * Arms a drag of the row view at the list position. event is the row's ACTION_DOWN, in the
     * row's coordinates. Nothing happens while the list is not sortable.
     */
    public void startDrag(View view, int position, MotionEvent event) {
        if (!mSortable) {
            return;
        }
        mDragging = true;
        mDragView = view;
        mStartPosition = position;
        mDragPosition = position;
        mDragOffsetY = event.getY();
        mDownY = view.getTop() + event.getY();
        mDragY = mDownY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the rest of the gesture from the row once a drag is armed.
        if (mDragging && ev.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (mDragBitmap == null) {
                if (Math.abs(ev.getY() - mDownY) <= mTouchSlop) {
                    return super.onTouchEvent(ev);
                }
                beginDrag(ev);
            }
            mDragY = ev.getY();
            scrollNearEdge();
            int position = pointToPosition(getWidth() / 2, (int) mDragY);
            if (position != INVALID_POSITION && position != mDragPosition) {
                mDragPosition = mDragListener.onDuringDrag(mDragPosition, position);
            }
            invalidate();
            return true;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            boolean moved = mDragBitmap != null;
            mDragging = false;
            mDragView = null;
            if (moved) {
                mDragBitmap = null;
                mDragListener.onStopDrag(mStartPosition, mDragPosition);
                invalidate();
                return true;
            }
            // Not moved: a tap on the row.
            return super.onTouchEvent(ev);

        default:
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Pictures the row, then lets the listener hide it. The list forgets the gesture so far, so
     * it neither scrolls nor clicks.
     */
    private void beginDrag(MotionEvent ev) {
        mDragBitmap = Bitmap.createBitmap(mDragView.getWidth(), mDragView.getHeight(), Bitmap.Config.ARGB_8888);
        mDragView.draw(new Canvas(mDragBitmap));

        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();

        mDragPosition = mDragListener.onStartDrag(mStartPosition);
    }

    private void scrollNearEdge() {
        int band = (int) (getHeight() * SCROLL_BAND);
        if (mDragY < band) {
            scrollListBy(-SCROLL_STEP);
        } else if (mDragY > getHeight() - band) {
            scrollListBy(SCROLL_STEP);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffsetY, null);
        }
    }
}
