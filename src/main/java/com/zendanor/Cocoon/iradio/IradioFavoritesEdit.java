/*
 * Edits one favorite station that is passed in as this view's tag. initialize shows the station's
 * name in an edit box with a delete button, or goes back if the tag is not a station. The back
 * button and the keyboard Done action both run update. It returns without changes for an empty or
 * unchanged name, shows an alert for a name that is too long or not only half-width, and otherwise
 * writes the new name to the local radio-station content provider and goes back. Delete removes
 * the station's rows from the same provider. Callbacks and the now-playing button follow the same
 * flow as the favorites list.
 */
package com.zendanor.Cocoon.iradio;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zendanor.Cocoon.Iradio;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.iradio.data.RadioStationItem;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.StringUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.util.command.NetControl;
import com.zendanor.Cocoon.widget.ButtonEx;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.EditTextEx;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.IServiceNetworkCallback;
import com.zendanor.CocoonLib.IServiceNetworkCallbackStub;
import com.zendanor.CocoonLib.dsdtimer.PollingType;
import com.zendanor.CocoonLib.provider.LocalData;

public class IradioFavoritesEdit extends Iradio.IradioViewBase implements TextView.OnEditorActionListener {
	private static final int TITLEBAR_TITLE = R.string.I12_2_preset_edit;
	/**
	 * The longest accepted name is 63 characters; a 64-character name triggers the P06 alert.
	 */
	private static final int MAX_LENGTH = 63;

	private PresetDeleteButtonEventListener mListener = new PresetDeleteButtonEventListener();
	private NetControl mNetControl;
	private RadioStationItem mStationItem;
	private InputSource mInputSource;
	private boolean mNowPlayingPress;

