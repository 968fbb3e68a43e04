/*
 * Device selection step that finishes on the first tap: setup clears the current device, attaches
 * the click listener, resets the flags and reloads the list, and a tapped row becomes the selected
 * device before the hosting activity is told the step is done. It reuses the parent's list,
 * adapter, service and activity, and hides the back button so this step cannot be left by going
 * back.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.zendanor.Cocoon.adapter.DeviceAdapter;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;

/**
 * デバイス選択項目のクラス
 */
public class BootControlDeviceSetting extends ControlDeviceSetting {
	protected boolean mIsClicked;
	protected BootControlDeviceEventListener mListener = new BootControlDeviceEventListener();

	public BootControlDeviceSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void setup() {
		DSDDeviceManager.Instance().setCurrentDevice(null);
		mListView.setOnItemClickListener(mListener);
		mIsGetFriendlyName = false;
		mIsRefreshComplete = true;
		mIsClicked = false;
		updateDevices();
	}

	class BootControlDeviceEventListener implements AdapterView.OnItemClickListener, DeviceAdapter.OnChangeListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// mIsClicked blocks a second tap from selecting again or notifying the activity twice;
			// only setup clears it.
			if(mIsClicked == true) {
				return;
			}

			mIsClicked = true;
			// The previous device is kept before the tapped one replaces it.
			mLastDevice = mService.getCurrentDevice();

			DeviceAdapter.DispDevice item = (DeviceAdapter.DispDevice)mAdapter.getItem(pos);
			mService.selectedCurrentDevice(item.getDevice());

			doItemClick();
		}

		@Override
		public void onChooseArrowClick(int pos) {
		}

		@Override
		public void onChooseCellClick(int pos) {
		}
	}

	@Override
	protected void doItemClick() {
		LogUtil.v("do doItemClick");
		release();
		mActivity.notifySettingResult();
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
}
