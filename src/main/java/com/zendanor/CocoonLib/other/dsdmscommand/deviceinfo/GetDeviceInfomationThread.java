/*
 * Loads device information for the current device on a background thread and reports the outcome
 * to a DSDController. When a saved copy exists and mIsLastOne is set, run replays the XML saved by
 * AppSettings. Otherwise it asks HttpController to fetch the XML, with this object as listener.
 * onSuccess hands the XML to the current DSDDevice to parse, saves it on success and notifies the
 * callback with true. A parse failure goes through onError, which notifies false.
 */
package com.zendanor.CocoonLib.other.dsdmscommand.deviceinfo;

import com.zendanor.Cocoon.util.AppSettings;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.CocoonLib.DSDController;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;
import com.zendanor.CocoonLib.other.http.HttpController;
import com.zendanor.CocoonLib.other.http.HttpEventListener;
import com.zendanor.CocoonLib.other.http.HttpResult;

/* 
 * デバイス情報を取得するスレッド
 */
public class GetDeviceInfomationThread extends Thread implements HttpEventListener{
	
	protected DSDController  mController;
	protected DSDController  mCallback;
	protected boolean mIsLastOne;
	protected HttpController mHttpControl = new HttpController();
	/**
	 * Passed to HttpController as the retry count for the HTTP fetch.
	 */
	protected final int mRetryCnt = 2;

	/**
	 * デバイス情報取得スレッドを生成する
	 * @param isLastOne trueなら保存済みのデバイス情報があればそれを使う
	 * @param control アプリケーションコンテキストの取得元
	 * @param callback 結果の通知先
	 */
	public GetDeviceInfomationThread(boolean isLastOne, DSDController control, DSDController callback) {
		mIsLastOne = isLastOne;
		mController = control;
		mCallback = callback;
	}
	
	@Override
	public void run() {
		super.run();
		//デバイス情報を取得する
		LogUtil.v("do run");
		DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
		// With no current device nothing is fetched, and the callback is never notified.
		if(device != null) {
			String xml = AppSettings.getDeviceInfomation(mController.getApplicationContext());
			if (xml != null && mIsLastOne) {
				HttpResult result = new HttpResult();
				result.xml = xml;
				// The cached path calls onSuccess directly on this thread, so a stored copy that
				// no longer parses is reported as a failure like a bad HTTP response.
				onSuccess(result);
			} else {
				// デバイスの情報をHTTPで取得
				mHttpControl.setListener(this);
				mHttpControl.getDeviceInfomation(device.getIpAddress(), mRetryCnt);
			}
		}
	}
	
	@Override
	/**
	 * デバイスの情報を取得しました
	 */
	public void onSuccess(HttpResult result) {
		LogUtil.v("do onSuccess");
		// The device is looked up again rather than carried over from run, so the XML is applied
		// to whichever device is current when the result arrives.
		DSDDevice device = DSDDeviceManager.Instance().getCurrentDevice();
		if(device != null && device.createDeviceInfomation(result.xml)!=null){	//デバイスクラスにコンテンツの解析を実行する
			//成功。お知らせしたい。
			//ここで一応、保持する
			AppSettings.setDeviceInfomation(mController.getApplicationContext(), result.xml);
			
			if(mCallback!=null){
				mCallback.notifyDeviceInfomation(mIsLastOne, true);
			}
		}
		else{
			onError(result);	//エラーにしておく
		}
	}
	
	@Override
	/**
	 * デバイスの情報を取得出来ませんでした
	 */
	public void onError(HttpResult result) {
		LogUtil.v("do onError");
		if(mCallback!=null){
			mCallback.notifyDeviceInfomation(mIsLastOne, false);
		}
	}
}
