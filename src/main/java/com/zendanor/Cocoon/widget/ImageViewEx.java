package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.skindb.SkinOperation;

/**
 * ImageView whose background and image are skin names, applied again on each skin change. Unlike
 * ImageButtonEx, it has no state-list lookup.
 */
public class ImageViewEx extends ImageView implements SkinOperation.OnSkinChangedListener {
    private String mBgImgName = null;
    private String mImgSrc = null;
    private String mBgColorName = null;
    private SkinOperation mOperation = null;

    /**
     * ImageViewEx.
     *
     * @param context
     *            - Context.
     * @param attrs
     *            - AttributeSet.
     */
    public ImageViewEx(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0 so both constructors read the skin attributes.
        this(context, attrs, 0);
    }

    /**
     * ImageViewEx.
     *
     * @param context
     *            - Context.
     * @param attrs
     *            - AttributeSet.
     * @param defStyle
     *            - int, the def style for construct function.
     */
    public ImageViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        getCustomProperty(context, attrs);
    }

    /**
     * Set background resource skin.
     *
     * @param handle
     *            - String, A image handle.
     */
    public void setBackgroundResourceSkin(String handle) {
        mBgImgName = handle;
        setBackgroundResource(mBgImgName);
    }

    /**
     * Set background resource skin.
     *
     * @param handle
     *            - int, A image resource id.
     */
    public void setBackgroundResourceSkin(int handle) {
        // The id is converted to a skin name and stored, so later skin changes reapply it.
        setBackgroundResourceSkin(mOperation.findResourceName(handle));
    }


    /**
     * Set background color skin.
     *
     * @param colorName
     *            - String, A color name.
     */
    public void setBackgroundColorSkin(String colorName) {
        mBgColorName = colorName;
        setBackgroundColor(mBgColorName);
    }

    /**
     * Set background color skin.
     *
     * @param colorId
     *            - int, A color resource id.
     */
    public void setBackgroundColorSkin(int colorId) {
        // Same as above for colors: the id becomes a stored color name.
        setBackgroundColorSkin(mOperation.findColorName(colorId));
    }

    /**
     * Set image resource skin.
     *
     * @param name
     *            - String, An image name.
     */
    public void setImageResourceSkin(String name) {
        mImgSrc = name;
        setImageResource(mImgSrc);
    }

    /**
     * Set image resource skin.
     *
     * @param resId
     *            - int, A resource id.
     */
    public void setImageResourceSkin(int resId) {
        setImageResourceSkin(mOperation.findResourceName(resId));
    }

    @Override
    public void onSkinChanged() {
        onSkinChangedLocal();
    }

    private void onSkinChangedLocal() {
        // The background image name wins over the color. The color applies only when the image
        // name is null or empty.
        if (!TextUtils.isEmpty(mBgImgName)) {
            setBackgroundResource(mBgImgName);
        } else {
            setBackgroundColor(mBgColorName);
        }
        setImageResource(mImgSrc);
    }

    private void getCustomProperty(Context context, AttributeSet attrs) {
        // attrs may be null for views built in code. Then every name stays null, but mOperation is
        // still created so the skin setters work.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ImageViewEX);
            mBgImgName = a.getString(1);
            mImgSrc = a.getString(2);
            mBgColorName = a.getString(0);
            a.recycle();
        }

        // Must exist before onSkinChangedLocal and before any skin setter runs.
        mOperation = new SkinOperation(context);
        mOperation.setOnSkinChangedListener(this);

        onSkinChangedLocal();
    }

    private void setBackgroundResource(String name) {
        if (!TextUtils.isEmpty(name)) {
            super.setBackgroundResource(mOperation.getResourceId(name));
        }
    }

    private void setImageResource(String name) {
        if (!TextUtils.isEmpty(mImgSrc)) {
            super.setImageResource(mOperation.getResourceId(mImgSrc));
        }
    }

    private void setBackgroundColor(String colorName) {
        // A null or empty name leaves the current background color unchanged.
        if (!TextUtils.isEmpty(colorName)) {
            super.setBackgroundColor(mOperation.getColor(colorName));
        }
    }
}
