/*
 * Search box view that picks, from five skin images, the background whose width best fits the
 * space its list-item group takes. The image widths are gathered by skin key when the view is
 * built and again on each skin change. Each measure pass then picks the nearest width and sets
 * that image, with its pressed variant, as the group's background. Text, editor-action and
 * cancel-click access go to the inflated EditText and cancel button.
 */
package com.zendanor.Cocoon.medialibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
	private static final String[] SKIN_KEYS = {
			"listingelement01",
			"listingelement03",
			"listingelement04",
			"listingelement06",
			"listingelement07",
	};

	protected SkinOperation mOperation;
	protected EditText mEditText;
	protected RelativeLayout mListItemGroup;
	protected Button mCancelButton;
	protected int mMaxDrawableWidth;
	/**
	 * Keys are minimum drawable widths in ascending order; if two skin images have the same width,
	 * the later key in SKIN_KEYS replaces the earlier one.
	 */
	protected SortedMap<Integer, String> mWidthMap = new TreeMap<Integer, String>();
	protected static final String PRESSED_SUFFIX = "press";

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
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mListItemGroup = (RelativeLayout)findViewById(R.id.list_item);
		mEditText = (EditText)mListItemGroup.findViewById(R.id.edit_search);
		mCancelButton = (Button)findViewById(R.id.cancel_btn);
	}

	// Implements OnSkinChangedListener
	@Override
	public void onSkinChanged() {
		onSkinChangedLocal();
	}

	private void onSkinChangedLocal() {
		calculateImageSizes();
		// 再レイアウトを要求しないと背景が選び直されない
		requestLayout();
	}

	protected void calculateImageSizes() {

		mWidthMap.clear();
		Resources res = getContext().getResources();
		
		for(String key : SKIN_KEYS) {
			int resId = mOperation.getResourceId(key);
			Drawable drawable = res.getDrawable(resId);
			mWidthMap.put(drawable.getMinimumWidth(), key);
		}
		// The widest image width is the scale the expected width is computed against.
		mMaxDrawableWidth = mWidthMap.lastKey().intValue();
	}


	
	/**
	 * onMeasure()メソッド中からの呼び出しを想定
	 */
	protected void selectListItemDrawable() {

		int availableCanvasWidth = getMeasuredWidth();
		int expectedCanvasWidth = mListItemGroup.getMeasuredWidth();
		// Scales the group's share of the view to image widths: a 300 px group in a 400 px view,
		// with a widest image of 200 px, gives 150.
		int expectedDrawableWidth = expectedCanvasWidth * mMaxDrawableWidth / availableCanvasWidth;

		// 期待幅に最も近い幅の画像を選ぶ
		int init = mMaxDrawableWidth;
		// Starts from the widest image, and a key replaces it only when strictly nearer, so ties
		// go to the smaller width. If the expected width exceeds the widest, the start difference
		// is negative and the widest image stays.
		int diff = init - expectedDrawableWidth;
		for (Integer key : mWidthMap.keySet()) {
			int target = Math.abs(key.intValue() - expectedDrawableWidth);
			if (target < diff) {
				diff = target;
				init = key.intValue();
			}
		}
        String str = mWidthMap.get(init);
        // The pressed state uses the same skin key with the press suffix added.
        mListItemGroup.setBackgroundDrawable(mOperation.getStateListDrawable(getContext(), str, str + PRESSED_SUFFIX));
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	
		// The first pass fills in the measured widths that the selection reads; the second
		// measures again with the newly set background.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		selectListItemDrawable();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public CharSequence getText() {
		return mEditText.getText();
	}
	
	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		mEditText.setOnEditorActionListener(l);
	}

	public int setOnCancelClickListener(View.OnClickListener l) {
		mCancelButton.setOnClickListener(l);
		// Also returns the cancel button's view id to the caller.
		return mCancelButton.getId();
	}

}
