/*
 * Wraps one TextViewEx that fills this LinearLayout and keeps its single line of text inside the
 * view's width. initView builds the inner field from the layout attributes and keeps the
 * untruncated text in mFullText. After each layout, size change or setText, doResize measures the
 * text with a Paint. If the text is wider than the view, doResize shrinks the text size step by
 * step to a minimum and then cuts characters and appends an ellipsis. getText returns the
 * untruncated text, so callers never see the cut version.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.FontUtil;

/**
 * Text view that shrinks its text to fit the width and
 * truncates it with an ellipsis when it still does not fit.
 *
 * Fitted in LinearLayout
 *
 */
public class TextResizeView extends LinearLayout {

    /**
     * When trimPos is at least this value, this many extra characters are dropped before the
     * ellipsis is appended.
     */
    private static final int VISIBLE_3DOT = 3;
    private TextViewEx mTextField;


    /**
     * Width of this layout, taken from the measured width. While it is 0, prepare reports that no
     * fitting is needed.
     */
    private int mWidth;

    /**
     * The size read from the layout in pixels (12 if unset). It is restored before every re-fit so
     * that shrinking always starts from the full size.
     */
    private int mTextSize;

    private Paint mPaint;

    /**
     * Width of the current text at the current size and typeface, as measured by prepare. doResize
     * uses it to estimate how many characters to cut.
     */
    private float mTextTextWidth;

    /* text as set, before any truncation */
    private CharSequence mFullText;

    /* whether the text is wider than the view */
    private boolean mIsTextMarqueeNeeded = false;

    /* min text size */
    private float mMinTextSize = 16;


    public TextResizeView(Context context) {
        super(context);
    }

    public TextResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initView(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Unlike onSizeChanged, this fits whatever text and size the field already holds. Text
        // that was cut at a narrow width is therefore not restored here.
        mWidth = getMeasuredWidth();
        doResize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = getMeasuredWidth();
        // The full text and the original size are put back before fitting, so a view that grows
        // after being shrunk or cut can show more again.
        if (mFullText != null) {
            mTextField.setText(mFullText);
            mTextField.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
        doResize();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // The inner field fills the whole layout and would receive the touches, so the listener is
        // set on it as well.
        mTextField.setOnClickListener(l);
    }

    /* Prepare text display */
    private void prepare() {
        if (mWidth > 0) {
            mPaint.setTextSize(mTextField.getTextSize());
            mPaint.setTypeface(mTextField.getTypeface());
            // The width is measured with the field's own size and typeface, so it matches what the
            // field will draw.
            mTextTextWidth = mPaint.measureText(mTextField.getText().toString());

            mIsTextMarqueeNeeded = (mTextTextWidth > mWidth);
        } else {
            mIsTextMarqueeNeeded = false;
        }
    }

    private void doResize() {
        prepare();

        if (mIsTextMarqueeNeeded) {
            float textSize = mTextField.getTextSize();
            // Each pass lowers the size by 5 px, but not below the minimum, and measures again.
            // For example, 30 px with a 16 px minimum tries 25, then 20, then 16, and starts
            // cutting only once 16 still does not fit.
            if(mMinTextSize < textSize){
                textSize -= 5;
                if(textSize < mMinTextSize){
                    textSize = mMinTextSize;
                }
                mTextField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                doResize();
                return;
            }
            String str;
            int trimPos;

            str = mTextField.getText().toString();

            if (!str.isEmpty()) {
                /* The 'ellipsize' attribute is not used;
                 * trim the characters that do not fit and
                 * append an ellipsis. */
                trimPos = str.length() - ( (int) (Math.abs(mTextTextWidth - mWidth)/textSize ));
                // The overflow width divided by the text size roughly gives the number of
                // characters to drop. A 400 px text in a 300 px view at 20 px drops 5, so 30
                // characters become 25, then 22 plus the ellipsis.
                if (trimPos < VISIBLE_3DOT) {
                    str = str.substring(0, trimPos);
                } else {
                    str = str.substring(0, trimPos - VISIBLE_3DOT);
                }
                str += "\u2026";

                mTextField.setText(str);
            }
        }
    }

    private void initView(Context context, AttributeSet attrs) {

        mTextField = new TextViewEx(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextResizeView);

        String skinKeyBgResId = a.getString(7);
        String skinKeyBgResIdPressed = a.getString(5);
        mTextField.setBackgroundResourceSkin(skinKeyBgResId, skinKeyBgResIdPressed);

        String skinKeyTextColor = a.getString(8);
        mTextField.setTextColorSkin(skinKeyTextColor);

        String skinKeyBgColor = a.getString(4);
        mTextField.setBackgroundColorSkin(skinKeyBgColor);

        int typeface = a.getInt(9, 0);
        FontUtil.setTypeface(mTextField, typeface);

        // The size is read in pixels and passed with COMPLEX_UNIT_PX, so no density conversion is
        // applied.
        mTextSize = a.getDimensionPixelSize(0, 12);
        mTextField.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

        String text = a.getString(2);
        mTextField.setText(text);
        mFullText = text;

        boolean singleline = a.getBoolean(3, false);
        mTextField.setSingleLine(singleline);

        int gravity = a.getInteger(1, 0);
        // The minimum is read as a dimension in pixels; without the attribute it stays at 16 px.
        mMinTextSize = a.getDimension(6, mMinTextSize);
        a.recycle();

        /* Truncation is done in doResize() instead of by ellipsize */
        mTextField.setEllipsize(null);

        // The field fills the layout, and the gravity attribute becomes its layout gravity within
        // this LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = gravity;

        addView(mTextField, params);
    }

    /* setter / getter for TextViewEx */

    public CharSequence getText() {
        // mFullText holds the text before any cutting, so this returns the whole string even when
        // the field shows an ellipsis.
        return mFullText != null ? mFullText : mTextField.getText();
    }

    public void setText(CharSequence text) {
        setText(text.toString());
    }

    public void setText(int resId) {
        setText(getContext().getResources().getString(resId));
    }

    public void setText(String text) {
        // The comparison is against the field's current text, which may be the cut version.
        // Setting the same full text again therefore still resets the size and fits it anew.
        if(!mTextField.getText().equals(text)){
            mTextField.setText(text);
            mFullText = text;
            mTextField.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

            /* Adjust size */
            doResize();
        }
    }

    public void setTextColorSkin(int resId) {
        mTextField.setTextColorSkin(resId);
    }

    public void setTextColorSkin(String key) {
        mTextField.setTextColorSkin(key);
    }
}
