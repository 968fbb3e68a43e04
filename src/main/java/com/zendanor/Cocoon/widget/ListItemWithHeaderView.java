/*
 * A list row that picks its background from a set of skin drawables by comparing the row's
 * measured width with each drawable's natural width, and that can lazily show a section header
 * from a ViewStub. At construction it loads the candidate drawables and records their widths;
 * during measurement it scales the inner item's width onto that drawable scale, selects the
 * closest width, and measures again if the background changed. Skin changes reload the widths,
 * reapply the image keys and force a new background choice. Child views are looked up in
 * onFinishInflate, so the accessors and image setters depend on inflation having finished.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.skindb.SkinOperation;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * ListItemWithHeader
 */
public class ListItemWithHeaderView extends RelativeLayout implements
        SkinOperation.OnSkinChangedListener {

    /**
     * Candidate backgrounds; each also needs a pressed variant named with PRESSED_SUFFIX appended.
     */
    private static final String[] SKIN_KEYS = {
        "listingelement01",
        "listingelement03",
        "listingelement04",
        "listingelement06",
        "listingelement07"
    };
    
    protected static final String PRESSED_SUFFIX = "press";

    protected static final int HEADER_ID = R.id.header;

    protected SkinOperation mOperation;

    private String mSkinForLeftImageView;
    private String mSkinForListItemGroup;
    private String mSkinForRightImageView;
    protected int mMaxDrawableWidth;

    /**
     * Maps each candidate's minimum width to its key, sorted ascending so lastKey is the widest.
     * Two keys with the same width keep only the later one in SKIN_KEYS.
     */
    protected SortedMap<Integer, String> mWidthMap = new TreeMap<Integer, String>();

    protected RelativeLayout mListItemGroup;
    protected ViewStub mHeaderStub;
    protected ImageView mLeftImageView;
    protected ImageView mActionImageView;
    protected TextResizeView mMainTextView;
    protected TextResizeView mSubTextView;

    protected SectionHeaderView mHeaderView;

    public ListItemWithHeaderView(Context context) {
        super(context);
        initialize(context);
    }

    public ListItemWithHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ListItemWithHeaderView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    protected void initialize(Context context) {
        mOperation = new SkinOperation(context);
        mOperation.setOnSkinChangedListener(this);
        
        calculateImageSizes();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeaderStub = (ViewStub) findViewById(R.id.header_stub);
        mLeftImageView = (ImageView) findViewById(R.id.icon);
        mListItemGroup = (RelativeLayout) findViewById(R.id.list_item);
        mMainTextView = (TextResizeView) mListItemGroup.findViewById(android.R.id.text1);
        mSubTextView = (TextResizeView) mListItemGroup.findViewById(android.R.id.text2);
        mActionImageView = (ImageView) mListItemGroup.findViewById(R.id.action_icon);
        // Reapplies image skin keys stored earlier; empty keys leave the inflated images
        // untouched.
        updateImageSkin(mLeftImageView, mSkinForLeftImageView);
        updateImageSkin(mActionImageView, mSkinForRightImageView);
    }

    @Override
    public void onSkinChanged() {
        onSkinChangedLocal();
    }
    
    private void onSkinChangedLocal() {
        calculateImageSizes();
        updateImageSkin(mLeftImageView, mSkinForLeftImageView);
        updateImageSkin(mActionImageView, mSkinForRightImageView);
        // Forced so the chosen key is reloaded from the new skin even when it matches the current
        // one.
        selectListItemDrawable(true);
        requestLayout();
    }
    
    protected void calculateImageSizes() {
        mWidthMap.clear();
        Resources res = getContext().getResources();
        
        for (String string : SKIN_KEYS) {
            Drawable drawable = res.getDrawable(mOperation.getResourceId(string));
            mWidthMap.put(drawable.getMinimumWidth(), string);
        }
        
        // SKIN_KEYS has five entries, so the map always has a last key here.
        Integer key = mWidthMap.lastKey();
        mMaxDrawableWidth = key;
    }
    
    protected boolean selectListItemDrawable(boolean force) {
        int totalWidth = getMeasuredWidth();
        // Before the first measure pass no width is known, so nothing is chosen and false is
        // returned.
        if (totalWidth == 0) {
            return false;
        }
        
        int childWidth = mListItemGroup.getMeasuredWidth();
        
        // Projects the item group's share of the row onto the drawable scale. Example: row 480,
        // group 400, widest drawable 60 gives 400 * 60 / 480 = 50.
        int widthToJudge = (childWidth * mMaxDrawableWidth / totalWidth);
        // The search starts from the widest drawable's distance and only a strictly closer width
        // replaces it. Example with widths 30, 48 and 60 for target 50: start at delta 10; 30 is
        // 20 away, 48 is 2 away and wins, 60 is 10 away and loses.
        int delta = mMaxDrawableWidth-widthToJudge;
        int bestMatch = mMaxDrawableWidth;
        
        for (Integer key : mWidthMap.keySet()) {
            int currentDeltaValue = Math.abs(key-widthToJudge);
            if (currentDeltaValue < delta) {
                delta = currentDeltaValue;
                bestMatch = key;
            }
        }
        
        String toChoose = mWidthMap.get(bestMatch);
        
        // Unforced calls skip the update when the same key is already applied and report no
        // change.
        if (!force && TextUtils.equals(toChoose, mSkinForListItemGroup)) {
            return false;
        }

        mSkinForListItemGroup = toChoose;
        // The pressed state uses the key with PRESSED_SUFFIX appended, for example
        // listingelement03press.
        Drawable drawable = mOperation.getStateListDrawable(getContext(), toChoose, toChoose+PRESSED_SUFFIX);
        mListItemGroup.setBackgroundDrawable(drawable);
        
        return true;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// A gone row skips background selection.
    	if(getVisibility() == GONE) {
    		return;
    	}
        // A new background can change padding, so the row is measured again only when the drawable
        // actually changed.
        if (selectListItemDrawable(false)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void inflateHeader() {
        if (mHeaderStub != null) {
            // A ViewStub can be inflated once; clearing the reference makes later calls do
            // nothing, and the header is then found by HEADER_ID.
            mHeaderStub.inflate();
            mHeaderView = (SectionHeaderView) findViewById(HEADER_ID);
            mHeaderStub = null;
        }
    }

    public void setHeaderText(CharSequence charSequence) {
        // The header is inflated on first use.
        if (mHeaderView == null) {
            inflateHeader();
        }

        mHeaderView.setSectionText(charSequence);
        mHeaderView.setVisibility(View.VISIBLE);
    }

    public void setHeaderText(int resId) {
        if (mHeaderView == null) {
            inflateHeader();
        }
        mHeaderView.setSectionText(resId);
        mHeaderView.setVisibility(View.VISIBLE);
    }
    
    public void setHeaderVisible(boolean visible){
    	// Hiding never inflates the header; showing does, on first use.
    	if(mHeaderView == null && visible){
    		inflateHeader();
    	}
    	if(mHeaderView != null){
    		mHeaderView.setVisibility(visible ? View.VISIBLE : View.GONE);
    	}
    }
    
    public void setSkinForImage(ImageView imageView, String skinKey) {
        // Only the left icon and the action icon are recognized; the key is stored so skin changes
        // reapply it, and other views are ignored.
        if (mLeftImageView.equals(imageView)) {
            mSkinForLeftImageView = skinKey;
            updateImageSkin(mLeftImageView, mSkinForLeftImageView);
            
        } else if (mActionImageView.equals(imageView)){
        	mSkinForRightImageView = skinKey;
        	updateImageSkin(mActionImageView, mSkinForRightImageView);
        	
        }
    }

    protected void updateImageSkin(ImageView imageView, String skinKey) {
        // An empty or null key leaves the current image.
        if (!TextUtils.isEmpty(skinKey)) {
            imageView.setImageResource(mOperation.getResourceId(skinKey));
        }
    }

    public ImageView getLeftImageView() {
        return mLeftImageView;
    }

    public TextResizeView getMainTextView() {
        return mMainTextView;

    }

    public TextResizeView getSubTextView() {
        return mSubTextView;
    }

    public ImageView getActionImageView() {
        return mActionImageView;
    }

    public ViewGroup getItemView() {
        return mListItemGroup;
    }

}
