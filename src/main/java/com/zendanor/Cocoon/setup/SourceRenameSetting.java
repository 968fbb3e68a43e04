/*
 * Edits the display name of one source (iDevice, USB or AUX). initialize requires a
 * SourceSetting.Tag on this view, copies its current value into the edit field, keeps the tag on
 * that field and shows the keyboard. The back button and the keyboard's Done action both call
 * update, which validates the name and then leaves, shows a dialog, or sends a SourceName to the
 * service. A success reply returns to the previous screen after one second; an error releases the
 * callback and shows a connection error.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.StringUtil;
import com.zendanor.Cocoon.util.command.SourceName;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.EditTextEx;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;

/** ソース名変更 */
public class SourceRenameSetting extends Setting.SetttingViewBase implements
		TextView.OnEditorActionListener{

	static private final int TITLEBAR_TITLE = R.string.H02_source_rename;

	/**
	 * Longest accepted name; a 17-character entry makes update show the P06 dialog instead of
	 * sending.
	 */
	static private final int MAX_LENGTH = 16;

	@Override
	public void storeAppData() {
	}

	/*
	 * (非 Javadoc)
	 * @param context
	 * @param attrs
	 * @see com.zendanor.Cocoon.Setting.SetttingViewBase
	 */
	public SourceRenameSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();
		// コールバック登録
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		// The caller must set the tag before initialize; without it the screen cannot know which
		// source or current value to edit.
		SourceSetting.Tag tag = (SourceSetting.Tag)getTag();
		if(tag == null){
			throw new RuntimeException("Error " +
					"PresetRenameSetting#initialize()");
		}

		TextViewEx textName = (TextViewEx)findViewById(R.id.text_name);
		textName.setText(R.string.H02_name);
		FontUtil.setTypefaceRoman(textName);

		EditTextEx editName = (EditTextEx)findViewById(R.id.edit_name);
		editName.setTag(tag);
		editName.setText(tag.getValue());
        editName.setOnEditorActionListener(this);
        FontUtil.setTypefaceRoman(editName);

        showKeyBoard(editName);

        LogUtil.OUT();
	}

	/**
	 *  IServiceネットワークCallback
	 */
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub(){
		@Override
		public void onSuccess(String command) throws RemoteException {
			super.onSuccess(command);
			// The one-second delay keeps the progress indicator up briefly before closing the
			// keyboard and leaving.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					hideKeyBoard();
					showPreviousView();
				}
			}, 1000);
		};
		@Override
		public void onError() throws RemoteException {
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


	@Override
	public int getTitleTextId() {
		return TITLEBAR_TITLE;
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public int getLeftButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public int getLeftButtonTextId() {
		return R.string.navigation_bar_back;
	}

	@Override
	public int getRightButtonVisibility() {
		return View.INVISIBLE;
	}

	@Override
	public int getRightButtonTextId() {
		return 0;
	}

	@Override
	public void onLeftButtonClick() {
		update();
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	protected void release() {
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	@Override
	public void doOnResume() {
	}

	@Override
	public void doOnPause() {
	}

	protected void update(){
		// 更新処理
		EditTextEx editName = (EditTextEx)findViewById(R.id.edit_name);
		String name = editName.getText().toString();
		// An empty name leaves without saving. Otherwise the checks run in order: length, then
		// half-width-only characters, then whether the name actually changed.
		if(name == null || name.isEmpty()){
			hideKeyBoard();
			showPreviousView();
		}else if(name.length() > MAX_LENGTH){
			CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.P06_message,R.string.P06_ok);
			mActivity.showDialog(dialog);
		}else if(!StringUtil.isOnlyHalf(name)){
			CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.P05_message,R.string.P05_ok);
			mActivity.showDialog(dialog);
		}else {
			SourceSetting.Tag tag = (SourceSetting.Tag)editName.getTag();
			// 値が変更されている場合のみサーバーに値を送信
			if(!tag.getValue().equals(name)){
				SourceName sourceName = new SourceName();

				// Only the field matching the source type is set on the SourceName sent to the
				// service; any other type throws.
				switch(tag.getType()){
					case IDEVICE:
						sourceName.setiDevice(name);
						break;

					case USB:
						sourceName.setUsb(name);
						break;

					case AUX:
						sourceName.setAux(name);
						break;

					default:
						throw new RuntimeException("Error " +
								"SourceRenameEventListener#onClick " + tag);
				}
				// Wait処理開始
				mProgress.doShow();
				mService.setSourceName(sourceName);
			}else{
				hideKeyBoard();
				showPreviousView();
			}

		}
	};

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only Done is consumed and triggers the same save path as back; other actions return
		// false and are handled elsewhere.
		if(actionId == EditorInfo.IME_ACTION_DONE){
			update();
			return true;
		}
		return false;
	}
}
