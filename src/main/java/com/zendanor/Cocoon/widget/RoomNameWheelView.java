/*
 * A wheel picker for room names that recomputes its own text layouts. createLayout splits the view
 * height evenly between the visible values and builds a layout for the wheel values. When a label
 * is set, it also builds a separate layout for the current value followed by the label, and drops
 * that layout while scrolling is unfinished. getValue returns an empty string for indexes it
 * cannot resolve.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;

public class RoomNameWheelView extends WheelView {

    public RoomNameWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createLayout() {
        // デフォルトレイアウトを再現
        // 各Layout高さを計算
        Paint.FontMetrics valuesFontMetrics = mValuesPaint.getFontMetrics();
        int valuesLayoutHeight = (int) Math.ceil(valuesFontMetrics.descent - valuesFontMetrics.ascent);
        // For example, with a measured height of 300, a text height of 40 and 5 visible values:
        // 300 - 200 = 100 left over, and 100 / 4 = 25 between values.
        int leftSpace = getMeasuredHeight() - (valuesLayoutHeight * mVisibleValues);
        int spaceInBetween = leftSpace / (mVisibleValues - 1);
        int spaceForValue = spaceInBetween;
        // values layout
        String values = buildValues(isFinished());
        mValuesLayout = new TextLayout(values, mValuesPaint, spaceForValue, mValueWidth);
        // current value layout
        if (!TextUtils.isEmpty(mLabel)) {
            if (mCurrentValueLayout == null) {
                // A value is built only if the wheel has not been scrolled, and is then shown as
                // the value, a space and the label.
                String value = mScrollPerformed ? null : getValue(mCurrentValueIndex) + " " + mLabel;
                if (value != null) {
                    mCurrentValueWidth = (int) Math.ceil(Layout.getDesiredWidth(value, mCurrentValuePaint));
                    mCurrentValueLayout = new TextLayout(value, mCurrentValuePaint, spaceForValue, mCurrentValueWidth);
                }
            } else {
                if (!isFinished()) {
                    // While the wheel is still moving the old current-value layout is dropped, so
                    // a later pass can build it for the new value.
                    mCurrentValueLayout = null;
                }
            }
        }
    }

    @Override
    protected CharSequence getValue(int index) {
        CharSequence value = "";
        if (getmValues() != null && getmValues().length != 0) {
            // Without cycling, a negative index yields the empty string; getValueIndex then maps
            // the index, and any result past the array end also gives the empty string.
            if (mCycle || (index >= 0 && index <= getmValues().length)) {
                int valueIndex = getValueIndex(index);
                if (valueIndex < getmValues().length) {
                    value = getmValues()[valueIndex];
                }
            }
        }
        return value;
    }
}
