/*
 * Language list step that finishes as soon as a language is picked: initialize fills a
 * LanguageAdapter with every Language.Type in declaration order, and onSelectLang applies the
 * chosen language, saves it and tells the hosting activity the step is done. The title shows the
 * language string and both bar buttons are hidden, so choosing a language is the only way forward.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.util.AttributeSet;

import com.zendanor.Cocoon.MyApplication;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.adapter.LanguageAdapter;
import com.zendanor.Cocoon.util.AppSettings;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.Language;
import com.zendanor.Cocoon.widget.ListViewEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 言語選択のクラス
 */
public class BootSettingLanguageList extends SettingLanguageList {
	public BootSettingLanguageList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSelectLang() {
		LogUtil.d("do onSelectLang");
		Locale locale = Locale.getDefault();
		MyApplication app = (MyApplication)mContext.getApplicationContext();
		// The country is taken from the current default locale, so only the language changes; with
		// a default country of US, the chosen language is applied with US kept.
		app.changeLanguage(mCurrentLang.getDispString(), locale.getCountry());
		// The same display string passed to the app is what gets persisted.
		AppSettings.setLanguage(getContext(), mCurrentLang.getDispString());
		mActivity.notifySettingResult();
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		// リスナ作成
		ItemClickListener listener = new ItemClickListener();

		// ListViewの設定
		ListViewEx lv = (ListViewEx)mThis.findViewById(R.id.language_list_view);
		// A zero cache color hint is transparent, so the list background shows through while
		// scrolling.
		lv.setCacheColorHint(0);
		lv.setAlwaysDrawnWithCacheEnabled(true);
		lv.setOnItemClickListener(listener);

		// Adapter生成
		List<String> values = new ArrayList<String>();
		List<String> ress = new ArrayList<String>();
		// values and ress stay parallel: index i in each comes from the same Language.Type.
		for(Language.Type type : Language.Type.values()) {
			values.add(type.getDispString());
			ress.add(type.getResString(getContext()));
		}

		mAdapter = new LanguageAdapter(
				lv.getContext(),
				ress,
				R.layout.listitem,
				values.toArray(new String[0]),
				Language.Type.ENG.getDispString()
				);
		// The same listener object serves both the list view's item clicks and the adapter.
		mAdapter.setListener(listener);
		lv.setAdapter(mAdapter);
		LogUtil.OUT();
	}

	@Override
	public int getTitleTextId() {
		return R.string.S12_language;
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public int getLeftButtonTextId() {
		return 0;
	}

	@Override
	public int getLeftButtonVisibility() {
		return INVISIBLE;
	}

	@Override
	public void onLeftButtonClick() {
	}

	@Override
	public int getRightButtonTextId() {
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
}
