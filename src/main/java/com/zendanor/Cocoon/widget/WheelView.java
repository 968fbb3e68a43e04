/*
 * Draws a vertical list of text values centred on a current index and lets the user move through
 * it by dragging, flinging or tapping a row. Touch input goes through a GestureDetector into
 * onScrolling, which adds pixel deltas to mScrollOffset and moves mCurrentValueIndex one step for
 * each whole row passed. Flings and taps drive a Scroller whose steps AnimeHandler feeds back into
 * onScrolling; each animation ends with onJustify snapping to a row and finishScrolling clearing
 * the offset. Every draw rebuilds the list as a single StaticLayout of newline-joined values.
 * While idle with a label set, the current value is drawn apart from the list with the label
 * appended.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zendanor.Cocoon.R;

public class WheelView extends View {

	public static final String TAG = "WheelView";

	protected static final boolean DEBUG = false;

	public static final int DEFAULT_VISIBLE = 5;
	/**
	 * Duration in milliseconds for justify scrolls and animated setValue scrolls.
	 */
	public static final int SCROLL_DURATION = 400;
	/**
	 * Pixel tolerance: the scroller is stopped once it is this close to its end, and onJustify
	 * skips animating when the remaining offset is no larger than this.
	 */
	public static final int MIN_SCROLL_DELTA = 1;

	public static final int MSG_SCROLL = 0;
	public static final int MSG_JUSTIFY = 1;

	/**
	 * Values and label
	 */
	protected CharSequence[] mValues = null;
	/**
	 * Row pitch in pixels. getValueHeight caches it once the value is non-zero.
	 */
	private int mValueHeight;
	/**
	 * Width of the widest value in mValuesPaint. It sizes the values layout and centres the
	 * column.
	 */
	protected int mValueWidth;

	/**
	 * Makes eraseLayout flag scrolling only once per touch sequence. onSingleTapUp clears it.
	 */
	private boolean isTouch = false;

	protected CharSequence mLabel;

	/**
	 * Index held before the last immediate (non-animated) change, and 0 until such a change
	 * happens.
	 */
	private int mOldValueIndex;
	protected int mCurrentValueWidth;
	protected int mCurrentValueIndex;

	protected int mVisibleValues;
	/**
	 * True while a drag or an animation is under way; isFinished returns its negation.
	 */
	protected boolean mScrollPerformed;
	/**
	 * When true, indices wrap around the values array in both directions.
	 */
	protected boolean mCycle;

	/**
	 * Paints
	 */
	protected TextPaint mValuesPaint;
	protected TextPaint mCurrentValuePaint;

	/**
	 * Layouts
	 */
	protected TextLayout mValuesLayout;
	protected TextLayout mCurrentValueLayout;

	/**
	 * Scrolling
	 */
	private int mScrollOffset;
	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	/**
	 * Last Scroller Y that was seen. AnimeHandler takes each step's delta as this value minus the
	 * new Y.
	 */
	private int mLastScrollY;

	/**
	 * Animation handler
	 */
	private AnimeHandler mhHandler;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setWillNotDraw(false);

		// Attributes are read by index: 3 text size (default 12 px), 2 colour (default black), 4
		// values, 1 label, 5 visible rows (default 5), 0 cycling.
		TypedArray attries = context.obtainStyledAttributes(attrs,
				R.styleable.WheelView);
		int valueSize = attries.getDimensionPixelSize(3, 12);
		int valueColor = attries.getColor(2, Color.BLACK);
		setmValues(attries.getTextArray(4));
		mLabel = attries.getString(1);
		mVisibleValues = attries.getInt(5, DEFAULT_VISIBLE);
		mCycle = attries.getBoolean(0, false);
		attries.recycle();

		// The values and this paint must both exist before initValueWidth runs, because it
		// measures with them.
		mValuesPaint = createPaint(valueSize, valueColor);
		mValueWidth = initValueWidth();
		mCurrentValuePaint = createPaint(valueSize, valueColor);

		mGestureDetector = new GestureDetector(context, new GestureListener());
		mGestureDetector.setIsLongpressEnabled(false);

		mScroller = new Scroller(context);

		// The Handler binds to the constructing thread's Looper, so every animation step runs on
		// that thread.
		mhHandler = new AnimeHandler();
	}

	private int initValueWidth() {
		CharSequence maxString = "";
		// Keeps the widest non-empty value. For "1", "10" and "100" it returns the ceiling of the
		// width of "100"; if every value is empty it returns 0. The array must not be null.
		for (CharSequence value : getmValues()) {
			if (!TextUtils.isEmpty(value)) {
				if (Layout.getDesiredWidth(value, mValuesPaint) > Layout
						.getDesiredWidth(maxString, mValuesPaint)) {
					maxString = value;
				}
			}
		}

		return (int) Math.ceil(Layout.getDesiredWidth(maxString,
				mValuesPaint));
	}

	private TextPaint createPaint(int size, int color) {
		TextPaint paint = new TextPaint();
		paint.setFlags(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
		paint.setTextSize(size);
		paint.setColor(color);
		paint.drawableState = getDrawableState();

		return paint;
	}

	public int getValueHeight() {
		// A zero result, such as before layout gives the view a height, is not cached, so the next
		// call tries again.
		if (mValueHeight == 0) {
			if (mValuesLayout != null && mValuesLayout.getLineCount() > 1) {
				mValueHeight = mValuesLayout.getLineTop(2)
						- mValuesLayout.getLineTop(1);
			} else {
				mValueHeight = getHeight() / mVisibleValues;
			}
		}

		return mValueHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no values the touch is ignored, but true is still returned so the view keeps
		// receiving the gesture.
		if (getmValues() != null && getmValues().length != 0) {
			boolean ret = mGestureDetector.onTouchEvent(event);
			// An UP that the detector did not consume (no fling and no tap) ends a drag, so the
			// list snaps to a row.
			if (event.getAction() == MotionEvent.ACTION_UP && !ret) {
				onJustify();
			}

			eraseLayout();
		}
		
		return true;
	}

	private void onJustify() {
		// Reset because the justify scroll starts at Y 0 and AnimeHandler subtracts each new Y
		// from this.
		mLastScrollY = 0;
		int offset = mScrollOffset;
		int valueHeight = getValueHeight();
		boolean needToIncrease = offset > 0 ? mCurrentValueIndex < getmValues().length
				: mCurrentValueIndex > 0;
		// Example with 50 px rows and an offset of 30: 30 is over 25, so the offset becomes 30 -
		// 51 = -21. The scroll then feeds +21 in total, mScrollOffset reaches 51, onScrolling
		// lowers the index by one and leaves 1 px, and finishScrolling clears that 1 px. With an
		// offset of 10 the scroll just feeds -10, back to 0.
		if ((mCycle || needToIncrease)
				&& Math.abs((float) offset) > valueHeight / 2) {
			if (offset < 0) {
				offset += valueHeight + 1;
			} else {
				offset -= valueHeight + 1;
			}
		}
		if (Math.abs(offset) > MIN_SCROLL_DELTA) {
			mScroller.startScroll(0, 0, 0, offset, SCROLL_DURATION);
			setMessage(MSG_JUSTIFY);
		} else {
			finishScrolling();
		}

	}

	public boolean isFinished() {
		return !mScrollPerformed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Layouts are rebuilt on every draw, because the list text depends on the current index
		// and on the scrolling state.
		createLayout();
		onDrawValues(canvas);
		onDrawValue(canvas);
	}

	private void onDrawValue(Canvas canvas) {
		if (mCurrentValueLayout != null) {

			Rect bounds = new Rect();
			// Values are drawn shifted up by one line. That puts the current value, layout line
			// mVisibleValues / 2 + 1, on screen exactly where layout line mVisibleValues / 2 lies.
			mValuesLayout.getLineBounds(mVisibleValues / 2, bounds);
			// While scrolling, the text sits 2 px right of the values column; otherwise it is
			// centred using mCurrentValueWidth.
			int x = mScrollPerformed ? getWidth() / 2 + mValueWidth / 2 + 2
					: getWidth() / 2 - mCurrentValueWidth / 2;
			canvas.save();
			canvas.translate(x, bounds.top);
			mCurrentValueLayout.draw(canvas);
			canvas.restore();
		}
	}

	private void onDrawValues(Canvas canvas) {
		if (mValuesLayout != null) {
			
			int top = mValuesLayout.getLineTop(1);
			int left = (getWidth() / 2 - mValueWidth / 2);
			// Subtracting lineTop(1) hides the first line, and adding the offset moves the rest
			// with the drag. For example, lineTop(1) of 55 and an offset of 20 translate by -35.
			int translateY = mScrollOffset - top;
			canvas.save();
			canvas.translate(left, translateY);
			mValuesLayout.draw(canvas);
			canvas.restore();
		}
	}

	protected void createLayout() {
		Paint.FontMetrics fm = mValuesPaint.getFontMetrics();
		// Spreads the height left over after mVisibleValues lines across the gaps between them. A
		// 250 px view with 30 px lines and 5 rows gives (250 - 150) / 4 = 25 px per line.
		// mVisibleValues must be at least 2.
		int lineHeight = (int) Math.ceil(fm.descent - fm.ascent);
		int lineSpace = (getMeasuredHeight() - lineHeight * mVisibleValues)
				/ (mVisibleValues - 1);
		String valuesLayout = buildValues(isFinished());
		mValuesLayout = new TextLayout(valuesLayout, mValuesPaint, lineSpace,
				mValueWidth);

		// Without a label, no separate current-value layout is built or dropped.
		if (TextUtils.isEmpty(mLabel)) {
			return;
		}

		if (mCurrentValueLayout == null) {
			
			String currentValueLayout = null;
			// The overlay text is built only while no scroll is under way.
			if(!mScrollPerformed) {
				currentValueLayout = getValue(mCurrentValueIndex).toString() + " " + mLabel.toString();
			}			
			if(currentValueLayout != null) {
				// Width is measured on the zero-padded value so the label stays put
				String s = String.format("%03d", Integer.valueOf(getValue(mCurrentValueIndex).toString()));
				mCurrentValueWidth = (int) Math.ceil(Layout
						.getDesiredWidth(s + " " + mLabel.toString(), mCurrentValuePaint));
				mCurrentValueLayout = new TextLayout(currentValueLayout,
						mCurrentValuePaint, lineSpace, mCurrentValueWidth);
			}
		} else {
			// A scroll in progress drops the overlay, and buildValues then puts the current value
			// back inside the moving list.
			if (!isFinished()) {
				mCurrentValueLayout = null;
			}
		}
	}

	private void eraseLayout() {
		// Flags scrolling only when none is already in progress, and only once until isTouch is
		// cleared.
		if (isFinished()) {
			if (!isTouch) {
				startScrolling();
				isTouch = true;
			}
		}
	}

	protected String buildValues(boolean scrolling) {
		// Example: 5 visible rows at index 10 give indices 7 to 13, which is seven lines. The
		// extra line at each end can be scrolled partly into view.
		int space = mVisibleValues / 2 + 1;
		int start = mCurrentValueIndex - space;
		int end = mCurrentValueIndex + space;

		StringBuilder text = new StringBuilder();
		for (int i = start; i <= end; i++) {
			CharSequence value = getValue(i);
			// While idle with a label, the current row is left blank because onDrawValue draws it
			// together with the label.
			if ((!TextUtils.isEmpty(mLabel) && isFinished()) && (i == mCurrentValueIndex)) {
				text.append("\n");
			} else {
				text.append(value.toString());
				text.append("\n");				
			}
		}
		// Drops the trailing newline, so the text has exactly end - start + 1 lines.
		text.delete(text.length() - 1, text.length());

		return text.toString();
	}

	protected CharSequence getValue(int index) {
		CharSequence value = "";
		if (getmValues() == null || getmValues().length == 0) {
			return "";
		}
		
		// Without cycling, indices below 0 or past the end give "", which leaves blank rows at
		// both ends of the list.
		if (mCycle || (index >= 0 && index <= getmValues().length)) {
			index = getValueIndex(index);
			if (index < getmValues().length) {
				// Values longer than four characters are cut to three characters plus a dot, so
				// "Monday" shows as "Mon.".
				if (getmValues()[index].length() > 4) {
					value = getmValues()[index].subSequence(0, 3);
					value = value + ".";
				} else {
					value = getmValues()[index];
				}
			}
		}

		return value;
	}

	protected int getValueIndex(int index) {
		// Requires a non-empty array. With 12 values, -1 becomes 11, and with cycling on, 13
		// becomes 1.
		while (index < 0) {
			index += getmValues().length;
		}

		return mCycle ? (index % getmValues().length) : index;
	}

	private void startScrolling() {
		if (!mScrollPerformed) {
			mScrollPerformed = true;
		}
	}

	private void finishScrolling() {
		if (mScrollPerformed) {
			mScrollPerformed = false;
		}

		// Dropping the layouts also zeroes mScrollOffset, so the list redraws at rest on the
		// current index.
		invalidLayouts();
		invalidate();
		if (mUpdateListener != null) {
			mUpdateListener.onInvalidate();
		}
	}

	private void invalidLayouts() {
		mValuesLayout = null;
		mCurrentValueLayout = null;
		mScrollOffset = 0;
	}

	private void onScrolling(float delta) {
		int scroll = 0;

		mScrollOffset += delta;

		// Counts whole rows passed, truncated toward zero: with 50 px rows an offset of 120 gives
		// 2, and 20 px remains after the shift.
		scroll = mScrollOffset / getValueHeight();
		int index = mCurrentValueIndex - scroll;
		if (getmValues().length > 0 && mCycle) {
			index = getValueIndex(index);
		} else if (mScrollPerformed) {
			if (index < 0) {
				scroll = mCurrentValueIndex;
				index = 0;
			} else if (index >= getmValues().length) {
				scroll = mCurrentValueIndex - getmValues().length + 1;
				index = getmValues().length - 1;
			}
		} else {
			index = Math.min(Math.max(index, 0), getmValues().length - 1);
		}

		// setValue() resets the offset, so keep the value from before it
		int offset = mScrollOffset;
		if (index != mCurrentValueIndex) {
			setValue(index, false);
		} else {
			invalidate();
			if (mUpdateListener != null) {
				mUpdateListener.onInvalidate();
			}
		}

		int height = getHeight();
		mScrollOffset = offset - scroll * getValueHeight();
		// An offset larger than the view height is folded into the range from one height up to
		// just under two.
		if (mScrollOffset > height) {
			mScrollOffset = mScrollOffset % height + height;
		}
	}

	private void setValue(int index, boolean animated) {
		if (getmValues() == null || getmValues().length == 0) {
			return;
		}

		// Out-of-range indices are ignored unless cycling is on.
		if (!mCycle && (index < 0 || index >= getmValues().length)) {
			return;
		}

		index = getValueIndex(index);
		if (index != mCurrentValueIndex) {
			if (animated) {
				// The animated path only starts a scroll toward the target row. The index then
				// changes step by step as onScrolling crosses row boundaries.
				mScroller.forceFinished(true);
				mLastScrollY = mScrollOffset;
				int scroll = (index - mCurrentValueIndex) * getValueHeight();

				mScroller.startScroll(0, mLastScrollY, 0, scroll - mLastScrollY,
						SCROLL_DURATION);
				setMessage(MSG_SCROLL);

				startScrolling();
			} else {
				// The immediate path drops the layouts and the offset, records the old index,
				// notifies the listener and asks for a redraw.
				invalidLayouts();
				mOldValueIndex = mCurrentValueIndex;
				mCurrentValueIndex = index;

				if (mChangedListener != null) {
					mChangedListener.onWheelChanged(getOldValue(),
							getCurrentValue());
				}

				invalidate();
				if (mUpdateListener != null) {
					mUpdateListener.onInvalidate();
				}
			}
		}
	}

	private class AnimeHandler extends Handler {
		public void handleMessage(Message msg) {
			mScroller.computeScrollOffset();
			int currY = mScroller.getCurrY();
			// The sign is inverted so that a rising scroller Y lowers mScrollOffset and raises the
			// index.
			int delta = mLastScrollY - currY;

			mLastScrollY = currY;

			if (delta != 0) {
				onScrolling(delta);
			}

			// Within MIN_SCROLL_DELTA of the target, the scroller is stopped so that the loop can
			// end.
			if (Math.abs(currY - mScroller.getFinalY()) < MIN_SCROLL_DELTA) {
				currY = mScroller.getFinalY();
				mScroller.forceFinished(true);
			}
			// Reposts the same message until the scroller finishes. A MSG_SCROLL run then calls
			// onJustify, which may start a MSG_JUSTIFY run that ends in finishScrolling.
			if (!mScroller.isFinished()) {
				sendEmptyMessage(msg.what);
			} else if (msg.what == MSG_SCROLL) {
				onJustify();
			} else {
				finishScrolling();
			}
		}
	};

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		public boolean onDown(MotionEvent e) {
			// A touch during an animation stops the scroller and removes pending steps. The return
			// value reports whether that happened.
			if (mScrollPerformed) {
				mScroller.forceFinished(true);
				clearMessages();
				return true;
			}

			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			startScrolling();
			// distanceY is positive when the finger moves up, so it is negated: dragging down
			// raises the offset and lowers the index.
			onScrolling(-distanceY);

			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// The fling starts from an absolute position: index 3 with 50 px rows and an offset of
			// 10 gives 160. Without cycling the range runs from 0 to values.length rows.
			mLastScrollY = mCurrentValueIndex * getValueHeight()
					+ mScrollOffset;

			int maxY = mCycle ? Integer.MAX_VALUE : getmValues().length
					* getValueHeight();
			int minY = mCycle ? -maxY : 0;

			// The velocity is halved and negated to match the sign used in onScroll.
			mScroller.fling(0, mLastScrollY, 0, (int) -velocityY / 2, 0, 0,
					minY, maxY);
			setMessage(MSG_SCROLL);

			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			isTouch = false;
			int visible = mVisibleValues;
			int values = visible / 2;
			Rect rect = new Rect();
			// Finds the tapped line, using the layout's line bounds as view coordinates. A tap on
			// the middle line only clears the scrolling state.
			mValuesLayout.getLineBounds(values, rect);
			int top = rect.top;
			int bottom = rect.bottom;
			int tmp = (int) e.getY();
			int i;

			if (tmp >= top) {
				if (tmp <= bottom) {
					mScrollPerformed = false;
					return true;
				}
				// If no line matches, i ends one step past the searched range, at visible + 1 or
				// at -1.
				for (i = values + 1; i <= visible; i++) {
					mValuesLayout.getLineBounds(i, rect);
					top = rect.top;
					bottom = rect.bottom;
					if (tmp >= top && tmp <= bottom) {
						break;
					}

				}

			} else {
				for (i = values - 1; i >= 0; i--) {
					mValuesLayout.getLineBounds(i, rect);
					top = rect.top;
					bottom = rect.bottom;
					if (tmp >= top && tmp <= bottom) {
						break;
					}
				}
			}

			invalidate();
			if (mUpdateListener != null) {
				mUpdateListener.onInvalidate();
			}

			mScroller.startScroll(0, mLastScrollY, 0, (i - values) * getValueHeight() + mScrollOffset);
			setMessage(MSG_SCROLL);

			return true;
		}

	}

	private void setMessage(int what) {
		// Removes pending steps first, so only one animation loop runs at a time.
		clearMessages();
		mhHandler.sendEmptyMessage(what);
	}

	private void clearMessages() {
		mhHandler.removeMessages(MSG_SCROLL);
		mhHandler.removeMessages(MSG_JUSTIFY);
	}

	public void setCurrentValue(int index) {
		setValue(index, false);
	}

	public void setCurrentValue(CharSequence value) {
		if (getmValues() != null) {
			for (int i = 0; i < getmValues().length; i++) {
				// Selects the first equal entry. If nothing matches, the index stays as it was.
				if (getmValues()[i].equals(value)) {
					setValue(i, false);
					break;
				}
			}
		}
	}

	public void setWheelValues(CharSequence[] values) {
		setmValues(values);
		// setmValues alone does not update mValueWidth, so it is recomputed here.
		mValueWidth = initValueWidth();
	}

	public CharSequence getOldValue() {
		// The value passes through getValue, so shortening and out-of-range blanks apply here too.
		return getValue(mOldValueIndex);
	}

	public CharSequence getCurrentValue() {
		return getValue(mCurrentValueIndex);
	}

	public interface OnWheelChangedListener {
		public void onWheelChanged(CharSequence oldValue,
				CharSequence newValue);
	}

	public interface OnUpdateListener {
		public void onInvalidate();
	}

	private OnUpdateListener mUpdateListener;
	private OnWheelChangedListener mChangedListener;

	public void setOnUpdateListener(OnUpdateListener listener) {
		this.mUpdateListener = listener;
	}

	public void setOnChangedListener(OnWheelChangedListener listener) {
		this.mChangedListener = listener;
	}

	class TextLayout extends StaticLayout {

		public TextLayout(CharSequence text, TextPaint paint, int space, int width) {
			// A StaticLayout centred within width, with line spacing multiplier 1, space extra
			// pixels added to each line, and no font padding.
			super(text, paint, width, Layout.Alignment.ALIGN_CENTER, 1, space, false);
		}
	}

	public CharSequence[] getmValues() {
		return mValues;
	}

	public void setmValues(CharSequence[] mValues) {
		this.mValues = mValues;
	}

}
