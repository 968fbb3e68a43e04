/*
 * A section header with a text label and a stripe image. The stripe drawable is picked from skin
 * keys starting with "stripline". At construction and on each skin change the widths of these
 * drawables are collected. On each measure the drawable whose width is closest to the image's
 * share of the header width is chosen, and the view is measured again with it. onFinishInflate
 * must have run before measuring or setting text, since it finds both child views.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.skindb.SkinOperation;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

public class SectionHeaderView extends LinearLayout implements SkinOperation.OnSkinChangedListener {

    private static final String SKIN_KEY_BASE = "stripline";
    private TextView mTextView;
    private ImageView mImageView;
    private SkinOperation mOperation;
    private ArrayList<String> mSkinKeys = new ArrayList<String>();
    private int mMaxDrawableWidth;
    /**
     * Sorted by minimum drawable width; when two drawables have the same width, the key met later
     * replaces the earlier one.
     */
    private SortedMap<Integer, String> mWidthMap = new TreeMap<Integer, String>();

    public SectionHeaderView(Context context) {
        super(context);
        initialize(context);
    }

    public SectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        mOperation = new SkinOperation(context);
        mOperation.setOnSkinChangedListener(this);
        String[] keys = context.getResources().getStringArray(R.array.key);
        for (String key : keys) {
            if (key.startsWith(SKIN_KEY_BASE))
                mSkinKeys.add(key);
        }
        // Runs before inflation finishes; it needs only the skin and resources, not the child
        // views.
        calculateImageSizes();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextView = (TextView) findViewById(android.R.id.text1);
        mImageView = (ImageView) findViewById(R.id.stripline);
    }

    public void setSectionText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setSectionText(int resid) {
        mTextView.setText(resid);
    }

    public CharSequence getSectionText() {
        return mTextView.getText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = getMeasuredWidth();
        int imageWidth = mImageView.getMeasuredWidth();
        // The largest drawable width is scaled by the image's share of the header width; for
        // example, a max of 400 with the image at 300 of 600 pixels gives 200.
        int optimiedWidth = mMaxDrawableWidth * imageWidth / parentWidth;
        // pick the drawable whose width is closest to the scaled image width
        int selectedWidth = mMaxDrawableWidth;
        // The first difference is the max width's own distance, so another width is chosen only if
        // it is strictly closer; with a target of 200, widths of 180 and 400 give 180.
        int previousDifference = mMaxDrawableWidth - optimiedWidth;
        for (Integer width : mWidthMap.keySet()) {
            int difference = Math.abs(width - optimiedWidth);
            if (difference < previousDifference) {
                selectedWidth = width;
                previousDifference = difference;
            }
        }

        mImageView.setImageResource(mOperation.getResourceId(mWidthMap.get(selectedWidth)));
        // Measured again so the layout uses the size of the newly set drawable.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSkinChanged() {
        onSkinChangedLocal();
    }

    private void onSkinChangedLocal() {
        calculateImageSizes();
        // The new widths take effect on the next measure.
        requestLayout();
    }

    private void calculateImageSizes() {
        mWidthMap.clear();
        Resources res = getContext().getResources();
        for (String key : mSkinKeys) {
            int width = res.getDrawable(mOperation.getResourceId(key)).getMinimumWidth();
            mWidthMap.put(width, key);
        }
        // Needs at least one matching key, since lastKey throws on an empty map.
        mMaxDrawableWidth = mWidthMap.lastKey();
    }
}
