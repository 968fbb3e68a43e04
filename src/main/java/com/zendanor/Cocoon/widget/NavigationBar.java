/*
 * Title bar with a title plus a left and a right slot, where each slot holds an image button and a
 * text button and only one of the two is shown. initialize must run after the children exist,
 * because it finds them by id, hooks up clicks and captures the text buttons' default colors.
 * setView then reads the title, images, visibility, text and colors from a Controller and applies
 * them. Clicks are routed back to that Controller's left or right handler, so setView must precede
 * any click.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zendanor.Cocoon.R;

/**
 * Class for displaying title bar
 */
public class NavigationBar extends LinearLayoutEx implements View.OnClickListener
{
	/**
	 * Supplies all bar content and receives button clicks; zero ids and null values select the
	 * fallbacks applied in setView.
	 */
	public static interface Controller
	{
		void initialize();

		void storeAppData();

		Drawable getLeftButtonImage();

		int getLeftButtonVisibility();

		Integer getLeftTextColor();

		Integer getLeftTextColorId();

		int getLeftButtonTextId();

		Drawable getRightButtonImage();

		int getRightButtonVisibility();

		Integer getRightTextColor();

		Integer getRightTextColorId();

		int getRightButtonTextId();

		void onLeftButtonClick();

		void onRightButtonClick();

		int getTitleTextId();

		CharSequence getTitleText();
	}

	protected TextViewEx mTitle = null;
	protected ImageButtonEx mLeft = null;
	protected ButtonEx mLeftTextBtn = null;
	protected ImageButtonEx mRight = null;
	protected ButtonEx mRightTextBtn = null;
	/**
	 * Captured in initialize so that setView can restore the original colors when a controller
	 * supplies none.
	 */
	protected ColorStateList mLeftTextBtnDefaultTextColor;
	protected ColorStateList mRightTextBtnDefaultTextColor;
	protected Controller mController = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 *        Context to use
	 * @param attrs
	 *        Attributes to use
	 */
	public NavigationBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *        Context to use
	 */
	public NavigationBar(Context context)
	{
		super(context);
	}

	/**
	 * Initialization processing
	 */
	public void initialize()
	{
		mTitle = (TextViewEx) findViewById(R.id.titlebar_title);

		mLeft = (ImageButtonEx) findViewById(R.id.titlebar_return);
		mLeft.setOnClickListener(this);
		mLeftTextBtn = (ButtonEx) findViewById(R.id.titlebar_return_text_btn);
		mLeftTextBtn.setOnClickListener(this);
		mLeftTextBtnDefaultTextColor = mLeftTextBtn.getTextColors();

		mRight = (ImageButtonEx) findViewById(R.id.titlebar_next);
		mRight.setOnClickListener(this);
		mRightTextBtn = (ButtonEx) findViewById(R.id.titlebar_next_text_btn);
		mRightTextBtn.setOnClickListener(this);
		mRightTextBtnDefaultTextColor = mRightTextBtn.getTextColors();
	}

	public void setView(Controller hController)
	{
		mController = hController;
		// A nonzero title resource id takes precedence over the CharSequence title.
		if (hController.getTitleTextId() != 0) {
            mTitle.setText(mController.getTitleTextId());
        } else {
            mTitle.setText(mController.getTitleText());
        }
		mTitle.setTitleSize();

		int visibility;
		int resourceId;
		Drawable drawable;
		Integer colorInt;

		visibility = mController.getRightButtonVisibility();
		drawable = mController.getRightButtonImage();
		// With a drawable, the image button takes the controller's visibility and the text button
		// is hidden; without one, the reverse.
		if (drawable != null)
		{
			mRightTextBtn.setVisibility(View.GONE);
			mRight.setVisibility(visibility);
			mRight.setImageDrawable(drawable);
		}
		else
		{
			mRight.setVisibility(View.GONE);
			mRightTextBtn.setVisibility(visibility);

			// Text and color are applied only when the text button is visible; a zero text id
			// keeps whatever text it already has.
			if (visibility == View.VISIBLE) {
				resourceId = mController.getRightButtonTextId();
				if (resourceId != 0) {
					mRightTextBtn.setText(resourceId);
				}
				// Color precedence is an explicit color int, then a color-state-list resource id,
				// then the captured default, so a previous controller's color is never left
				// behind.
				colorInt = mController.getRightTextColor();
				if (colorInt != null) {
					mRightTextBtn.setTextColor(colorInt);

				} else {
					Integer id = mController.getRightTextColorId();
					if (id != null) {
						mRightTextBtn.setTextColor(mContext.getResources().getColorStateList(id));
					} else {
						mRightTextBtn.setTextColor(mRightTextBtnDefaultTextColor);
					}
				}
			}
		}
		mRightTextBtn.setTitleSize();

		// The left slot follows the same rules as the right one.
		visibility = mController.getLeftButtonVisibility();
		drawable = mController.getLeftButtonImage();
		if (drawable != null)
		{
			mLeftTextBtn.setVisibility(View.GONE);
			mLeft.setVisibility(visibility);
			mLeft.setImageDrawable(drawable);
		}
		else
		{
			mLeft.setVisibility(View.GONE);
			mLeftTextBtn.setVisibility(visibility);

			if (visibility == View.VISIBLE) {
				resourceId = mController.getLeftButtonTextId();
				if (resourceId != 0) {
					mLeftTextBtn.setText(resourceId);
				}
				colorInt = mController.getLeftTextColor();
				if (colorInt != null) {
					mLeftTextBtn.setTextColor(colorInt);

				} else {
					Integer id = mController.getLeftTextColorId();
					if (id != null) {
						mLeftTextBtn.setTextColor(mContext.getResources().getColorStateList(id));
					} else {
						mLeftTextBtn.setTextColor(mLeftTextBtnDefaultTextColor);
					}
				}
			}
		}
	}

	/**
	 * Handling of button click
	 * 
	 * @param v
	 *        View of use
	 */
	@Override
	public void onClick(View v)
	{
		// Either widget in a slot triggers that slot's controller callback; any other view is
		// ignored.
		if (v.equals(mRight) || v.equals(mRightTextBtn)) {
			mController.onRightButtonClick();
		} else if (v.equals(mLeft) || v.equals(mLeftTextBtn)) {
            mController.onLeftButtonClick();
		}
	}
}
