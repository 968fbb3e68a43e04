/*
 * Screen for naming and creating a new playlist. initialize hides the navigation and tab bars,
 * wires Cancel and Save to onClick and raises the keyboard on the name field. Save can come from
 * the button or from Enter or Done in the editor listener. It inserts a playlist row through the
 * content resolver, then opens three screens in turn that carry the new id and title. Cancel hides
 * the keyboard and goes back one screen. initialize must run before any click, since onClick uses
 * the controller and views it stores.
 */
package com.zendanor.Cocoon.medialibrary;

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

import com.zendanor.Cocoon.MediaLibrary;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.FontUtil;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.ButtonEx;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.RelativeLayoutEx;
import com.zendanor.Cocoon.widget.TextViewEx;
import com.zendanor.CocoonLib.provider.LocalData;

public class AddPlaylist extends RelativeLayoutEx implements MediaLibrary.Screen, PlaylistScreenCommon, View.OnClickListener
{
	public static final int SCREEN_KIND = R.layout.medialibrary_add_playlist;

	private MediaLibrary.ActivityController mController;
	private Bundle mParams = new Bundle();

	private ButtonEx mBtnCancel;
	private ButtonEx mBtnSave;
	private EditText mTxtPlaylistName;

	/**
	 * Points at this screen, so the editor listener reaches the same save path in onClick as the
	 * Save button.
	 */
	private View.OnClickListener mOnClickListener = this;
	private TextView.OnEditorActionListener mEditDlgOnEditorActionListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    // Takes a hardware Enter key event, or an IME Done action that arrives without an
		    // event. Both key-down and key-up of Enter are consumed, but only key-down or the
		    // event-less case saves, so one press saves once. An empty name is consumed without
		    // saving.
		    if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
		    		|| (event == null && actionId == EditorInfo.IME_ACTION_DONE))
		    {
		    	if (!TextUtils.isEmpty(mTxtPlaylistName.getText().toString())
		    			&& (event == null || event.getAction() == KeyEvent.ACTION_DOWN))
		    	{
		    		mOnClickListener.onClick(mBtnSave);
		    	}
		        return true;
		    }
		    return false;
		}
	};

	/*
	 * Constructor
	 */
	public AddPlaylist(Context context) {
		super(context);
	}

	public AddPlaylist(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * IMEを表示する
	 */
	public void showImm(final EditText target)
	{
		// Posted so focus and the keyboard request run in a later pass of the message loop rather
		// than during initialize; the keyboard is hidden first and then shown for the target.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				target.requestFocus();
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
		        imm.showSoftInput(target, 0);
			 }
		 });
	}

	/*
	 * IMEを非表示する
	 */
	public void hideImm(EditText target)
	{
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses this screen's own window token to close the keyboard.
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/*
	 * Screen Implement
	 */
	@Override
	public void initialize(MediaLibrary.ActivityController controller, Bundle params, TransitionManager.State returnTo)
	{
		GaUtil.doSendView(getContext(), "Music Server Add Playlist");

		mController = controller;
		mController.setNavigationBarVisible(false);
		mController.setTabBarVisible(false);

		TextViewEx txtName = (TextViewEx)findViewById(R.id.text_name);
		txtName.setText(R.string.M04_new_playlist);

		mBtnCancel = (ButtonEx)findViewById(R.id.cancel_text_btn);
		mBtnCancel.setVisibility(VISIBLE);
		mBtnCancel.setText(R.string.M04_cancel);
		FontUtil.setTypefaceBd(mBtnCancel);
		mBtnCancel.setOnClickListener(this);

		mBtnSave = (ButtonEx)findViewById(R.id.save_text_btn);
		mBtnSave.setVisibility(VISIBLE);
		mBtnSave.setText(R.string.M04_save);
		FontUtil.setTypefaceBd(mBtnSave);
		mBtnSave.setOnClickListener(this);

		mTxtPlaylistName = (EditText)findViewById(R.id.edit_name);
		mTxtPlaylistName.setOnEditorActionListener(mEditDlgOnEditorActionListener);

		showImm(mTxtPlaylistName);
	}

	@Override
	public TransitionManager.State getCurrentState()
	{
		return new TransitionManager.StateBase(mParams) {
			@Override
			public int getScreenKind()
			{
				return SCREEN_KIND;
			}
		};
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.save_text_btn:
			String playlistTitle = mTxtPlaylistName.getEditableText().toString();
			// An empty name does nothing here, matching the editor listener, which also skips
			// empty text.
			if(TextUtils.isEmpty(playlistTitle))
			{
				return;
			}

			LogUtil.d("Playlist title: " + playlistTitle);
			hideImm(mTxtPlaylistName);
	        ContentValues values = new ContentValues();
	        values.put("title", playlistTitle);
	        // Demo mode is stored as 1 or 0.
	        values.put("demo", mController.isDemoMode()?1:0);

	        Uri playlistUri = getContext().getContentResolver().insert(LocalData.MediaLibraryPlaylist.CONTENT_URI, values);
	        // A null URI means the insert failed; an alert is shown and this screen stays open.
	        if(playlistUri == null)
	        {
	        	final CommonAlertDialog d = new CommonAlertDialog(getContext(), R.string.alert_3_5, R.string.P02_ok);
	        	mController.showAlertDialog(d);
	        	return;
	        }

	        // The new playlist id is the last path segment of the returned URI, for example a URI
	        // ending in /42 gives 42.
	        long id = ContentUris.parseId(playlistUri);

	        Bundle params = new Bundle();
	    	params.putAll(mParams);
	    	params.putLong("playlist_id", id);
	    	params.putString("playlist_title", playlistTitle);
	    	// object_id is dropped from the copied parameters so the screens opened next do not
	    	// receive it.
	    	params.remove("object_id");

	    	// Three screens are opened in order, each with its own Bundle copy, so the item count
	    	// added for the last one does not reach the first two; the server list ends on top.
	    	TransitionManager tm = mController.getTransitionManager();

	    	// stack Playlist EntryList screen
	    	tm.open(R.layout.medialibrary_playlist_entrylist, new Bundle(params), false);

	    	// stack Playlist Edit screen
	    	tm.open(R.layout.medialibrary_playlist_edit, new Bundle(params));

	    	// go to Select Server screen
	    	params.putInt("playlist_item_count", 0);
	    	tm.open(R.layout.medialibrary_playlist_serverlist, params);
	    	break;

		case R.id.cancel_text_btn:
			hideImm(mTxtPlaylistName);
			mController.getTransitionManager().back();
			break;
		default:
			break;
		}
	}
}
