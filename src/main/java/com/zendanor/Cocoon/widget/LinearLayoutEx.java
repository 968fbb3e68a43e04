/*
 * A LinearLayout whose background comes from named skin resources resolved through SkinOperation
 * and is reapplied whenever the skin changes. The attribute constructor reads image, pressed-image
 * and color names from XML, registers for skin changes and applies them at once; the setters store
 * new names and reapply. Background selection favors a pressed-state pair, then a single image,
 * then a color.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.skindb.SkinOperation;

public class LinearLayoutEx extends LinearLayout implements SkinOperation.OnSkinChangedListener {

    protected Context mContext;
    protected SkinOperation mOperation;
    
    private String mBgImgName;
    private String mBgImgPressedName;
    private String mBgColorName;

    public LinearLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the layout draw itself, since ViewGroups skip drawing by default.
        setWillNotDraw(false);
        getCustomProperty(context, attrs);
    }

    public LinearLayoutEx(Context context) {
        super(context);
    }

    /**
     * Stores the name and rebuilds the state-list background; a previously stored pressed name
     * stays in the pair.
     */
    public void setBackgroundResourceSkin(String bgSkinName) {
        mBgImgName = bgSkinName;
        setBackgroundDrawable(mContext);

    }

    public void setBackgroundResourceSkin(String bgSkinName, String bgPressedSkin) {
        mBgImgName = bgSkinName;
        mBgImgPressedName = bgPressedSkin;
        setBackgroundDrawable(mContext);
    }

    /**
     * Maps a resource id to its skin name so the background follows later skin changes by name.
     */
    public void setBackgroundResourceSkin(int resId) {
        String bgSkinName = mOperation.findResourceName(resId);
        setBackgroundResourceSkin(bgSkinName);
    }
    
    public void setBackgroundColorSkin(String color) {
        mBgColorName = color;
        setBackgroundColor(mBgColorName);
    }
    
    public void setBackgroundColorSkin(int colorId) {
        String color = mOperation.findColorName(colorId);
        setBackgroundColorSkin(color);
    }
    
    @Override
    public void onSkinChanged() {
        onSkinChangedLocal();
    }
    
    private void onSkinChangedLocal(){
        // A pressed name rebuilds the pair from both names, a plain image name sets a single
        // resource, and only when both are empty is the color name used. With no names at all, the
        // background is left as it is.
        if (!TextUtils.isEmpty(mBgImgPressedName)) {
            setBackgroundDrawable(mContext);
        } else if (!TextUtils.isEmpty(mBgImgName)) {
            setBackgroundResource(mBgImgName);
            
        } else {
            setBackgroundColor(mBgColorName);
        }
    }

    private void getCustomProperty(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LinearLayoutEx);
        // Indices into R.styleable.LinearLayoutEx
        mBgImgName = typedArray.getString(2);
        mBgImgPressedName = typedArray.getString(1);
        mBgColorName = typedArray.getString(0);
        typedArray.recycle();
        // The operation is created and the listener registered before the first apply, since every
        // background path goes through mOperation.
        mOperation = new SkinOperation(mContext);
        mOperation.setOnSkinChangedListener(this);

        onSkinChangedLocal();
    }

    private void setBackgroundDrawable(Context context) {
        Drawable drawable = mOperation.getStateListDrawable(context, mBgImgName, mBgImgPressedName);
        super.setBackgroundDrawable(drawable);
        
    }
    
    private void setBackgroundResource(String name) {
        if (!TextUtils.isEmpty(name)) {
            // The name is resolved to a resource id of the current skin before use.
            super.setBackgroundResource(mOperation.getResourceId(name));
        }
    }
    
    private void setBackgroundColor(String color) {
        // Empty names are ignored, leaving the current background.
        if (!TextUtils.isEmpty(color)) {
            super.setBackgroundColor(mOperation.getColor(color));
        }
    }

}
