/*
 * A screen for creating a playlist: it takes a name, inserts a row into the local playlist
 * provider and, on success, opens three follow-on screens through the transition manager.
 * initialize must run first, because it stores the controller, wires both buttons and the name
 * field's editor listener, and raises the keyboard. Cancel hides the keyboard and goes back. Save
 * can come from the button or from Enter or Done in the field, and both paths end in onClick.
 */
package com.zendanor.Cocoon.localcontents;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zendanor.Cocoon.LocalContents;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.ButtonEx;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.RelativeLayoutEx;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.provider.LocalData;

public class AddPlaylist extends RelativeLayoutEx implements LocalContents.Screen,
		PlaylistScreenCommon, View.OnClickListener {
	public static final int SCREEN_KIND = R.layout.localcontents_add_playlist;
	// TEXT button
	private ButtonEx mBtnCancel;
	private ButtonEx mBtnSave;

	// TEXT FIELD
	private EditText mTxtPlaylistName;

	// parent
	private LocalContents.ActivityController mController;

	/**
	 * Starts empty and is only read in this class: it backs getCurrentState and seeds the bundles
	 * of the screens opened after a save.
	 */
	private Bundle mParams = new Bundle();

	/**
	 * Holds this view as its own click listener, so the anonymous editor listener can route a key
	 * press into onClick.
	 */
	private View.OnClickListener clickListener = this;

	public AddPlaylist(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddPlaylist(Context context) {
		super(context);
	}

	/**
	 * The Handler is bound to the calling thread's Looper, so the focus and keyboard request run
	 * in a later pass of that thread's message queue rather than inside initialize.
	 */
	public void showImm(final EditText edit) {
		Handler handler = new Handler();
		handler.post(new Runnable(){
			@Override
			public void run() {
				edit.requestFocus();
				InputMethodManager inputManager=  (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				inputManager.showSoftInput(edit, 0);
			}
		});
    }

	/**
	 * Hides the soft keyboard using this layout's window token.
	 */
	public void hideImm(final EditText edit) {
		InputMethodManager inputManager=  (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/**
	 * Sends the screen view to analytics and hides the controller's navigation and tab bars. It
	 * then sets the header title and button labels, registers the listeners and asks for the
	 * keyboard.
	 */
	@Override
	public void initialize(LocalContents.ActivityController controller,
			Bundle args, TransitionManager.State state) {
		GaUtil.doSendView(getContext(), "Local Music Add Playlist");
		mController = controller;
		mController.setNavigationBarVisible(false);
		mController.setTabBarVisible(false);
		((TextViewEx) findViewById(R.id.text_name)).setText(R.string.M04_new_playlist);
		mBtnCancel = (ButtonEx) findViewById(R.id.cancel_text_btn);
		mBtnCancel.setVisibility(View.VISIBLE);
		mBtnCancel.setText(R.string.M04_cancel);
		FontUtil.setTypefaceBd(mBtnCancel);
		mBtnCancel.setOnClickListener(this);
		mBtnSave = (ButtonEx) findViewById(R.id.save_text_btn);
		mBtnSave.setVisibility(View.VISIBLE);
		mBtnSave.setText(R.string.M04_save);
		FontUtil.setTypefaceBd(mBtnSave);
		mBtnSave.setOnClickListener(this);

		mTxtPlaylistName = (EditText)findViewById(R.id.edit_name);
		mTxtPlaylistName.setOnEditorActionListener(mEditDlgOnEditorActionListener);

		showImm(mTxtPlaylistName);
	}

	@Override
	public TransitionManager.State getCurrentState() {
		// The state carries mParams and reports this screen's layout id as its kind, so the
		// transition manager can rebuild the screen later.
		return new TransitionManager.StateBase(mParams) {
			@Override
			public int getScreenKind() {
				return SCREEN_KIND;
			}
		};
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel_text_btn:
			hideImm(mTxtPlaylistName);
			mController.getTransitionManager().back();
			return;

		// An empty name ends the click with no insert, and the keyboard stays up.
		case R.id.save_text_btn:
			String title = mTxtPlaylistName.getEditableText().toString();
			if (TextUtils.isEmpty(title)) {
				break;
			}

			LogUtil.d("Playlist title: " + title);
			hideImm(mTxtPlaylistName);
			ContentValues values = new ContentValues();
			values.put("title", title);
			// The demo flag is stored as 1 or 0, taken from the controller's demo mode.
			values.put("demo", mController.isDemoMode() ? 1 : 0);
			Uri uri = getContext().getContentResolver().insert(LocalData.LocalContentsPlaylist.CONTENT_URI, values);


			// A null URI means the provider did not create the row; an alert is shown and this
			// screen stays open.
			if (uri == null) {
				CommonAlertDialog alertDialog = new CommonAlertDialog(
						getContext(),
						R.string.alert_3_5,
						R.string.P02_ok);
				mController.showAlertDialog(alertDialog);
			} else {
				// Successfully created a new playlist
				long id = ContentUris.parseId(uri);

				Bundle args = new Bundle();
				args.putAll(mParams);
				args.putLong("playlist_id", id);
				args.putString("playlist_title", title);
				// Any object_id carried over from mParams is dropped from the bundle given to the
				// next screens.
				args.remove("object_id");
				TransitionManager tm = mController.getTransitionManager();
				// Each open gets its own Bundle copy, so the keys added to args below do not reach
				// the entry-list and edit screens. The content list is opened last, which leaves
				// it on top.
				tm.open(R.layout.localcontents_playlist_entrylist, new Bundle(args), false);
				tm.open(R.layout.localcontents_playlist_edit, new Bundle(args));

				// open an empty content list of the local pseudo server on top
				args.putInt("playlist_item_count", 0);
				// Putting mParams back in overwrites any of the keys above that it also holds,
				// including object_id if it is present.
				args.putAll(mParams);
				args.putString("server_udn", "dandmlcs");
				tm.open(R.layout.localcontents_playlist_contentlist, args);
			}

			break;
		}
	}

	/**
	 * editText listener
	 */
	private TextView.OnEditorActionListener mEditDlgOnEditorActionListener =new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// A hardware Enter produces a down and an up event, and both are consumed by returning
			// true. Only the down event, or an IME Done with no event, saves, and only when the
			// field is not empty.
			if((event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())
					|| (event == null && EditorInfo.IME_ACTION_DONE == actionId)) {
				// check that playlist name is not empty
				if((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
						&& !TextUtils.isEmpty(mTxtPlaylistName.getText().toString()))
					clickListener.onClick(mBtnSave);
				return true;
			}
			return false;
		}
	};

}
