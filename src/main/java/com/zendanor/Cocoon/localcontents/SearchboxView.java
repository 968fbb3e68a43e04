/*
 * A search box whose input-row background is chosen from several skin drawables, according to what
 * share of the view's width the input row takes. The candidate drawables' minimum widths are read
 * at construction and again on each skin change, and stored in a sorted map. Each measure pass
 * picks the drawable whose width is closest to the scaled row width and applies it as a
 * normal/pressed state list. It also exposes the edit text's contents and sets the listeners for
 * the edit text and the cancel button.
 */
package com.zendanor.Cocoon.localcontents;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.skindb.SkinOperation;
import com.zendanor.Cocoon.widget.RelativeLayoutEx;

import java.util.SortedMap;
import java.util.TreeMap;

public class SearchboxView extends RelativeLayoutEx implements SkinOperation.OnSkinChangedListener {
    /**
     * Appended to a skin key to name that key's pressed-state drawable.
     */
    protected static final String PRESSED_SUFFIX = "press";
    protected EditText mEditText;
    protected Button mCancelButton;
    private final static String[] SKIN_KEYS = new String[] {
        "listingelement01",
        "listingelement03",
        "listingelement04",
        "listingelement06",
        "listingelement07",
    };
    protected int mMaxDrawableWidth;
    protected RelativeLayout mListItemGroup;
    protected SkinOperation mOperation;
    /**
     * Maps minimum drawable width to skin key; when two keys have the same width, only the later
     * one is kept.
     */
    protected SortedMap<Integer, String> mWidthMap = new TreeMap<Integer, String>();

    public SearchboxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public SearchboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SearchboxView(Context context) {
        super(context);
        initialize(context);
    }

    protected void initialize(Context context) {
        mOperation = new SkinOperation(context);
        mOperation.setOnSkinChangedListener(this);
        calculateImageSizes();
        return;
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        // get editor
        mListItemGroup = (RelativeLayout)findViewById(R.id.list_item);
        mEditText = (EditText)mListItemGroup.findViewById(R.id.edit_search);
        mCancelButton = (Button)findViewById(R.id.cancel_btn);
        return;
    }

    @Override
    public void onSkinChanged() {
        onSkinChangedLocal();
        return;
    }

    private void onSkinChangedLocal() {
        calculateImageSizes();
        requestLayout();
        return;
    }

    protected void calculateImageSizes() {
        mWidthMap.clear();
        Resources r = getContext().getResources();
        for (String key : SKIN_KEYS)
            mWidthMap.put(r.getDrawable(mOperation.getResourceId(key)).getMinimumWidth(), key);
        // The widest drawable is the last key of the sorted map; the map is never empty here
        // because SKIN_KEYS has entries.
        mMaxDrawableWidth = mWidthMap.lastKey();
        return;
    }

    protected void selectListItemDrawable() {
        int w = this.getMeasuredWidth();
        // Scales the row's width into drawable width units. For example, max 300 and a 200 px row
        // inside a 400 px view give fit 150. With widths 100, 150 and 300, the loop starts at key
        // 300 with distance 150 and ends choosing 150 at distance 0.
        int fit = mListItemGroup.getMeasuredWidth() * mMaxDrawableWidth / w;
        int distance = mMaxDrawableWidth - fit;
        int key = mMaxDrawableWidth;
        for (int i : mWidthMap.keySet()) {
            int d = Math.abs(i - fit);
            // The strict comparison keeps the earlier, smaller width when two are equally close.
            if (d < distance) {
                distance = d;
                key = i;
            }
        }
        final String name = mWidthMap.get(key);
        mListItemGroup.setBackgroundDrawable(
            mOperation.getStateListDrawable(getContext(), name, name + PRESSED_SUFFIX));
        return;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass supplies the measured widths needed to choose a drawable. The second pass
        // re-measures, because the new background can change padding and minimum size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        selectListItemDrawable();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        return;
    }

    public CharSequence getText() {
        return mEditText.getText();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        mEditText.setOnEditorActionListener(onEditorActionListener);
        return;
    }

    /**
     * Returns the cancel button's view ID so a shared listener can tell which view fired.
     */
    public int setOnCancelClickListener(View.OnClickListener listener) {
        mCancelButton.setOnClickListener(listener);
        return mCancelButton.getId();
    }
}
