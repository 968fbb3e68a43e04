/*
 * Lets the user pick the display language and, where possible, passes the choice on to the current
 * device. initialize() builds the list from every Language.Type value and marks the language saved
 * in AppSettings. Taps on the list or in the adapter go through ItemClickListener.selectItem,
 * which updates mCurrentLang. Done runs update(), which switches and saves the app language, then
 * either sends setLangSetting and waits for mCallback, or returns at once when the device's
 * language list does not include the choice.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.zendanor.Cocoon.MyApplication;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.adapter.LanguageAdapter;
import com.zendanor.Cocoon.util.AppSettings;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.Language;
import com.zendanor.Cocoon.widget.ListViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.constant.DeviceResionType;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;

import java.util.ArrayList;
import java.util.List;

public class SettingLanguageList extends Setting.SetttingViewBase {

    protected Context mContext;
    protected static final int TITLEBAR_TITLE = R.string.S12_language;
	protected SettingLanguageList mThis = this;
    protected LanguageAdapter mAdapter;
    /**
     * Starts as the saved app language, is replaced by selectItem and is read by update().
     */
    protected Language.Type mCurrentLang;
    /**
     * Set in initialize(); update() reads it without a null check, so initialize() must run first.
     */
    protected DSDDevice mCurrentDevice;

	public SettingLanguageList(Context context, AttributeSet attrs) {
		super(context, attrs);
	    mContext = context;
	}

	@Override
	public int getTitleTextId() {
		// A screen view is reported through GaUtil every time the title id is asked for, not once
		// per visit.
		GaUtil.doSendView(getContext(), "Language Setting Manual");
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
		return R.string.S12_done;
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public void onLeftButtonClick() {
		showPreviousView();
	}

	@Override
	public void onRightButtonClick() {
		this.update();
	}

	@Override
	public void doOnPause() {
	}

	@Override
	public void doOnResume() {
	}

	@Override
	public void initialize() {
		LogUtil.IN();

		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		mCurrentDevice = mService.getCurrentDevice();

		// The saved value is a display string, mapped back to its Language.Type here.
		mCurrentLang = Language.Type.getDispObject(AppSettings.getLanguage(getContext()));

		ItemClickListener listener = new ItemClickListener();

		ListViewEx listView = (ListViewEx)mThis.findViewById(R.id.language_list_view);
        listView.setCacheColorHint(0);
        listView.setAlwaysDrawnWithCacheEnabled(true);
        listView.setOnItemClickListener(listener);

		// The two lists are filled in the same enum order, so index i in each refers to the same
		// Language.Type.
		List<String> dispList = new ArrayList<String>();
		List<String> resList = new ArrayList<String>();

		for ( Language.Type t : Language.Type.values()) {
			dispList.add(t.getDispString());
			resList.add(t.getResString(getContext()));
		}

		mAdapter = new LanguageAdapter(listView.getContext(), resList, R.layout.listitem, dispList.toArray(new String[0]), mCurrentLang.getDispString());
		mAdapter.setListener(listener);
        listView.setAdapter(mAdapter);

		LogUtil.OUT();
	}

	public void update() {
		LogUtil.IN();
		boolean isExist = false;
		//set language
	    DeviceResionType type = mCurrentDevice.getDeviceInfomation().getInduce();
        ((MyApplication)mContext.getApplicationContext()).changeLanguage(mCurrentLang.getDispString(), type.getDeliveryCode());

	    // The app-side change is saved before the device check, so it stays even if the device
	    // does not support the language.
	    AppSettings.setLanguage(getContext(), mCurrentLang.getDispString());

		// Checks every language string reported by the device and sets isExist when any of them
		// maps to the selected type.
		for(String lang : mCurrentDevice.getDeviceInfomation().getLanguages()){
			if (Language.Type.getDevInfoObject(lang).equals(mCurrentLang)) {
				isExist = true;
			}
		}
		// Only a language the device reports is sent, with progress shown until mCallback replies;
		// otherwise the view closes with only the app changed.
		if (isExist) {
			mProgress.doShow();
			mService.setLangSetting(mCurrentLang);
		}
		else {
			showPreviousView();
		}

		LogUtil.OUT();
	}

	@Override
	protected void release() {
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	@Override
	public void storeAppData() {
	}

	/**
	 * A protected hook called after each successful selection; here it only logs, and a subclass
	 * may override it.
	 */
	protected void onSelectLang() {
		LogUtil.d("do onSelectLang");

		//There is nothing to do
	}


	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
		@Override
		public void onSuccess(String cmd) throws RemoteException{
			super.onSuccess(cmd);
			// As in the preset rename view, success closes the view after a 1000 ms delay.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					showPreviousView();
				}
			}, 1000);
		}

		@Override
		public void onError() throws RemoteException{
			super.onError();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					release();
					mActivity.showConnectionError();
				}
			});
		}
	};


	/**
	 * Serves both the ListView's item clicks and the adapter's own selection callback, and sends
	 * both to selectItem.
	 */
	protected final class ItemClickListener
		implements AdapterView.OnItemClickListener,
			LanguageAdapter.OnLanguageListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogUtil.IN();

			// The sound effect plays only for list clicks, not when the adapter reports a
			// selection through onSelectItem.
			mSoundEffect.setSoundEffect();

			selectItem(position);

			LogUtil.OUT();
		}

		protected void selectItem(int position) {
			// All selection flags are cleared first. Only a non-empty mIsCheck entry at position
			// then sets that flag and mCurrentLang; for example, choosing position 2 with a
			// non-empty entry leaves only flag 2 true. A null or empty entry leaves every row
			// unselected and mCurrentLang unchanged.
			int size = mAdapter.mIsSelected.size();

			for(int i = 0; i < size; i++) {
				mAdapter.mIsSelected.put(i, false);
			}
			String check = mAdapter.mIsCheck.get(position);
			if(check != null && !check.equals("")){
				mCurrentLang = Language.Type.getDispObject(check);
				mAdapter.mIsSelected.put(position, true);
				mAdapter.notifyDataSetChanged();
				onSelectLang();
			}
		}

		@Override
		public void onSelectItem(int position) {
			selectItem(position);
		}
	}



}
