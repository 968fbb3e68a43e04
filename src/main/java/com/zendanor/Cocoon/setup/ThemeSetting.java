/*
 * Lets the user pick one of two themes, stored as an int under the "skin" key of the "skin_option"
 * preferences, 0 for the first and 1 for the second. initialize reads the stored value into
 * mCurrentTheme and shows the press highlight for that theme. Touching a theme moves the
 * highlight, and clicking it writes the new value at once. The back button writes mCurrentTheme
 * back, undoing the choice, while the Done button leaves it in place.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.ImageViewEx;

public class ThemeSetting extends Setting.SetttingViewBase {
	private static final int TITLEBAR_TITLE = R.string.S09_theme;
	private int mCurrentTheme;

	public SharedPreferences mPreferences;
	private ImageViewEx mTheme1;
	private ImageViewEx mTheme2;
	private ImageViewEx mThemeBG1;
	private ImageViewEx mThemeBG2;

	public ThemeSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPreferences = context.getSharedPreferences("skin_option", Context.MODE_PRIVATE);
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		ThemeClick themeClick = new ThemeClick();
		mTheme1 = (ImageViewEx) findViewById(R.id.switch_theme_1);
		mTheme1.setImageResourceSkin(R.drawable.icon_colorblack);
		mTheme1.setOnTouchListener(themeClick);
		mTheme1.setOnClickListener(themeClick);

		mTheme2 = (ImageViewEx) findViewById(R.id.switch_theme_2);
		mTheme2.setImageResourceSkin(R.drawable.icon_colorwhite);
		mTheme2.setOnClickListener(themeClick);
		mTheme2.setOnTouchListener(themeClick);

		mThemeBG1 = (ImageViewEx) findViewById(R.id.switch_theme_1_press);
		mThemeBG2 = (ImageViewEx) findViewById(R.id.switch_theme_2_press);
		// A stored value other than 0 or 1 makes neither highlight visible here.
		mCurrentTheme = mPreferences.getInt("skin", 0);
		if (mCurrentTheme == 0) {
			mThemeBG1.setVisibility(View.VISIBLE);
		} else if (mCurrentTheme == 1) {
			mThemeBG2.setVisibility(View.VISIBLE);
		}
		LogUtil.OUT();

	}

	protected void release() {
	}

	@Override
	public void storeAppData() {
	}

	@Override
	public void doOnResume() {
		// Do nothing.

	}

	@Override
	public void doOnPause() {

	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public int getTitleTextId() {
		// Sends an analytics view event each time the title id is requested.
		GaUtil.doSendView(getContext(), "Color");
		return TITLEBAR_TITLE;
	}

	@Override
	public int getLeftButtonVisibility() {
		return VISIBLE;
	}

	@Override
	public int getLeftButtonTextId() {
		return R.string.navigation_bar_back;
	}

	@Override
	public int getRightButtonVisibility() {
		return VISIBLE;
	}

	@Override
	public int getRightButtonTextId() {
		return R.string.S09_done;
	}

	@Override
	public void onLeftButtonClick() {
		// Restores the value read in initialize, so a theme clicked on this screen is reverted;
		// for example, if the stored value is 0 and the user clicks the second theme (written as
		// 1), Back writes 0 again.
		mPreferences.edit().putInt("skin", mCurrentTheme).apply();
		showPreviousView();
	}

	@Override
	public void onRightButtonClick() {
		// Leaves the value written by changeTheme in place.
		showPreviousView();
	}

	/**
	 * One instance handles both touch and click for both theme buttons; the view id picks the
	 * theme, and any other id throws.
	 */
	class ThemeClick implements OnClickListener, OnTouchListener {
		private final int THEME_1 = 0;
		private final int THEME_2 = 1;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.switch_theme_1:
				changeTheme(THEME_1);
				break;
			case R.id.switch_theme_2:
				changeTheme(THEME_2);
				break;
			default:
				throw new RuntimeException("Error ThemeClick#onClick " + v.getId());
			}
		}

		protected void changeTheme(int theme) {
			// Compares with the stored value, not with mCurrentTheme, so clicking the theme that
			// is already stored writes nothing.
			int pick = mPreferences.getInt("skin", 0);
			if (pick != theme) {
				System.gc();
				mPreferences.edit().putInt("skin", theme).apply();
			}

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Runs for every touch event on a button, so the highlight moves as soon as a finger
			// goes down, even if no click follows.
			switch (v.getId()) {
			case R.id.switch_theme_1:
				mThemeBG1.setVisibility(View.VISIBLE);
				mThemeBG2.setVisibility(View.INVISIBLE);
				break;
			case R.id.switch_theme_2:
				mThemeBG1.setVisibility(View.INVISIBLE);
				mThemeBG2.setVisibility(View.VISIBLE);
				break;
			default:
				throw new RuntimeException("Error ThemeClick#onTouch " + v.getId());
			}
			// Returning false leaves the event unconsumed, so the view still handles it and
			// onClick fires.
			return false;
		}

	}
}
