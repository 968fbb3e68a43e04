/*
 * An index bar over a fixed list of strings, A to Z and # by default or a string array named in
 * the layout, that callers address by their own section indexes. setSections matches each caller
 * section to the fixed position holding an equal string, enables only those positions and records
 * the match in both directions. setSectionEnabled and onClick translate through these maps, so
 * callers see only their own indexes. A configured search string is drawn as an image and every
 * other position as a single letter.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.FontUtil;

public class FixedIndexSelector extends IndexSelector {

    private static final String[] DEFAULT_INDEX_CHARS = new String[] {
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#",
    };

    private String mSkinTextColor;
    private String mSkinTextColorActive;
    private String mSkinSearchIndexSrc;
    private String mSkinSearchIndexActiveSrc;
    private String mSearchIndexChar;
    private int mSearchIndexPosition;
    private float mTextSize;
    /**
     * Maps caller section index to fixed position; for example, sections {"B","D","#"} give 0→1,
     * 1→3, 2→26 with the default list.
     */
    private SparseArray<Integer> mUserIndexMap = new SparseArray<Integer>();
    /**
     * The reverse of mUserIndexMap; with the same example it holds 1→0, 3→1, 26→2.
     */
    private SparseArray<Integer> mReverseIndexMap = new SparseArray<Integer>();

    /**
     * One instance is shared by every index view, so a later change to its fields affects all of
     * them.
     */
    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    private String[] mIndexChars = DEFAULT_INDEX_CHARS;
    private Context mContext;
    private AttributeSet mAttrs;

    public FixedIndexSelector(Context context) {
        super(context);
        mContext = context;
    }

    public FixedIndexSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAttrs = attrs;
        getCustomProperty(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Index views fill the bar across its thickness and wrap along its length; weight 1 shares
        // out the spare length evenly.
        if (this.getOrientation() == HORIZONTAL) {
            mLayoutParams.width = LayoutParams.WRAP_CONTENT;
            mLayoutParams.height = LayoutParams.MATCH_PARENT;
        } else {
            mLayoutParams.width = LayoutParams.MATCH_PARENT;
            mLayoutParams.height = LayoutParams.WRAP_CONTENT;
        }
        mLayoutParams.weight = 1;
        // Shows every fixed position, then disables them all until setSections enables the
        // caller's sections.
        super.setSections(mIndexChars);
        disableAllSection();
    }

    public String getSearchIndexChar() {
        return mSearchIndexChar;
    }

    /**
     * Returns a new array with the search string added at the end, so {"A","B"} becomes
     * {"A","B",s}. It returns the same array when no search string is set, and null for null.
     */
    public String[] appendSearchIndex(String[] sections) {

        if (null == sections) {
            return null;
        }

        if (TextUtils.isEmpty(mSearchIndexChar)) {
            return sections;
        }

        String[] returnSection = new String[sections.length + 1];

        for (int i = 0; i < sections.length; i++) {
            returnSection[i] = sections[i];
        }

        returnSection[sections.length] = mSearchIndexChar;

        return returnSection;
    }

    /**
     * Returns null when no search string is set (the key is -1) or when the current sections do
     * not include it.
     */
    public Integer getSearchIndexPosition() {
        return mReverseIndexMap.get(mSearchIndexPosition);
    }

    @Override
    public void setSections(String[] sections) {

        mUserIndexMap.clear();
        mReverseIndexMap.clear();

        // Resets the positions an earlier call enabled, since only the matched ones are switched
        // back on below.
        disableAllSection();

        for (int i = 0; i < sections.length; i++) {
            if (mUserIndexMap.indexOfKey(i) < 0) {
                for (int j = 0; j < mIndexChars.length; j++) {
                    // A section with no equal fixed string stays unmapped. When two sections share
                    // a string, the later one wins in mReverseIndexMap; for example, {"A","A"}
                    // leaves fixed position 0 mapped to caller index 1.
                    if (sections[i].equals(mIndexChars[j])) {
                        mUserIndexMap.put(i, j);
                        mReverseIndexMap.put(j, i);
                        setSectionEnabledInternal(j, true);
                        break;
                    }
                }
            }
        }
    }

    private void getCustomProperty(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AlphabeticalIndexSelector);

        mSkinTextColor = a.getString(5);
        mSkinTextColorActive = a.getString(6);
        mSkinSearchIndexSrc = a.getString(2);
        mSkinSearchIndexActiveSrc = a.getString(3);

        // -1 when the attribute is missing, which keeps the default list.
        final int defIndexChar = a.getResourceId(0, -1);

        if (defIndexChar >= 0) {
            mIndexChars = a.getResources().getStringArray(defIndexChar);
        }

        mSearchIndexChar = a.getString(1);

        mTextSize = a.getDimension(4, 0);

        a.recycle();

        // Runs after mIndexChars is settled, so the position refers to the list that is actually
        // shown.
        if (!TextUtils.isEmpty(mSearchIndexChar)) {
            for (int i = 0; i < mIndexChars.length; i++) {
                if (mIndexChars[i].equals(mSearchIndexChar)) {
                    mSearchIndexPosition = i;
                    break;
                }
            }
        } else {
            mSearchIndexPosition = -1;
        }

    }

    @Override
    protected View createIndexView(String sectionName) {
        View v;

        if (sectionName.equals(mSearchIndexChar)) {
            ImageViewEx iv = new ImageViewEx(mContext, mAttrs);
            iv.setLayoutParams(mLayoutParams);
            iv.setOnClickListener(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setAdjustViewBounds(true);
            iv.setImageResourceSkin(mSkinSearchIndexActiveSrc);
            v = iv;
        } else {
            TextViewEx tv = new TextViewEx(mContext, mAttrs);
            // Shows only the first character; an empty name gives empty text.
            tv.setText(sectionName.subSequence(0, Math.min(1, sectionName.length())));
            tv.setLayoutParams(mLayoutParams);
            tv.setGravity(Gravity.CENTER);
            tv.setClickable(false);
            tv.setOnClickListener(this);
            tv.setTextColorSkin(mSkinTextColorActive);
            tv.setSingleLine();
            if (0 < mTextSize) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            }
            FontUtil.setTypefaceRoman(tv);
            v = tv;
        }

        return v;
    }

    @SuppressWarnings("boxing")
    @Override
    public void setSectionEnabled(int section, boolean enabled) {
        setSectionEnabledInternal(translateUserPosition(section), enabled);
    }

    @SuppressWarnings("boxing")
    @Override
    public void onClick(View v) {
        if (null != mListener) {
            // Treats the clicked view's tag as a fixed position and reports the caller's index for
            // it.
            mListener.onIndexClick(translateRealPosition((Integer) v.getTag()));
        }
    }

    private Integer translateUserPosition(int userPosition) {
        return mUserIndexMap.get(userPosition);
    }

    private Integer translateRealPosition(int realPosition) {
        return mReverseIndexMap.get(realPosition);
    }

    private void disableAllSection() {
        for (int i = 0; i < mIndexChars.length; i++) {
            setSectionEnabledInternal(i, false);
        }
    }

    private void setSectionEnabledInternal(int section, boolean enabled) {
        super.setSectionEnabled(section, enabled);
        // getChildAt returns null when no view exists at that position, and then only the base
        // state changes.
        View v = getChildAt(section);
        if (v instanceof ImageViewEx) {
            ImageViewEx iv = (ImageViewEx) v;
            iv.setImageResourceSkin(enabled ? mSkinSearchIndexActiveSrc : mSkinSearchIndexSrc);
        } else if (v instanceof TextViewEx) {
            TextViewEx tv = (TextViewEx) v;
            tv.setTextColorSkin(enabled ? mSkinTextColorActive : mSkinTextColor);
        }
    }

}
