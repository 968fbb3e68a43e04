/*
 * Shows the device's display brightness as a four-step seek bar and sends the step the user
 * releases on. initialize shows progress, registers the network callback and requests the current
 * setting. onGetDispSetting then hides the progress and places the thumb. Releasing the thumb
 * snaps it to its quarter and sends that step, and a network error releases the callback and shows
 * the connection error.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.Setting;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.Display;
import com.zendanor.Cocoon.widget.SeekBarEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;

/**
 * Display Setting
 *
 */
public class DisplaySetting extends Setting.SetttingViewBase implements
		SeekBar.OnSeekBarChangeListener {
	/**
	 * タイトル
	 */
	private static final int TITLEBAR_TITLE = R.string.S17_display_brightness;

	/**
	 * シークバー
	 */
	private SeekBarEx mSeekBar;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            アトリビュート属性
	 */
	public DisplaySetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初期化
	 *
	 */
	@Override
	public void initialize() {
		LogUtil.IN();

		// The progress dialog stays up until a reply hides it in onGetDispSetting, onSuccess or
		// onError.
		mProgress.doShow();

		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		mSeekBar = (SeekBarEx) findViewById(R.id.seek);

		mSeekBar.setOnSeekBarChangeListener(this);

		mService.getDispSetting();
		LogUtil.OUT();
	}

	@Override
	public void doOnPause() {
	}

	@Override
	public void doOnResume() {
	}

	@Override
	public void storeAppData() {
	}


	@Override
	public int getTitleTextId() {
		GaUtil.doSendView(getContext(),"Display Settings");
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
		return View.VISIBLE;
	}

	@Override
	public void onLeftButtonClick() {
		showPreviousView();
	}

	@Override
	public int getRightButtonTextId() {
		return 0;
	}

	@Override
	public int getRightButtonVisibility() {
		return View.INVISIBLE;
	}

	@Override
	public void onRightButtonClick() {
	}

	/**
	 * シークバーのタッチイベント
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// 設定処理はonStopTrackingTouch(SeekBar arg0)で行う
	}

	/**
	 * Seek bar開始
	 */
	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	/**
	 * Seek bar終了
	 *
	 * SEEK POSITIONの設定
	 */
	@Override
	public void onStopTrackingTouch(SeekBar arg0) {

		LogUtil.IN();
		// バー計算
		int width = mSeekBar.getWidth();
		// The maximum is set to the bar's pixel width, so progress is measured in pixels and each
		// quarter of the width maps to one step. For example, with a width of 400, progress 0–99
		// gives OFF, 100–199 DAR, 200–299 DIM and 300–400 BRI.
		mSeekBar.setMax(width);
		double proVlaue = mSeekBar.getProgress();

		Display.Type step = Display.Type.OFF;
		if (proVlaue >= 0 && proVlaue < width * 0.25) {
			// 位置を設定する
			step = Display.Type.OFF;
		} else if (proVlaue >= width * 0.25 && proVlaue < width * 0.5) {
			// 位置を設定する
			step = Display.Type.DAR;
		} else if (proVlaue >= width * 0.5 && proVlaue < width * 0.75) {
			// 位置を設定する
			step = Display.Type.DIM;
		} else if (proVlaue >= width * 0.75 && proVlaue <= width) {
			// 位置を設定する
			step = Display.Type.BRI;
		}
		// The thumb snaps to width × step value ÷ 3; for example, a step value of 2 on a 300 pixel
		// bar gives 200. The chosen step is then sent to the device.
		setiPS(step.getInt(), (int)((double)width*(double)step.getInt()/(double)3));
		mService.setDisplaySetting(step);
		LogUtil.d(" proVlaue is: " + proVlaue);
		LogUtil.d(" step is: " + step);
		LogUtil.d(" seek.getProgress() is: " + mSeekBar.getProgress());

		LogUtil.OUT();
	}

	/**
	 * 位置を設定する
	 *
	 * @param pos
	 *            位置
	 * @param seekval
	 *            シークバーの値
	 */
	private void setiPS(int pos, int seekval) {
		mSeekBar.setProgress(seekval);
	}

	/**
	 * 開放
	 */
	@Override
	protected void release() {
		mService.unregisterCallback(mCallback);
		mProgress.dismiss();
	}

	/**
	 * ネットワーク関連のコールバックの生成
	 *
	 */
	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

		@Override
		public void onSuccess(String cmd) throws RemoteException {
			super.onSuccess(cmd);
			// After a successful send, the progress dialog is hidden one second later.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mProgress.hide();
				}
			}, 1000);
		}

		@Override
		public void onError() throws RemoteException {
			super.onError();
			mHandler.post(new Runnable() {
				public void run() {
					mProgress.hide();
					release();
					mActivity.showConnectionError();
				}
			});
		}

		@Override
		public void onGetDispSetting(String value) throws RemoteException {
			super.onGetDispSetting(value);
			// The reply is parsed on the calling thread, while the seek bar is updated in the
			// posted runnable.
			final Display.Type disp = Display.Type.getObject(value);
			mHandler.post(new Runnable() {
				public void run() {
					mProgress.hide();
					// シークバーの長さ取得
					int width = mSeekBar.getWidth();
					// バー長設定
					mSeekBar.setMax(width);
					// 位置を設定する
					setiPS(disp.getInt(), (int)((double)width*disp.getInt()/3.0));
				}
			});
		}
	};
};
