/*
 * A TextView whose background image, pressed background, background color and text color are given
 * as skin key names and resolved through SkinOperation. The key names are kept, so onSkinChanged
 * can look them up again whenever the skin changes. Keys come from layout attributes or the
 * setters, and the int overloads turn a resource id back into a key name first. Subclasses can
 * call setTitleSize to turn on automatic text sizing. From then on, onMeasure picks a dp size from
 * the width and a rough character count, clamped between mMinTextSize and mMaxTextSize.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.skindb.SkinOperation;
import com.zendanor.Cocoon.util.FontUtil;

public class TextViewEx extends TextView implements SkinOperation.OnSkinChangedListener {

    /**
     * Skin key names rather than resolved values, so each can be resolved again for a new skin; an
     * empty or null key means that property is not set.
     */
    private String mBgImgName;
    private String mBgImgPressedName;

    private String mBgColorName;
    private String mTextColor;

    private SkinOperation mOperation;

    private Context mContext;

    /**
     * The last text and width that were sized. onMeasure skips work while both are unchanged.
     */
    protected String mPrevText = "";
    protected int mPrevWidth = 0;
    protected int mTitleMaxLength;
    protected boolean mIsNeedSizeAdjust = false;

    /**
     * Bounds in dp, since onMeasure applies the computed size with COMPLEX_UNIT_DIP.
     */
    protected final int mMinTextSize = 12;
    protected final int mMaxTextSize = 24;

    public TextViewEx(Context context) {
        super(context);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        getCustomProperty(context, attrs);
    }

    public TextViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getCustomProperty(context, attrs);
    }

    public void setBackgroundResourceSkin(String resName) {
        mBgImgName = resName;
        setBackgroundResource(mBgImgName);
    }

    public void setBackgroundResourceSkin(String resName, String resNamePressed) {
        mBgImgName = resName;
        mBgImgPressedName = resNamePressed;
        setBackgroundResource(mBgImgName);
    }

    public void setBackgroundResourceSkin(int resId) {
        // The id is turned back into its key name, so later skin changes can resolve the name for
        // the new skin.
        setBackgroundResourceSkin(mOperation.findResourceName(resId));
    }

    public void setBackgroundColorSkin(String colorName) {
        mBgColorName = colorName;
        setBackgroundColor(colorName);
    }

    public void setBackgroundColorSkin(int colorId) {
        setBackgroundColorSkin(mOperation.findColorName(colorId));
    }

    public void setTextColorSkin(String colorName) {
        mTextColor = colorName;
        setTextColor(colorName);
    }

    public void setTextColorSkin(int colorId) {
        setTextColorSkin(mOperation.findColorName(colorId));
    }

    @Override
    public void onSkinChanged() {
        onSkinChangedLocal();
    }

    /**
     * Reapply background and text color from the current skin
     */
    private void onSkinChangedLocal() {
        // A pressed key takes priority and builds a two-state drawable. Without one, the plain
        // image is used, and the background color applies only when neither image key is set. The
        // text color is always applied.
        if (!TextUtils.isEmpty(mBgImgPressedName)) {
            setBackgroundDrawable(mContext);
        }
        else if (!TextUtils.isEmpty(mBgImgName)) {
            setBackgroundResource(mBgImgName);
        }
        else {
            setBackgroundColor(mBgColorName);
        }
        setTextColor(mTextColor);
    }

    /**
     * Read skin keys and typeface from the layout attributes
     */
    private void getCustomProperty(Context context, AttributeSet attrs) {
        // The context is kept because setBackgroundDrawable needs it to build the state list on
        // later skin changes.
        mContext = context;
        if (attrs != null) {
            // Initialize
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewEx);

            // Set Resources
            mBgImgName = a.getString(2);
            mBgImgPressedName = a.getString(1);
            mTextColor = a.getString(3);
            mBgColorName = a.getString(0);

            // Set typeface
            int typeface = a.getInt(4, 0);

            // Recycle
            a.recycle();

            // Apply typeface
            FontUtil.setTypeface(this, typeface);
        }
        // Set Operation
        mOperation = new SkinOperation(context);
        mOperation.setOnSkinChangedListener(this);

        // The attribute keys are applied once at construction; with no attributes every key is
        // null and each setter does nothing.
        onSkinChangedLocal();
    }

    /**
     * Set a background with normal and pressed states
     */
    private void setBackgroundDrawable(Context context) {
        // The normal and pressed image keys are passed together to SkinOperation, which returns
        // the state list drawable.
        super.setBackgroundDrawable(mOperation.getStateListDrawable(context, mBgImgName, mBgImgPressedName));
    }

    /**
     * Set the background from a skin resource name
     */
    private void setBackgroundResource(String resName) {
        // An empty or null key leaves the current background as it is, instead of clearing it.
        if (!TextUtils.isEmpty(resName)) {
            super.setBackgroundResource(mOperation.getResourceId(resName));
        }
    }

    /**
     * Set the background from a skin color name
     */
    private void setBackgroundColor(String colorName) {
        if (!TextUtils.isEmpty(colorName)) {
            super.setBackgroundColor(mOperation.getColor(colorName));
        }
    }

    /**
     * Set the text color from a skin color name
     */
    private void setTextColor(String colorName) {
        if (!TextUtils.isEmpty(colorName)) {
            super.setTextColor(mOperation.getColorStateList(colorName));
        }
    }

    /**
     * Enable text size adjustment and apply it
     */
    protected void setTitleSize() {
        mIsNeedSizeAdjust = true;

        // Passing -1 as the height spec makes onMeasure skip super.onMeasure and only re-run the
        // sizing against the current measured width.
        onMeasure(getMeasuredWidth(), -1);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        /* -1 marks a call from setTitleSize() */
        if (heightMeasureSpec != -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /* Return if not necessary */
        if (!mIsNeedSizeAdjust) {
            return;
        }

        CharSequence text = getText();

        /* Not necessary to adjust size
         * when the text is cleared. */
        if (text.length() == 0) {
            mPrevText = "";
            mPrevWidth = 0;
            return;
        }

        int width = getMeasuredWidth();

        // setTextSize asks for a new layout, which calls onMeasure again. This check on text and
        // width stops that second pass from resizing again.
        if (mPrevText.equals(text) && mPrevWidth == width) {
            return;
        }

        mPrevText = text.toString();
        mPrevWidth = width;

        float dividpx = width;

        /* px -> dp */
        float density = getContext().getResources().getDisplayMetrics().density;
        // The measured pixel width is turned into dp, for example 300 px at density 2 gives 150
        // dp.
        dividpx /= density;

        // A width of 0 (not yet measured) is replaced by a fixed 124.5 dp, so the formula still
        // gives a size.
        if (0 >= dividpx) {
            dividpx = 124.5f;
        }

        // Allowing 1.5 dp of size per dp of width per counted unit, 150 dp and "Hello world!" (12
        // units) give 18.75. A text made only of format or control characters counts 0, so the
        // division gives infinity and the clamp lowers it to 24.
        float newTextSize = (dividpx * 1.5f) / calcRoughTextCount(text);

        // The result is clamped to the 12 to 24 dp range. For example, 150 dp with 5 units gives
        // 45, which becomes 24.
        if (mMaxTextSize < newTextSize) {
            newTextSize = mMaxTextSize;
        }
        if (mMinTextSize > newTextSize) {
            newTextSize = mMinTextSize;
        }

        setTextSize(TypedValue.COMPLEX_UNIT_DIP, newTextSize);
    }

    /**
     * Rough display width of the text: Latin characters count 1,
     * other characters 2, format and control characters 0.
     */
    protected static int calcRoughTextCount(CharSequence text) {

        // Each char is counted separately, so a character outside the Basic Multilingual Plane
        // counts as its two surrogate halves. For example, "Ab" followed by one CJK ideograph
        // counts 1 + 1 + 2 = 4.
        int length = text.length();
        int countNum = 0;
        int type;
        Character.UnicodeBlock ub;
        for (int i = 0; i < length; i++) {
            type = Character.getType(text.charAt(i));
            ub = Character.UnicodeBlock.of(text.charAt(i));

            if (ub.equals(Character.UnicodeBlock.BASIC_LATIN)
                    || ub.equals(Character.UnicodeBlock.LATIN_1_SUPPLEMENT)
                    || ub.equals(Character.UnicodeBlock.LATIN_EXTENDED_A)
                    || ub.equals(Character.UnicodeBlock.LATIN_EXTENDED_B)) {
                countNum += 1;
            } else if (Character.FORMAT == type || Character.CONTROL == type) {
                countNum += 0;
            } else {
                countNum += 2;
            }
        }
        return countNum;
    }
}