	private IServiceNetworkCallback mCallback = new IServiceNetworkCallbackStub() {

		@Override
        public void onError() throws RemoteException {
			super.onError();

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.hide();
					release();
					mParent.showConnectionError();
				}
			});
        }

		@Override
		public void onGetSIStatus(final InputSource value) throws RemoteException {
			super.onGetSIStatus(value);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mInputSource = value;
					if (mNowPlayingPress) {
						mNowPlayingPress = false;
						release();
						mParent.showPlayback(mInputSource);
					}
				}
			});
		}

		@Override
		public void onGetNetStatus(final NetControl value) throws RemoteException {
			super.onGetNetStatus(value);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mNetControl = value;
					dispNowPlaying();
				}
			});
		}
	};

	public IradioFavoritesEdit(Context context) {
		super(context);
	}

	public IradioFavoritesEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLeftButtonTextId() {
		return R.string.I14_2_back;
	}

	@Override
	public int getLeftButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public Drawable getLeftButtonImage() {
		return null;
	}

	@Override
	public int getRightButtonTextId() {
		// Text is set only while playing or paused.
		if (mNetControl != null) {
			if (mNetControl.isNowPlaying() || mNetControl.isPaused()) {
				return R.string.I14_2_now_playing;
			}
		}
		return 0;
	}

	@Override
	public void onRightButtonClick() {
		mNowPlayingPress = true;
		mService.getSIStatus();
	}

	@Override
	public void onLeftButtonClick() {
		// Back does not leave directly: it validates and saves the edited name first, and a
		// validation alert keeps the user on this screen.
		update();
	}

	@Override
	public CharSequence getTitleText() {
		// Resolves the same string resource that getTitleTextId returns.
		return getResources().getString(R.string.I12_2_preset_edit);
	}

	@Override
	public int getTitleTextId() {
		GaUtil.doSendView(getContext(), "Internet Radio Preset Edit");
		return TITLEBAR_TITLE;
	}

	@Override
	public int getRightButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public Drawable getRightButtonImage() {
		return null;
	}

	@Override
	public void initialize() {
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		mService.requestStartPolling(PollingType.I14);
		mParent.registerDLNAPlayback();

		Object tag = getTag();
		// Without a station tag nothing is built, and the view returns at once.
		if (tag != null && tag instanceof RadioStationItem) {
			mStationItem = (RadioStationItem)tag;

			// Name
			TextViewEx textView1 = (TextViewEx)findViewById(R.id.text_name);
			textView1.setText(R.string.I12_2_name);
			FontUtil.setTypefaceRoman(textView1);

			EditTextEx editText = (EditTextEx)findViewById(R.id.edit_name);
			editText.setText(mStationItem.getName());
			editText.setOnEditorActionListener(this);
			FontUtil.setTypefaceRoman(editText);

			// Preset delete button
			ButtonEx deleteButton = (ButtonEx)findViewById(R.id.delete_preset);
			deleteButton.setText(R.string.I12_2_delete);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(mListener);
			FontUtil.setTypefaceRoman(deleteButton);
			
			// Show keyboard
			showKeyBoard(editText);
		} else {
			LogUtil.d("RadioStationItem is null");
			showPreviousView();
		}
	}

	@Override
	public void doOnResume() {
		mService.registerCallback(mCallback);
		mService.registerResitctCmdFilter(mCallback);

		mService.requestStartPolling(PollingType.I14);
		mParent.registerDLNAPlayback();
	}

	@Override
	public void doOnPause() {
		mService.requestStopPolling();
		mService.unregisterCallback(mCallback);
		mParent.unregisterDLNAPlayback();
	}

	@Override
	protected void release() {
		// Unlike the favorites list, this does not dismiss the progress dialog.
		mService.requestStopPolling();
		mService.unregisterCallback(mCallback);
	}

	@Override
	public void storeAppData() {
	}

	/**
	 * PresetDeleteButtonEventListener
	 * Click Listener to delete the preset station.
	 */
	class PresetDeleteButtonEventListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Deletes at once with no confirmation, then hides the keyboard and goes back.
			mSoundEffect.setSoundEffect();
			deleteStationItem();
			hideKeyBoard();
			showPreviousView();
		}
	}
	
	private void dispNowPlaying() {
		updateNavigationBar();
	}

	private void update() {
		// Get name value.
		String name = ((EditTextEx)findViewById(R.id.edit_name)).getText().toString();

		// If empty or unchanged, return previous page without any changes.
		if (name == null || name.isEmpty() || name.equals(mStationItem.getName())) {
			// hide keyboard
			hideKeyBoard();
			// Nothing is written in this case.
			showPreviousView();
			return;
		}

		// Check for 64 characters or more.
		if (name.length() > MAX_LENGTH) {
			// Example: a 64-character name fails 64 > 63 and shows P06, and the user stays on this
			// screen with the keyboard open.
			CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.P06_message, R.string.P06_ok);
			mParent.showDialog(dialog);
			return;
		}

		// Check that only half-width characters are used.
		if (!StringUtil.isOnlyHalf(name)) {
			// This runs after the length check, so a name that is both too long and not half-width
			// shows only P06.
			CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.P05_message, R.string.P05_ok);
			mParent.showDialog(dialog);
			return;
		}

		// At this point the name is non-empty, at most 63 half-width characters, and different
		// from the current name.
		updateStationName(name);

		// hide keyboard
		hideKeyBoard();

		// Return to previous screen
		showPreviousView();
	}

	private void updateStationName(String name) {
		// Repeats the check from update, so the method does no provider work when called alone
		// with an unchanged name.
		if(name.equals(mStationItem.getName())){
			return;
		}

		Uri uri = LocalData.RadioStation.CONTENT_URI;
		String[] projection = { "station_id" };
		String selection = "station_id=?";
		String[] selectionArgs = { mStationItem.getStationId() };
		ContentResolver cr = getContext().getContentResolver();
		// The query only checks that the station exists; the name is updated only when at least
		// one row matches, and nothing is inserted if none does.
		Cursor c = cr.query(uri, projection, selection, selectionArgs, null);
		
		if (c != null && c.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			cr.update(uri, values, selection, selectionArgs);
		}
		// The cursor is closed whether or not a row was found.
		if (c != null) {
			c.close();
		}
	}

	private void deleteStationItem() {
		deleteStationItem(mStationItem);
	}

	private void deleteStationItem(RadioStationItem item) {
		Uri uri = LocalData.RadioStation.CONTENT_URI;
		String[] projection = { "station_id" };
		String selection = "station_id=?";
		String[] selectionArgs = { item.getStationId() };
		ContentResolver cr = getContext().getContentResolver();
		Cursor c = cr.query(uri, projection, selection, selectionArgs, null);
		
		if (c != null && c.moveToFirst()) {
			// The delete uses the same selection, so every row with this station_id is removed.
			cr.delete(uri, selection, selectionArgs);
		}
		if (c != null) {
			c.close();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action saves; returning false lets other actions get their default
		// handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			update();
			return true;
		}
		return false;
	}
}
