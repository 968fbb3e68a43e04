/*
 * Builds the About settings screen: initialize fills in the app name, a version line read from the
 * package manager and the app icon, then tags three buttons with their Type and points them at one
 * shared click listener. The listener reads the tag back to choose an action: opening the store
 * listing for this package, opening a web page, or moving to the legal view. The title bar shows a
 * back button that returns to the previous view and hides the right button.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.SoundEffect;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.ButtonEx;
import com.zendanor.Cocoon.widget.ImageViewEx;
import com.zendanor.Cocoon.widget.TextViewEx;

public class AboutSetting extends Setting.SetttingViewBase {
	private static final int TITLEBAR_TITLE = R.string.S18_about;
	private static final boolean SHOW_REVISION = false;

	/**
	 * Each constant maps a button to its layout id through getViewId, and the same constant is
	 * stored as that button's tag so the click listener can tell the buttons apart.
	 */
	enum Type {
		AboutThisApp {
			public int getViewId() {
				return R.id.about_this_app;
			}
		},
		WebSite {
			public int getViewId() {
				return R.id.website;
			}
		},
		Support {
			public int getViewId() {
				return R.id.support;
			}
		},
		Legal {
			public int getViewId() {
				return R.id.legal;
			}
		};

		public abstract int getViewId();
	}

	/**
	 * One listener instance serves every button; the tag, not the listener, carries which button
	 * was pressed.
	 */
	private AboutEventListener mListener = new AboutEventListener();
	private SoundEffect mSoundEffect;

	public AboutSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSoundEffect = new SoundEffect(context);
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		TextViewEx text = (TextViewEx) findViewById(R.id.app_name);
		text.setText(R.string.app_name);
		FontUtil.setTypefaceRoman(text);
		text = (TextViewEx) findViewById(R.id.version);
		text.setText(getVersion(getContext()));
		FontUtil.setTypefaceRoman(text);
		ImageViewEx image = (ImageViewEx) findViewById(R.id.app_image);
		image.setImageResourceSkin(R.drawable.icon_cocconapp);

		// Only these three types get a listener, and initializeBtn expects each id to be present
		// in the inflated layout.
		initializeBtn(Type.AboutThisApp);
		initializeBtn(Type.WebSite);
		initializeBtn(Type.Legal);
		LogUtil.OUT();
	}

	@Override
	public int getTitleTextId() {
		// The screen view is reported every time the title id is requested, not once per display.
		GaUtil.doSendView(getContext(), "About This Application");
		return TITLEBAR_TITLE;
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public int getLeftButtonTextId() {
		return R.string.navigation_bar_back;
	}

	@Override
	public int getLeftButtonVisibility() {
		return VISIBLE;
	}

	@Override
	public void onLeftButtonClick() {
		showPreviousView();
	}

	@Override
	public int getRightButtonTextId() {
		// Zero means no text resource; the button is hidden by getRightButtonVisibility in any
		// case.
		return 0;
	}

	@Override
	public int getRightButtonVisibility() {
		return INVISIBLE;
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	public void storeAppData() {

	}

	@Override
	protected void release() {
	}

	@Override
	public void doOnPause() {
	}

	@Override
	public void doOnResume() {
	}

	protected void initializeBtn(Type type) {
		ButtonEx button = (ButtonEx) findViewById(type.getViewId());
		button.setTag(type);
		button.setOnClickListener(mListener);
	}

	class AboutEventListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			Uri uri;
			// The tag was set by initializeBtn, so this cast expects the view to have come through
			// it.
			Type listType = (Type) v.getTag();

			mSoundEffect.setSoundEffect();
			switch (listType) {
			case AboutThisApp:
				// The market scheme asks the system to open the store listing for this app's own
				// package name.
				uri = Uri
						.parse("market://details?id=" + getContext().getPackageName());
				intent = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(intent);
				break;
			case WebSite:
				uri = Uri.parse("http://www.speaker-vendor.example/app");
				intent = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(intent);
				break;
			case Legal:
				showNextView(Setting.SetttingViews.VIEW_LEGAL);
				break;
			default:
				// Any Type without a case here, such as Support, ends in this exception.
				throw new RuntimeException("Error AboutEventListener#onClick " + listType);
			}
		}
	}

	/**
	 * Builds the label as the localized version string, a space and versionName, with an empty
	 * versionName replaced by "0"; for versionName "2.1" the result is the label followed by "
	 * 2.1".
	 */
	protected String getVersion(Context context) {
		String appversion = "";
		StringBuffer ss = new StringBuffer();
		String testversion = "";

		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			testversion = pi.versionName;
			appversion = String.valueOf(pi.versionCode);

			if (TextUtils.isEmpty(testversion))
				testversion = "0";
			if (TextUtils.isEmpty(appversion))
				appversion = "0";

			ss.append(context.getString(R.string.S18_version)).append(' ').append(testversion);

			return ss.toString();
		} catch (PackageManager.NameNotFoundException e) {
			if (TextUtils.isEmpty(testversion))
				testversion = "0";
			if (TextUtils.isEmpty(appversion))
				appversion = "0";

			ss.append(context.getString(R.string.S18_version)).append(' ').append(testversion);
			return ss.toString();
		} finally {
			if (TextUtils.isEmpty(testversion))
				testversion = "0";
			if (TextUtils.isEmpty(appversion))
				appversion = "0";
		}
	}
}
