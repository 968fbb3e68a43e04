/*
 * A RelativeLayout whose background comes from the current skin by name, either an image or a
 * colour. The names are read from XML attributes or set by the setters and kept. When the skin
 * changes, the stored names are resolved again against the new skin. An image name takes
 * precedence over a colour name.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.skindb.IconState;
import com.zendanor.Cocoon.skindb.SkinOperation;

public class RelativeLayoutEx extends RelativeLayout implements SkinOperation.OnSkinChangedListener {

    private String mBgImgName;
    private String mBgColorName;
    /**
     * Created only by the attribute constructors; the context-only constructor leaves it null.
     */
    private SkinOperation mOperation;

    public RelativeLayoutEx(Context context) {
        super(context);
    }

    public RelativeLayoutEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getCustomProperty(context, attrs);
    }

    public void setBackgroundResourceSkin(String imgName) {
        mBgImgName = imgName;
        setBackgroundResource(imgName);
    }

    public void setBackgroundResourceSkin(int resId) {
        // Resource ids are turned into names so the background can be looked up again after a skin
        // change.
        setBackgroundResourceSkin(mOperation.findResourceName(resId));
    }

    public void setBackgroundColorSkin(String colorName) {
        mBgColorName = colorName;
        setBackgroundColor(colorName);
    }

    public void setBackgroundColorSkin(int resId) {
        setBackgroundColorSkin(mOperation.findColorName(resId));
    }

    @Override
    public void onSkinChanged() {
        onSkinChangedLocal();
    }

    private void onSkinChangedLocal() {
        // An image name wins; the colour is applied only when no image name is stored, and nothing
        // happens if both are empty.
        if (!TextUtils.isEmpty(mBgImgName)) {
            setBackgroundResource(mBgImgName);
        } else {
            setBackgroundColor(mBgColorName);
        }
    }

    private void getCustomProperty(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ViewEX);
        // Index 1 of the ViewEX styleable holds the image name and index 0 the colour name.
        mBgImgName = a.getString(1);
        mBgColorName = a.getString(0);
        a.recycle();
        mOperation = new SkinOperation(context);
        mOperation.setOnSkinChangedListener(this);
        // Applies the XML background once at construction, with the same rules as a skin change.
        onSkinChangedLocal();
    }

    private void setBackgroundResource(String imgName) {
        if (!TextUtils.isEmpty(imgName)) {
            // A state-list drawable registered under the name is preferred; otherwise the name is
            // resolved to a plain resource id from the skin.
            StateListDrawable stateListDrawable = IconState.Icon.get(getContext(), imgName);

            if (stateListDrawable != null) {
                super.setBackgroundDrawable(stateListDrawable);
            } else {
                super.setBackgroundResource(mOperation.getResourceId(imgName));
            }
        }
    }

    private void setBackgroundColor(String colorName) {
        if (!TextUtils.isEmpty(colorName)) {
            super.setBackgroundColor(mOperation.getColor(colorName));
        }
    }
}
