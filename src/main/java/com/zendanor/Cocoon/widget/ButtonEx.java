/*
 * Button whose background image or color and text color come from skin names, either read from the
 * ViewEX attributes or set by the set*Skin methods. It resolves these through SkinOperation and
 * applies them again on every skin change. After setTitleSize it also fits the text size to the
 * measured width. The width in dp times 1.5 is divided by a rough character count, and the result
 * is clamped between 9 and 14 dip.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.skindb.IconState;
import com.zendanor.Cocoon.skindb.SkinOperation;
import com.zendanor.Cocoon.util.FontUtil;

public class ButtonEx extends Button implements SkinOperation.OnSkinChangedListener {

	private SkinOperation mOperation;
	private String mBgImgName;
	private String mBgColorName;
	private String mTextColorName;

	protected int mTitleMaxLength;
	/**
	 * Text and width of the last size fit, used to skip refitting when neither has changed.
	 */
	protected String mPrevText = "";
	protected int mPrevWidth = 0;
	protected boolean mIsNeedSizeAdjust = false;

	/**
	 * Bounds in dip for the fitted text size.
	 */
	protected final int mMinTextSize = 9;
	protected final int mMaxTextSize = 14;
	
	public ButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		getCustomProperty(context, attrs);
	}

	public ButtonEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getCustomProperty(context, attrs);
	}
	
	/**
	 * Each set*Skin method stores the name so that onSkinChanged can resolve it again against the
	 * new skin.
	 */
	public void setBackgroundResourceSkin(String imageName) {
		mBgImgName = imageName;
		setBackgroundResource(imageName);
	}
	
	public void setBackgroundColorSkin(String colorName) {
		mBgColorName = colorName;
		setBackgroundColor(colorName);
	}
	
	public void setTextColorSkin(String colorName) {
		mTextColorName = colorName;
		setTextColor(colorName);
	}

	@Override
	public void onSkinChanged() {
		onSkinChangedLocal();
	}

	/**
	 * A background image name takes precedence, and the color is used only when no image is named.
	 * The text color is always resolved again.
	 */
	private void onSkinChangedLocal() {

		if (!TextUtils.isEmpty(mBgImgName)) {
			setBackgroundResource(mBgImgName);
		} else {
			setBackgroundColor(mBgColorName);
		}
		setTextColor(mTextColorName);
	}

	private void getCustomProperty(Context context, AttributeSet attrs) {

		// The ViewEX attributes are read by index: 0 is the background color, 1 the background
		// image, 2 the text color and 3 the font type (default 0).
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.ViewEX);
		mBgImgName = typedArray.getString(1);
		mBgColorName = typedArray.getString(0);
		mTextColorName = typedArray.getString(2);

		int fontType = typedArray.getInt(3, 0);
		typedArray.recycle();

		mOperation = new SkinOperation(context);
		mOperation.setOnSkinChangedListener(this);

		FontUtil.setTypeface(this, fontType);

		onSkinChangedLocal();
	}
	
	private void setBackgroundResource(String imageName) {
		if(!TextUtils.isEmpty(imageName)) {
            // An IconState drawable is preferred, and the skin's resource id for the name is used
            // only when no drawable is found.
            StateListDrawable icon = IconState.Icon.get(getContext(), imageName);
            if (icon != null) {
                super.setBackgroundDrawable(icon);
            }
			else {
                super.setBackgroundResource(mOperation.getResourceId(imageName));
            }
		}
	}
	
	private void setBackgroundColor(String colorName) {
		if(!TextUtils.isEmpty(colorName)) {
			super.setBackgroundColor(mOperation.getColor(colorName));
		}
	}
	
	private void setTextColor(String colorName) {
		if(!TextUtils.isEmpty(colorName)) {
			super.setTextColor(mOperation.getColorStateList(colorName));
		}
	}

	/**
	 * The -1 height tells onMeasure to skip the real measure pass and only refit the text to the
	 * current measured width.
	 */
	protected void setTitleSize() {
		mIsNeedSizeAdjust = true;
		onMeasure(getMeasuredWidth(), -1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (heightMeasureSpec != -1) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec); // ここで横の幅を調べ直してる
		}

		if (!mIsNeedSizeAdjust) {
			return;
		}

		CharSequence text = getText();
		// Empty text resets the cache, so the next non-empty text is always fitted.
		if (text.length() == 0) {
			mPrevText = "";
			mPrevWidth = 0;
			return;
		}

		int thisWidth = getMeasuredWidth();

		if (mPrevText.equals(text) == true && mPrevWidth == thisWidth) {
			return;
		}

		mPrevText = text.toString();
		mPrevWidth = thisWidth;
		
		final float density = getContext().getResources().getDisplayMetrics().density;
		// 実際に文字のサイズを変更するのはここ
		float measureWidth = (float) thisWidth / density;
		// With no measured width, a fixed 124.5 dp is assumed.
		if (0 >= measureWidth) {
			// 幅が取れない場合は固定値を使う
			measureWidth = 124.5f;
		}
		
		// Example: a 300 px width at density 2 gives 150 dp, and "Settings" (count 8) gives 150 *
		// 1.5 / 8 = 28.1, clamped to 14. Ten CJK characters (count 20) give 11.25.
		float calcTextSize = measureWidth * 1.5f / calcRoughTextCount(text);
		float setTextSize = Math.max(mMinTextSize, Math.min(mMaxTextSize, calcTextSize));
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, setTextSize);
		if (heightMeasureSpec != -1) {
			// The width above was taken for the old size; a layout asked for during measure is
			// not run, so the button is measured again for the new one.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Latin-block characters count 1 and other characters count 2, while format or control
	 * characters outside the Latin blocks count 0. A total of 0 makes the float division in
	 * onMeasure give Infinity, which clamps to 14.
	 */
	protected static int calcRoughTextCount(CharSequence a) {
		int textCount = 0;

		final int textLen = a.length();

		for (int i = 0; i < textLen; ++i) {
			char c = a.charAt(i);
			int type = Character.getType(c);

			Character.UnicodeBlock cb = Character.UnicodeBlock.of(c);
			if (!cb.equals(Character.UnicodeBlock.BASIC_LATIN)
					&& !cb.equals(Character.UnicodeBlock.LATIN_1_SUPPLEMENT)
					&& !cb.equals(Character.UnicodeBlock.LATIN_EXTENDED_A)
					&& !cb.equals(Character.UnicodeBlock.LATIN_EXTENDED_B)) {
				if (Character.FORMAT == type
						|| Character.CONTROL == type) {
					textCount += 0;
				} else {
					// 約2文字分として計上する
					textCount += 2;
				}
			} else {
				// 約1文字分として計上する
				textCount += 1;
			}
		}
		return textCount;
	}
}
