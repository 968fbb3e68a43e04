/*
 * A seek bar built on StylishProgressBar that draws a thumb whose vertical position follows a
 * piecewise-linear curve of (x, y) fraction points, read from XML attributes or set in code. A
 * touch that lands on the thumb starts a relative drag: the new progress is the progress at
 * touch-down plus the horizontal travel, as a fraction of the content width, times max. A tap on
 * the track away from the thumb steps the progress by the key increment towards the tap, and the
 * left and right d-pad keys step it the same way. Every progress refresh moves the thumb through
 * setThumbPos and then reports to the listener. The scale map drives thumb placement, hit-testing
 * and the optional red guide lines, and its cached key array must be reset to null whenever the
 * map changes.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zendanor.Cocoon.R;

import java.util.SortedMap;
import java.util.TreeMap;

public class StylishSeekBar extends StylishProgressBar {
    /**
     * Listener callbacks; onProgressChanged fires from onProgressRefresh, and the tracking
     * callbacks fire after mIsDragging has been updated, so isDragging() already reflects the new
     * state inside them.
     */
    public interface OnSeekBarChangeListener {
        /**
         * シークバーの進捗が変わった時に呼び出される。
         * @param seekBar the seek bar whose progress changed.
         * @param progress changed progress
         * @param fromUser ユーザーによるものかどうかを示す値
         */
        void onProgressChanged(StylishSeekBar seekBar, int progress, boolean fromUser);

        /**
         * タッチを開始する直前に呼び出されます。
         *
         * @param seekBar the seek bar being touched.
         */
        void onStartTrackingTouch(StylishSeekBar seekBar);

        /**
         * タッチが終了した時に呼び出されます。
         *
         * @param seekBar the seek bar being touched.
         */
        void onStopTrackingTouch(StylishSeekBar seekBar);
    }

    /**
     * When false, onTouchEvent returns false at once, but onKeyDown checks only isEnabled(), so
     * keys still move the progress.
     */
    boolean mIsUserSeekable = true;

    /**
     * Set only by super_onStartTrackingTouch and cleared only by super_onStopTrackingTouch;
     * ACTION_MOVE follows the finger only while it is true.
     */
    private boolean mIsDragging;
    /**
     * Assigned only in the attribute constructors, so with the one-argument constructor it stays 0
     * and any horizontal movement counts as past the slop.
     */
    private int mScaledTouchSlop;
    /**
     * Drags are relative: trackTouchEvent measures travel from this x and adds it to
     * mProgressAtLastTouchDown, so the thumb does not jump to the finger.
     */
    private float mTouchDownX;
    private int mProgressAtLastTouchDown;

    /**
     * Step used by both d-pad keys and track taps; the attribute default is 1, and the
     * one-argument constructor leaves it 0 until setKeyProgressIncrement is called.
     */
    private int mKeyProgressIncrement;
    /**
     * Keys are x as a fraction of content width, values are the thumb centre's y as a fraction of
     * content height; the TreeMap keeps keys ascending, which the segment search in
     * calcThumbYScale relies on.
     */
    private SortedMap<Float, Float> mThumbYScales = new TreeMap<Float, Float>();
    /**
     * Sorted copy of the map's keys, rebuilt lazily by calcThumbYScale; every code path that
     * rewrites the map sets this back to null.
     */
    private Float[] mCacheThumbYScaleKeys;

    private Drawable mThumbDrawable;

    float mTouchProgressOffset;

    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    /**
     * Skin resource name for the thumb; when non-empty it is reloaded on every skin change and
     * replaces the android:thumb drawable.
     */
    private String mSkinThumb;

    private boolean mShowThumbOffsets = false;
    private Paint mPenForDrawThumbOffsets;
    /**
     * Four floats per segment (x0, y0, x1, y1) for Canvas.drawLines; sized by
     * buildThumbOffsetLinePoints and filled on each onDraw.
     */
    private float[] mThumbOffsetLinePoints;

    /**
     * Scratch rectangles reused by isOnThumb so hit-testing allocates nothing per touch.
     */
    private Rect mTmpRect = new Rect();
    private Rect mTmpRect2 = new Rect();


    public StylishSeekBar(Context context) {
        super(context);
        initialize();
    }

    public StylishSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public StylishSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    /**
     * Reads android:thumb (falling back to a platform drawable), then styleable indices 0 to 3:
     * key increment, show-offsets flag, skin thumb name and the scale curve string.
     */
    private void initialize(AttributeSet attrs) {
        initialize();

        setThumb(getContext().getResources().getDrawable(
                attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "thumb", android.R.drawable.btn_default_small)));

        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        TypedArray attributes =
                getContext().obtainStyledAttributes(attrs, R.styleable.StylishSeekBar);
        if (attributes != null) {
            mSkinThumb = attributes.getString(2);
            mKeyProgressIncrement = attributes.getInt(0, 1);

            // Format: "x1:y1,x2:y2,..."
            String scalesString = attributes.getString(3);
            if (scalesString != null) {
                String[] scaleStrings = scalesString.split(",");
                // A string with only one point, such as "0.5:0.5", leaves the current map
                // untouched; "0:0.5, 1:0.2" replaces it with two points. Items without a colon are
                // skipped, and a non-numeric part makes Float.parseFloat throw.
                if (scaleStrings != null && 1 < scaleStrings.length) {
                    mThumbYScales.clear();
                    for (String xyString : scaleStrings) {
                        String []xyStrings = xyString.split(":");
                        if (2 <= xyStrings.length) {
                            float x = Float.parseFloat(xyStrings[0].trim());
                            float y = Float.parseFloat(xyStrings[1].trim());
                            mThumbYScales.put(x, y);
                        }
                    }
                    mCacheThumbYScaleKeys = null;
                }
            }

            // Runs after the curve is parsed so the guide-line buffer is sized from the new map.
            setShowThumbOffsets(attributes.getBoolean(1, false));

            attributes.recycle();

            // Loads the skin thumb last so that, when a name is set, it overrides the
            // android:thumb drawable chosen above.
            onSkinChangedInternal();
        }
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();

        onSkinChangedInternal();
    }

    private void onSkinChangedInternal() {
        setThumbResource(mSkinThumb);
    }

    /**
     * Stores the name so later onSkinChanged calls reload it, then applies it at once; an empty
     * name changes nothing.
     */
    public void setThumbResourceSkin(String resourceName) {
        mSkinThumb = resourceName;
        setThumbResource(mSkinThumb);
    }

    private void setThumbResource(String resourceName) {
        if (!TextUtils.isEmpty(resourceName)) {
            setThumb(getContext().getResources().getDrawable(mOperation.getResourceId(resourceName)));
        }
    }

    /**
     * Reads the array as x, y pairs, so {0, 0.5, 1, 0.2} gives two points and a trailing odd value
     * is ignored; null leaves the curve as it is.
     */
    public synchronized void setThumbOffsetScales(float []scales) {
        if (scales != null) {
            mThumbYScales.clear();
            for (int i = 0; i < scales.length / 2; i++) {
                mThumbYScales.put(scales[i * 2], scales[i * 2 + 1]);
            }
            buildThumbOffsetLinePoints();
            mCacheThumbYScaleKeys = null;
        }
    }

    /**
     * The red stroke paint is created on the first enable and kept when showing is turned off.
     */
    public synchronized void setShowThumbOffsets(boolean show) {
        mShowThumbOffsets = show;

        if (mShowThumbOffsets) {
            if (mPenForDrawThumbOffsets == null) {
                mPenForDrawThumbOffsets = new Paint();
                mPenForDrawThumbOffsets.setStyle(Paint.Style.STROKE);
                mPenForDrawThumbOffsets.setColor(Color.RED);
            }
            buildThumbOffsetLinePoints();
        }
    }

    public synchronized boolean isShowThumbOffsets() {
        return mShowThumbOffsets;
    }

    /**
     * n points make n - 1 segments of four coordinates; the buffer is only rebuilt while guide
     * lines are shown.
     */
    private void buildThumbOffsetLinePoints() {
        if (mShowThumbOffsets) {
            mThumbOffsetLinePoints = new float[4 * (mThumbYScales.size() - 1)];
        }
    }

    /**
     * With fewer than two points the thumb is centred (0.5). Otherwise x is located in a segment
     * and y is linearly interpolated, e.g. points 0→0.5 and 1→0.2 at x = 0.5 give 0.5 + (−0.3 ×
     * 0.5 / 1) = 0.35.
     */
    private float calcThumbYScale(float x) {
        if (mThumbYScales.size() < 2) {
            return 0.5f;
        }
        if (mCacheThumbYScaleKeys == null) {
            mCacheThumbYScaleKeys = mThumbYScales.keySet().toArray(new Float[0]);
        }
        Float []keys = mCacheThumbYScaleKeys;

        for (int i = 1; i < keys.length; i++) {
            // Both ends are inclusive, so at a shared key the earlier segment wins, and both give
            // that key's y.
            if (keys[i - 1] <= x && x <= keys[i]) {
                float startY = mThumbYScales.get(keys[i - 1]);
                float endY = mThumbYScales.get(keys[i]);
                return startY + (endY - startY) * (x - keys[i - 1]) / (keys[i] - keys[i - 1]);
            }
        }
        // Outside the defined range: extrapolate from the nearest segment.
        if (x <= keys[0]) {
            float startY = mThumbYScales.get(keys[0]);
            float endY = mThumbYScales.get(keys[1]);
            return startY + (endY - startY) * (x - keys[0]) / (keys[1] - keys[0]);
        }
        float startY = mThumbYScales.get(keys[keys.length - 2]);
        float endY = mThumbYScales.get(keys[keys.length - 1]);
        return startY + (endY - startY) * (x - keys[keys.length - 2]) / (keys[keys.length - 1] - keys[keys.length - 2]);
    }

    /**
     * Converts the touch to content fractions and accepts it if y lies within a band around the
     * curve's y at that x. The band's half-height is half the thumb's intrinsic height, or a third
     * of the content height without a thumb. Example: content height 100, thumb 40 → 0.2; curve y
     * 0.5 → accepted for 0.3 < y < 0.7.
     */
    private boolean isOnTrack(float x, float y) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int width = getWidth() - paddingLeft - getPaddingRight();
        int height = getHeight() - paddingTop - getPaddingBottom();

        x = (x - paddingLeft) / width;
        y = (y - paddingTop) / height;

        float scaledThumbHeight = 0;
        if (mThumbDrawable != null) {
            scaledThumbHeight = mThumbDrawable.getIntrinsicHeight() / 2;
        }
        else {
            scaledThumbHeight = height / 3.0f;
        }
        scaledThumbHeight = scaledThumbHeight / height;

        float trackY = calcThumbYScale(x);

        return ((trackY - scaledThumbHeight) < y && y < (trackY + scaledThumbHeight));
    }

    /**
     * With no thumb every touch counts as a thumb hit. Otherwise the thumb bounds are shifted left
     * by getThumbOffset to match where onDraw paints them and trimmed by a tenth of their size on
     * each side. They are then tested against a box of ±1/5 thumb size around the touch. Example:
     * 50-px thumb at left 100 → 75..125, trimmed to 80..120, touch box ±10.
     */
    private boolean isOnThumb(float x, float y) {
        if (mThumbDrawable == null) {
            return true;
        } else {
            mTmpRect.set(mThumbDrawable.getBounds());
            int thumbOffset = getThumbOffset();
            mTmpRect.left -= thumbOffset;
            mTmpRect.right -= thumbOffset;
            int scaledThumbWidth = mTmpRect.width() / 5;
            int scaledThumbHeight = mTmpRect.height() / 5;
            mTmpRect.top += scaledThumbHeight / 2;
            mTmpRect.left += scaledThumbWidth / 2;
            mTmpRect.right -= scaledThumbWidth / 2;
            mTmpRect.bottom -= scaledThumbHeight / 2;

            x -= getPaddingLeft();
            y -= getPaddingTop();

            mTmpRect2.set((int) (x - scaledThumbWidth), (int) (y - scaledThumbHeight), (int) (x + scaledThumbWidth), (int) (y + scaledThumbHeight));
            return Rect.intersects(mTmpRect, mTmpRect2);
        }
    }

    public boolean isDragging(){
    	return mIsDragging;
    }
    
    /**
     * Keeps the thumb in step with the new progress before telling the listener, so a listener
     * reading the thumb sees it already moved.
     */
    @Override
    void onProgressRefresh(float scale, boolean fromUser) {
        super.onProgressRefresh(scale, fromUser);

        final Drawable thumb = mThumbDrawable;
        if (thumb != null) {
            setThumbPos(getWidth(), thumb, scale);
            invalidate();
        }

        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    /**
     * Sets a listener to receive notifications of changes to the SeekBar's progress level. Also
     * provides notifications of when the user starts and stops a touch gesture within the SeekBar.
     *
     * @param l The seek bar notification listener
     *
     * @see StylishSeekBar.OnSeekBarChangeListener
     */
    public void setOnSliderChangeListener(OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    void onStartTrackingTouch() {
        super_onStartTrackingTouch();

        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    void onStopTrackingTouch() {
        super_onStopTrackingTouch();

        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Unhooks the old drawable's callback and requests layout only if the intrinsic size changed.
     * needUpdate is false on the first thumb or when the same drawable is set again, so then no
     * position update or state copy happens here; onSizeChanged or the next progress refresh
     * places it.
     */
    public void setThumb(Drawable thumb) {
        boolean needUpdate;
        if (mThumbDrawable != null && thumb != mThumbDrawable) {
            mThumbDrawable.setCallback(null);
            needUpdate = true;
        } else {
            needUpdate = false;
        }

        if (thumb != null) {
            thumb.setCallback(this);
            if (needUpdate && (thumb.getIntrinsicWidth() != mThumbDrawable.getIntrinsicWidth()
                    || thumb.getIntrinsicHeight() != mThumbDrawable.getIntrinsicHeight())) {
                requestLayout();
            }
        }
        mThumbDrawable = thumb;
        invalidate();

        if (needUpdate) {
            if (thumb != null && thumb.isStateful()) {
                thumb.setState(getDrawableState());
            }

            updateThumbPos(getWidth(), getHeight());
        }
    }

    /**
     * @return The offset between the thumb's bounds and its drawable's bounds
     */
    public int getThumbOffset() {
        // Half the thumb's width; onDraw shifts left by this so the thumb is centred on the
        // progress position.
        return mThumbDrawable.getIntrinsicWidth() / 2;
    }

    /**
     * A Seekbar will increment its progress by this amount when it is moved using the keyboard when
     * the keyboard's focus is on the Seekbar.
     *
     * @param increment The increment amount, if negative, it is changed to its opposite.
     *
     * @see #getKeyProgressIncrement()
     */
    public void setKeyProgressIncrement(int increment) {
        // A negative step is stored as its absolute value, e.g. −3 becomes 3.
        mKeyProgressIncrement = increment < 0 ? -increment : increment;
    }

    /**
     * Returns the increment amount.
     *
     * @return The increment amount.
     *
     * @see #setKeyProgressIncrement(int)
     */
    public int getKeyProgressIncrement() {
        return mKeyProgressIncrement;
    }

    
    /**
     * Derives the progress fraction itself, using 0 when max is 0 or less to avoid dividing by
     * zero, then sizes the progress drawable to the content area and places the thumb.
     */
    private void updateThumbPos(int w, int h) {
        final Drawable d = getProgressDrawable();

        final Drawable thumb = mThumbDrawable;
        final int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();

        // The max height does not incorporate padding, whereas the height
        // parameter does.
        final int maxHeight = Math.min(getInternalMaxHeight(), h - getPaddingTop() - getPaddingBottom());
        
        float scale;
        final int max = getMax();
        if (0 < max) {
            scale = getProgress() / (float) max;
        }
        else {
            scale = 0.0f;
        }
        if (thumbHeight > maxHeight) {
            if (thumb != null) {
                setThumbPos(w, thumb, scale);
            }
            if (d != null) {
                d.setBounds(0, 0, 
                		w - getPaddingRight() - getPaddingLeft(), 
                		(h - getPaddingBottom()) - getPaddingTop());
            }
        } 
        else {
            if (d != null) {
                d.setBounds(0, 0, 
                		w - getPaddingRight() - getPaddingLeft(), 
                		h - getPaddingBottom() - getPaddingTop());
            }
            if (thumb != null) {
                setThumbPos(w, thumb, scale);
            }
        }
    }

    /**
     * @param w Width of this progress bar.
     */
    private void setThumbPos(int w, Drawable thumb, float scale) {
        // Thumb level follows the progress fraction on Drawable's 0..10000 range. Horizontally the
        // thumb's left edge sits at fraction × content width. Vertically the curve is sampled at
        // the progress fraction, and offset centres the thumb on height × y. Example: height 100,
        // y 0.35, thumb 40 → scaledSize 70, offset 15, bounds 15..55, centre 35.
        thumb.setLevel(Math.round(scale*10000));
        final int available = w - getPaddingLeft() - getPaddingRight();
        final int thumbWidth = thumb.getIntrinsicWidth();
        final int thumbHeight = thumb.getIntrinsicHeight();
        final int leftBound = (int)(scale * available);

        final int height = Math.min(getInternalMaxHeight(), 
        		getHeight() - getPaddingTop() - getPaddingBottom());
        final float scaledSize = height * calcThumbYScale(scale) * 2;
        final int offset = (int) Math.floor((scaledSize - thumbHeight) / 2.0f);
        thumb.setBounds(leftBound, offset, leftBound + thumbWidth, offset + thumbHeight);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsUserSeekable || !isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Inside a scrolling container, dragging starts only once the
                // touch slop has been exceeded.
                if (isInScrollingContainer_2()) {
                    mTouchDownX = event.getX();
                    mProgressAtLastTouchDown = getProgress();
                    break;
                }

                if ( !isOnThumb(event.getX(), event.getY()) ) {

                    // A tap on the track steps the progress towards the tap position.
                    if ( isOnTrack(event.getX(), event.getY()) ) {
                        // Converts the tap x to a progress value and steps down if it lies below
                        // the current progress. Example: content width 200, max 100, tap at x 50 →
                        // 25; with progress 60 it steps by −increment.
                        incrementProgressBy(
                                ((event.getX() - getPaddingLeft()) / (getWidth() -
                                        getPaddingLeft() - getPaddingRight()) * getMax() < getProgress()) ? -mKeyProgressIncrement : mKeyProgressIncrement, true);
                    }

                    // Returning false from ACTION_DOWN means Android sends no further events of
                    // this gesture to the view, so a missed tap never starts a drag.
                    return false;
                }
                mTouchDownX = event.getX();
                mProgressAtLastTouchDown = getProgress();
                setPressed(true);

                updateThumbPos(getWidth(), getHeight());
                if (mThumbDrawable != null) {
                    invalidate();
                }

                onStartTrackingTouch();

                // At touch-down the travel is zero, so this re-applies the current progress
                // through the user path.
                trackTouchEvent(event);
                // Stops a scrolling parent from stealing later MOVE events once the drag has
                // begun.
                attemptClaimDrag();
                break;
            }
                
            case MotionEvent.ACTION_MOVE: {
                if (mIsDragging) {
                    trackTouchEvent(event);
                }
                else {
                    final float x = event.getX();
                    // Only reached when no drag started on DOWN; the drag begins once horizontal
                    // travel from the touch-down point exceeds the slop.
                    if (Math.abs(x - mTouchDownX) > mScaledTouchSlop) {
                        setPressed(true);
                        final Drawable thumb = mThumbDrawable;
                        if (thumb != null) {
                            // This may be within the padding region.
                            invalidate(thumb.getBounds());
                        }

						onStartTrackingTouch();
                        trackTouchEvent(event);
                        attemptClaimDrag();
                    }
                }
                break;
            }
                
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    trackTouchEvent(event);

                    onStopTrackingTouch();
                    setPressed(false);
                }
                else {
                    // handle case where the user tapped the track instead of dragging
                    onStartTrackingTouch();
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                }

                updateThumbPos(getWidth(), getHeight());
                invalidate();

                break;
                
            // Unlike ACTION_UP, no final trackTouchEvent runs, so progress keeps the value from
            // the last MOVE.
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                }

                updateThumbPos(getWidth(), getHeight());
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Converts horizontal travel into progress relative to the touch-down value. Example: content
     * width 200, max 100, finger moved +50 px → scale 0.25 → progress at touch-down + 25; the int
     * casts truncate towards zero.
     */
    private void trackTouchEvent(MotionEvent event) {
        final int width = getWidth();
        final int available = width - getPaddingLeft() - getPaddingRight();
        final int x = (int) (event.getX() - mTouchDownX) ;
        float scale = (float) x / (float) available;

        final int progress = (int) (mProgressAtLastTouchDown + scale * getMax());
        setProgress(progress, true);
    }

    /**
     * Null-checked because a detached view has no parent.
     */
    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
    
    /**
     * Marks that the user has started dragging the slider.
     */
    void super_onStartTrackingTouch() {
        mIsDragging = true;
    }

    /**
     * Marks that the user has stopped dragging the slider.
     */
    void super_onStopTrackingTouch() {
        mIsDragging = false;
    }

    /**
     * Left and right step by the key increment only while not already at 0 or max, and consume the
     * key. At a bound, or for other keys, the event goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            int progress = getProgress();
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (progress > 0) {
                    setProgress(progress - mKeyProgressIncrement, true);
                    onKeyChange();
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (progress < getMax()) {
                    setProgress(progress + mKeyProgressIncrement, true);
                    onKeyChange();
                    return true;
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty hook run after each key step; subclasses may override it.
     */
    void onKeyChange(){}

    @Override
    public synchronized void setMax(int max) {
    	super.setMax(max);
    }

    /**
     * Re-places the thumb and progress drawable whenever the view's size changes, since both
     * depend on width and height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateThumbPos(w, h);
    }

    @Override 
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mThumbDrawable != null) {
            canvas.save();
            // Translate the padding. For the x, we need to allow the thumb to
            // draw in its extra space
            canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            mThumbDrawable.draw(canvas);
            canvas.restore();
        }

        // Debug overlay: each pair of consecutive curve points becomes one red segment in content
        // pixels, e.g. (0, 0.5) and (1, 0.2) at 200×100 give a line from (0, 50) to (200, 20). The
        // buffer must already be sized for the current map.
        if (mShowThumbOffsets && 1 < mThumbYScales.size()) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());

            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();

            Float[] scaleKeys = mThumbYScales.keySet().toArray(new Float[0]);
            float lastX = scaleKeys[0] * width, lastY = mThumbYScales.get(scaleKeys[0]) * height;
            for (int i = 1; i < scaleKeys.length; i++) {
                mThumbOffsetLinePoints[(i - 1) * 4] = lastX;
                mThumbOffsetLinePoints[(i - 1) * 4 + 1] = lastY;

                lastX = scaleKeys[i] * width;
                mThumbOffsetLinePoints[(i - 1) * 4 + 2] = lastX;

                lastY = mThumbYScales.get(scaleKeys[i]) * height;
                mThumbOffsetLinePoints[(i - 1) * 4 + 3] = lastY;
            }
            canvas.drawLines(mThumbOffsetLinePoints, mPenForDrawThumbOffsets);

            canvas.restore();
        }
    }

    /**
     * Forwards pressed and other view states to a stateful thumb so it can change its look while
     * being dragged.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        final Drawable thumb = mThumbDrawable;
        if (thumb != null && thumb.isStateful()) {
            int[] state = getDrawableState();
            thumb.setState(state);
        }
    }

    /**
     * Lets invalidateSelf from the thumb redraw this view, pairing with setCallback(this) in
     * setThumb.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mThumbDrawable || super.verifyDrawable(who);
    }

    /**
     * The one-argument constructor runs only this, so no thumb or curve is loaded there and the
     * touch slop stays 0.
     */
    private void initialize(){

    }

    /**
     * Always returns false, keeping ACTION_DOWN on the direct thumb and track hit-testing path.
     */
    private boolean isInScrollingContainer_2() {
        return false;
    }
}
