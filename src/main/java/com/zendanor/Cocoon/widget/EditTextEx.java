/*
 * An EditText whose text color is given by a skin color name instead of a fixed value. The name
 * comes from the layout attributes or from setTextColorSkin and is stored. It is resolved through
 * SkinOperation again on every skin change, so the color follows the active skin. The attribute
 * constructors also apply the font type given in the layout.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.skindb.SkinOperation;
import com.zendanor.Cocoon.util.FontUtil;

public class EditTextEx extends EditText implements SkinOperation.OnSkinChangedListener {
    private String mTextColorName;
    private SkinOperation mOperation;

    public EditTextEx(Context context) {
        super(context);
    }

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        getCustomProperty(context, attrs);
    }

    public EditTextEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getCustomProperty(context, attrs);
    }

    @Override
    public void onSkinChanged() {
        onSkinChangedLocal();
    }

    private void onSkinChangedLocal() {
        setTextColor(mTextColorName);
    }

    /**
     * Set textColor skin.
     *
     * @param colorName - String, A color name.
     */
    public void setTextColorSkin(String colorName) {
        mTextColorName = colorName;
        setTextColor(mTextColorName);
    }

    /**
     * Set TextColor skin.
     *
     * @param colorResId
     *            - int, A color resource id.
     */
    public void setTextColorSkin(int colorResId) {
        // Maps the id back to a color name so that the color keeps following later skin changes.
        setTextColorSkin(mOperation.findColorName(colorResId));
    }

    private void getCustomProperty(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.ViewEX);

        // Index 2 of the ViewEX styleable holds the color name; it is null when the attribute is
        // absent, and then no color is applied.
        mTextColorName = a.getString(2);
        /** Font type, 0 by default. */
        int customFont = a.getInt(3, 0);

        a.recycle();

        mOperation = new SkinOperation(context);
        mOperation.setOnSkinChangedListener(this);

        /** Set font type. */
        FontUtil.setTypeface(this, customFont);

        // Applies the stored color once, now that mOperation exists, because setTextColor(String)
        // needs it.
        onSkinChangedLocal();
    }

    public void setTextColor(String colorName) {
        if (null != colorName) {
            // Resolves the name against the current skin to a ColorStateList.
            super.setTextColor(mOperation.getColorStateList(colorName));
        }
    }
}
