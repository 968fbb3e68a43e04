/*
 * An ImageButton whose background and image are named skin entries, kept as names and resolved
 * again on each skin change. Each name is first looked up in IconState as a state-list drawable.
 * When none is found, SkinOperation turns it into a resource id. The background uses the image
 * name when one is set, and the color name only otherwise.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.skindb.IconState;
import com.zendanor.Cocoon.skindb.SkinOperation;

public class ImageButtonEx extends ImageButton implements SkinOperation.OnSkinChangedListener {
    private String mBgImgName = null;
    private String mImgSrc = null;
    private String mBgColorName = null;
    private SkinOperation mOperation = null;

    /**
     * ImageButtonEx.
     *
     * @param context
     *            - Context.
     * @param attrs
     *            - AttributeSet.
     */
    public ImageButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        getCustomProperty(context, attrs);
    }

    /**
     * ImageButtonEx.
     *
     * @param context
     *            - Context.
     * @param attrs
     *            - AttributeSet.
     * @param defStyle
     *            - int, the def style for construct function.
     */
    public ImageButtonEx(Context context, AttributeSet attrs, int defStyle) {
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
     * Set background color skin.
     *
     * @param colorName
     *            - String, A color name.
     */
    public void setBackgroundColorSkin(String colorName) {
        // Applied at once, even when a background image name is also set.
        mBgColorName = colorName;
        setBackgroundColor(mBgColorName);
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

    @Override
    public void onSkinChanged() {
        onSkinChangedLocal();
    }

    /**
     * A background image name takes precedence, so with both set the color is skipped; a color set
     * through setBackgroundColorSkin therefore lasts only until the next skin change.
     */
    private void onSkinChangedLocal() {
        if (!TextUtils.isEmpty(mBgImgName)) {
            setBackgroundResource(mBgImgName);
        } else {
            setBackgroundColor(mBgColorName);
        }
        setImageResource(mImgSrc);
    }

    private void getCustomProperty(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.ImageViewEX);
        // In the ImageViewEX styleable, index 1 is the background image, 2 the image and 0 the
        // background color; each is null when absent.
        mBgImgName = a.getString(1);
        mImgSrc = a.getString(2);
        mBgColorName = a.getString(0);

        a.recycle();

        mOperation = new SkinOperation(context);
        mOperation.setOnSkinChangedListener(this);

        // Applies the values once, now that mOperation exists, since each private setter below
        // needs it.
        onSkinChangedLocal();
    }

    /**
     * Set background resource from StateList file.
     */
    private void setBackgroundResource(String name) {
        // A null or empty name leaves the background unchanged.
        if (!TextUtils.isEmpty(name)) {

            // A state-list entry wins over a plain resource with the same name.
            StateListDrawable drawable = IconState.Icon.get(getContext(), name);

            if (drawable != null) {
                super.setBackgroundDrawable(drawable);
            } else {
                super.setBackgroundResource(mOperation.getResourceId(name));
            }
        }
    }

    private void setImageResource(String name) {
        if (!TextUtils.isEmpty(name)) {

            StateListDrawable drawable = IconState.Icon.get(getContext(), name);

            if (drawable != null) {
                super.setImageDrawable(drawable);
            } else {
                super.setImageResource(mOperation.getResourceId(mImgSrc));
            }
        }
    }

    private void setBackgroundColor(String colorName) {
        if (!TextUtils.isEmpty(colorName)) {
            super.setBackgroundColor(mOperation.getColor(colorName));
        }
    }
}
