/*
 * A SeekBar whose progress track and thumb come from skin drawables named in XML attributes. When
 * the names are present, the overridden setters ignore the drawable passed in and rebuild it from
 * those names. Otherwise they pass it through unchanged. On a skin change, both drawables are
 * rebuilt, but only when all four names are set.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.skindb.SkinOperation;

public class SeekBarEx extends SeekBar implements SkinOperation.OnSkinChangedListener {

    private SkinOperation mOperation;
    private String mProgressBgName;
    private String mProgressName;
    private Context mContext;
    private String mThumbPressed;
    private String mThumbNormal;

    public SeekBarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        getCustomProperty(context, attrs);
    }

    public SeekBarEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getCustomProperty(context, attrs);
    }

    @Override
    public void setThumb(Drawable thumb) {
        // The base SeekBar constructor calls this before getCustomProperty has run, when the names
        // are still null, so the passed drawable is used at that point.
        if (mThumbNormal != null && mThumbPressed != null) {
            setThumb();
        } else {
            // Without both thumb names, the drawable passed in is used as it is.
            super.setThumb(thumb);
        }

    }

    @Override
    public void setProgressDrawable(Drawable d) {
        if (mProgressBgName != null && mProgressName != null) {
            // With both names set, the drawable passed in is ignored.
            setLayerDrawable();
        } else {
            super.setProgressDrawable(d);
        }
    }

    private void setThumb() {
        // The normal and pressed names become one state-list drawable.
        super.setThumb(mOperation.getStateListDrawable(
                mContext, mThumbNormal, mThumbPressed));
    }

    private void setLayerDrawable() {
        // The background and progress names become one layered drawable.
        super.setProgressDrawable(mOperation.getLayerDrawable(mContext, mProgressBgName,
                mProgressName));
    }

    @Override
    public void onSkinChanged() {
        onSkinChangedLocal();
    }

    private void onSkinChangedLocal() {
        // A partial set of names leaves both drawables untouched here.
        if (mThumbNormal != null && mProgressBgName != null && mProgressName != null
                && mThumbPressed != null) {
            setLayerDrawable();
            setThumb();
        }
    }

    private void getCustomProperty(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.SeekBarEx);

        // Styleable indexes: 0 is the progress, 1 the background, 2 the normal thumb, 3 the
        // pressed thumb.
        mProgressBgName = a.getString(1);
        mProgressName = a.getString(0);
        mThumbNormal = a.getString(2);
        mThumbPressed = a.getString(3);
        a.recycle();
        mOperation = new SkinOperation(context);
        mOperation.setOnSkinChangedListener(this);
        // Applies the skin once after the names are read, replacing whatever the base constructor
        // set.
        onSkinChangedLocal();
    }

}
