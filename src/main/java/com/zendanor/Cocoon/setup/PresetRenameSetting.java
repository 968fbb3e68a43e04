/*
 * Lets the user rename one radio preset slot that the previous settings view handed over as a
 * PresetSetting.Tag carrying the slot type and its current name. initialize() registers mCallback
 * with the service, fills the edit box from the tag and opens the keyboard. The back button and
 * the keyboard Done action both run update(), which validates the text and, only when the name
 * changed, sends a SourceName with that one slot set. mCallback then closes the view one second
 * after success, or hides the progress and shows a connection error on failure.
 */
package com.zendanor.Cocoon.setup;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.KeyEvent;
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

public class PresetRenameSetting extends Setting.SetttingViewBase implements TextView.OnEditorActionListener {

	private static final int TITLEBAR_TITLE = R.string.I12_preset_rename;
	/**
	 * Limit checked in update(): a 16-character name is accepted, a 17-character one brings up the
	 * P06 dialog.
	 */
	private static final int MAX_LENGTH = 16;

	public PresetRenameSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		LogUtil.IN();

		// Registration must happen before update() can call setSourceName, or its success or error
		// reply would not reach mCallback.
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		// The tag is the only source of the slot type and original name, so opening this view
		// without one fails at once instead of failing later in update().
		PresetSetting.Tag tag = (PresetSetting.Tag)getTag();
		if (tag == null) throw new RuntimeException("Error PresetRenameSetting#initialize()");

		TextViewEx text_name = (TextViewEx)findViewById(R.id.text_name);
		text_name.setText(R.string.I12_name);
		FontUtil.setTypefaceRoman(text_name);

		EditTextEx edit = (EditTextEx)findViewById(R.id.edit_name);
		// Storing the tag on the edit box lets update() read the slot type and original name back
		// from the same widget it reads the text from.
		edit.setTag(tag);
		edit.setText(tag.getValue());
		edit.setOnEditorActionListener(this);
		FontUtil.setTypefaceRoman(edit);

		showKeyBoard(edit);

		LogUtil.OUT();
	}

	@Override
	public int getTitleTextId() {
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
		return INVISIBLE;
	}

	@Override
	public int getRightButtonTextId() {
		return 0;
	}

	@Override
	public CharSequence getTitleText() {
		return null;
	}

	@Override
	public void onLeftButtonClick() {
		// Back does not simply leave: it goes through update(), so an edited name is saved on the
		// way out.
		update();
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	public void doOnPause() {
	}

	@Override
	public void doOnResume() {
	}

	@Override
	protected void release() {
		mService.unregisterCallback(mCallback);
		// Also used by the error path in mCallback, after which this view gets no further service
		// replies.
		mProgress.dismiss();
	}

	@Override
	public void storeAppData() {
	}

	/**
	 * Checks run in order, and each one that fails ends the method: empty text leaves without
	 * saving, too long or failing StringUtil.isOnlyHalf shows a dialog and stays, an unchanged
	 * name leaves, and only a new valid name reaches the service.
	 */
	protected void update() {
		EditTextEx edit = (EditTextEx)findViewById(R.id.edit_name);
		String value = edit.getText().toString();
		// An empty box is treated as cancel, so a preset name cannot be cleared from here.
		if (value == null || value.isEmpty()) {
			hideKeyBoard();
			showPreviousView();
			return;
		}

		if (value.length() > MAX_LENGTH) {
			CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.P06_message, R.string.P06_ok);
			mActivity.showDialog(dialog);
			return;
		}

		if (!StringUtil.isOnlyHalf(value)) {
			CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.P05_message, R.string.P05_ok);
			mActivity.showDialog(dialog);
			return;
		}

		PresetSetting.Tag tag = (PresetSetting.Tag)edit.getTag();

		// Comparing with the name from the tag avoids a service round trip when nothing was
		// edited.
		if (!tag.getValue().equals(value)) {
			// Only the slot named by the tag is set on the SourceName; the other slots keep
			// whatever the new object holds.
			SourceName name = new SourceName();
			switch (tag.getType()) {
			case IRADIO1:
				name.setiRadio1(value);
				break;
			case IRADIO2:
				name.setiRadio2(value);
				break;
			case IRADIO3:
				name.setiRadio3(value);
				break;
			case IRADIO4:
				name.setiRadio4(value);
				break;
			case IRADIO5:
				name.setiRadio5(value);
				break;
			case IRADIO6:
				name.setiRadio6(value);
				break;
			default:
				// Only the six IRADIO slots can be renamed; any other type in the tag stops with
				// this exception.
				throw new RuntimeException("Error SourceRenameEventListener#onClick " + tag);
			}

			// The progress stays up until mCallback reports success or error.
			mProgress.doShow();

			mService.setSourceName(name);
		} else {
			hideKeyBoard();
			showPreviousView();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Done on the soft keyboard saves exactly like the back button; returning true marks the
		// action as handled.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			this.update();
			return true;
		}
		return false;
	}

	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {
		@Override
		public void onSuccess(String cmd) throws RemoteException{
			super.onSuccess(cmd);
			// Leaving is delayed by 1000 ms after success, and only then are the progress,
			// keyboard and view closed.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					hideKeyBoard();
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
}
