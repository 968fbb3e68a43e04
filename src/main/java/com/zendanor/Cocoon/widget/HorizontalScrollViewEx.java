/*
 * A HorizontalScrollView whose background is a skin image name rather than a resource. The name
 * comes from index 1 of the ViewEX styleable or from setBackgroundResourceSkin, and is kept in
 * mBgImgName. SkinOperation turns it into a resource id at construction and again on every skin
 * change.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.skindb.SkinOperation;

public class HorizontalScrollViewEx extends HorizontalScrollView implements SkinOperation.OnSkinChangedListener {
    private String mBgImgName;
    private SkinOperation mOperation;

    public HorizontalScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(context, attrs);
    }

    public HorizontalScrollViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(context, attrs);
    }

    private void setBackgroundResource(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.ViewEX);

        mBgImgName = a.getString(1);

        a.recycle();

        mOperation = new SkinOperation(context);
        mOperation.setOnSkinChangedListener(this);
        // Runs after mOperation exists, because resolving the name needs it.
        onSkinChangedLocal();
    }

    private void setBackgroundResource(String imageName) {
        // A null name leaves the current background as it is.
        if (null != imageName) {
            super.setBackgroundResource(mOperation.getResourceId(imageName));
        }
    }

    public void setBackgroundResourceSkin(String imageName) {
        // Stored so that the next skin change resolves the same name again.
        mBgImgName = imageName;
        setBackgroundResource(mBgImgName);
    }

    @Override
    public void onSkinChanged() {
        onSkinChangedLocal();
    }

    private void onSkinChangedLocal() {
        setBackgroundResource(mBgImgName);
    }
}
