package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zendanor.Cocoon.skindb.SkinOperation;

/**
 * Horizontal progress bar drawn by a plain View, base of StylishSeekBar. The progress drawable is
 * the android:progressDrawable of the layout; its layer with id android.R.id.progress (or the
 * whole drawable) gets the level 0..10000 of progress / max. On a skin change the drawable is
 * looked up again for the current skin.
 */
public class StylishProgressBar extends View implements SkinOperation.OnSkinChangedListener {

    // Framework attributes read from the layout. obtainStyledAttributes needs them in ascending
    // id order: maxHeight, max, progress, progressDrawable.
    private static final int[] ATTRS = {
            android.R.attr.maxHeight,
            android.R.attr.max,
            android.R.attr.progress,
            android.R.attr.progressDrawable
    };

    protected SkinOperation mOperation;

    private int mProgress = 0;
    private int mMax = 100;
    // Without android:maxHeight the drawable takes the whole content height.
    private int mMaxHeight = Integer.MAX_VALUE;

    private Drawable mProgressDrawable;
    // First-skin resource id of the progress drawable, translated on each skin change.
    private int mProgressDrawableId = 0;

    public StylishProgressBar(Context context) {
        this(context, null);
    }

    public StylishProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StylishProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mOperation = new SkinOperation(context);
        mOperation.setOnSkinChangedListener(this);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyle, 0);
            mMaxHeight = a.getDimensionPixelSize(0, mMaxHeight);
            // Set directly, not through the setters, because the subclass overrides them and its
            // fields are not initialised yet.
            mMax = Math.max(0, a.getInt(1, mMax));
            mProgress = Math.min(Math.max(0, a.getInt(2, mProgress)), mMax);
            mProgressDrawableId = a.getResourceId(3, 0);
            a.recycle();
        }
        onSkinChangedLocal();
    }

    @Override
    public void onSkinChanged() {
        onSkinChangedLocal();
    }

    private void onSkinChangedLocal() {
        if (mProgressDrawableId != 0) {
            setProgressDrawable(getContext().getResources().getDrawable(
                    mOperation.getResourceId(mProgressDrawableId)));
        }
    }

    private void setProgressDrawable(Drawable d) {
        if (mProgressDrawable != null && d != mProgressDrawable) {
            mProgressDrawable.setCallback(null);
        }
        if (d != null) {
            d.setCallback(this);
            if (d.isStateful()) {
                d.setState(getDrawableState());
            }
            d.setBounds(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                    getHeight() - getPaddingTop() - getPaddingBottom());
        }
        mProgressDrawable = d;
        setDrawableLevel(mMax > 0 ? mProgress / (float) mMax : 0.0f);
        requestLayout();
        invalidate();
    }

    public Drawable getProgressDrawable() {
        return mProgressDrawable;
    }

    /**
     * Height limit of the progress drawable in pixels, not counting padding.
     */
    int getInternalMaxHeight() {
        return mMaxHeight;
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    public synchronized int getMax() {
        return mMax;
    }

    /**
     * Sets the upper limit. A progress above the new limit is lowered to it.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            max = 0;
        }
        if (max != mMax) {
            mMax = max;
            if (mProgress > max) {
                mProgress = max;
            }
            refreshProgress(false);
        }
    }

    public synchronized void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Clamps the value to 0..max. Only a changed value refreshes the bar.
     *
     * @param fromUser whether the change comes from the user's touch or key
     */
    public synchronized void setProgress(int progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > mMax) {
            progress = mMax;
        }
        if (progress != mProgress) {
            mProgress = progress;
            refreshProgress(fromUser);
        }
    }

    public synchronized void incrementProgressBy(int diff, boolean fromUser) {
        setProgress(mProgress + diff, fromUser);
    }

    private void refreshProgress(boolean fromUser) {
        onProgressRefresh(mMax > 0 ? mProgress / (float) mMax : 0.0f, fromUser);
    }

    /**
     * Called on every progress change with the new fraction of max.
     */
    void onProgressRefresh(float scale, boolean fromUser) {
        setDrawableLevel(scale);
        invalidate();
    }

    private void setDrawableLevel(float scale) {
        Drawable d = mProgressDrawable;
        if (d != null) {
            Drawable progress = null;
            if (d instanceof LayerDrawable) {
                progress = ((LayerDrawable) d).findDrawableByLayerId(android.R.id.progress);
            }
            // Drawable levels run 0..10000.
            (progress != null ? progress : d).setLevel(Math.round(scale * 10000));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dw = 0;
        int dh = 0;
        if (mProgressDrawable != null) {
            dw = Math.max(0, mProgressDrawable.getIntrinsicWidth());
            dh = Math.min(mMaxHeight, Math.max(0, mProgressDrawable.getIntrinsicHeight()));
        }
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSizeAndState(dw, widthMeasureSpec, 0),
                resolveSizeAndState(dh, heightMeasureSpec, 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mProgressDrawable != null) {
            mProgressDrawable.setBounds(0, 0, w - getPaddingLeft() - getPaddingRight(),
                    h - getPaddingTop() - getPaddingBottom());
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgressDrawable != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            mProgressDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mProgressDrawable != null && mProgressDrawable.isStateful()) {
            mProgressDrawable.setState(getDrawableState());
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mProgressDrawable || super.verifyDrawable(who);
    }
}
