/*
 * Shows the entries of one playlist as a list with two header rows, an edit menu and a shuffle
 * row, and starts playback through the service adapter when a row is tapped. initialize must run
 * before the view is detached. It reads the playlist from the merged params, wires the navigation
 * bar and tabs, registers a playback callback and events, and starts the adapter's query;
 * onDetachedFromWindow releases these. startPlayback sends commands from a background task and
 * sets mPendingPlaybackStart, which the callback reads to open the playback screen or report a
 * failed command. Deleting the playlist takes two presses of a delete button, the second one in an
 * extra tab bar.
 */
package com.zendanor.Cocoon.localcontents;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.Cocoon.LocalContents;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.ServiceAdapter;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.ListItemWithHeaderView;
import com.zendanor.Cocoon.widget.RelativeLayoutEx;
import com.zendanor.Cocoon.widget.TabBar;
import com.zendanor.CocoonLib.IServiceDLNACallback2Stub;
import com.zendanor.CocoonLib.dmdevice.DMDeviceCommandBuilder;
import com.zendanor.CocoonLib.dmdevice.DMDevicePlaybackStatus;
import com.zendanor.CocoonLib.provider.LocalData;

public class PlaylistEntryList extends RelativeLayoutEx implements LocalContents.Screen, PlaylistScreenCommon,
	TabBar.OnTabClickListener, LocalContents.OnNavigationBarButtonClickListener, AdapterView.OnItemClickListener,
	View.OnClickListener
{

	public static final int SCREEN_KIND = R.layout.localcontents_playlist_entrylist;

	/**
	 * Registered in initialize and unregistered on detach; the callback reads the same keys from
	 * each status bundle.
	 */
	private static final String PLAYBACK_EVENTS[] = {
		"play_state",
		"command_result",
	};

	/**
	 * Merged params, reused by getCurrentState and copied into the params of screens opened from
	 * here.
	 */
	private Bundle mParams = new Bundle();

	private LocalContents.ActivityController mController;
	private IServiceDLNACallback2Stub mCallback;
	private ListView mListView;
	private Adapter mAdapter;

	/** 再生開始の通知待ちか (true:待っている、false:待っていない) */
	private volatile boolean mPendingPlaybackStart;

	private ViewGroup mEditMenuRowView;
	private ListItemWithHeaderView mShuffleRowView;
	private ViewGroup mDeletePlaylistTabBar;
	private long mPlaylistId;
	private String mPlaylistTitle;

	/**
	 * Shared by every command; each use calls reset first so no settings carry over.
	 */
	private DMDeviceCommandBuilder mCmdBuilder = new DMDeviceCommandBuilder();

	public PlaylistEntryList(Context context) {
		super(context);
	}

	public PlaylistEntryList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlaylistEntryList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mListView = (ListView) findViewById(android.R.id.list);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (null != mAdapter) {
			mAdapter.finish();
		}

		// mCallback and mController are used without null checks, so this relies on initialize
		// having run.
		mCallback.cancelPendingNotification();
		final ServiceAdapter sa = mController.getServiceAdapter();
		sa.unregisterDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);
		sa.unregisterCallback(mCallback);
		super.onDetachedFromWindow();
	}

	@Override
	public void initialize(LocalContents.ActivityController controller, Bundle params, TransitionManager.State currentState) {
		LocalContents.ScreenCommon.processInitParams(mParams, params, currentState);

		mPlaylistId = mParams.getLong("playlist_id");
		mPlaylistTitle = mParams.getString("playlist_title");

		// A missing playlist_id reads as 0 from the Bundle and fails here.
		if (0 >= mPlaylistId) {
			throw new InternalError("playlist ID not specified");
		}

		// An empty lookup result leaves the title as passed.
		if (true == TextUtils.isEmpty(mPlaylistTitle)) {
			final String name = Utility.resolvePlaylistTitle(getContext(), mPlaylistId);
			if (false == TextUtils.isEmpty(name)) {
				mPlaylistTitle = name;
			}
		}

		GaUtil.doSendView(getContext(), "Local Music Playlist");

		mController = controller;
		mController.setTitle(mPlaylistTitle)
			.setOnNavigationBarButtonClickListener(this)
			.setLeftButtonToBack()
			.setRightButtonToNowPlaying()
			.updateNavigationBar()
			.setActiveTab(1)
			.setTabButtonEnabled(0, true)
			.setTabButtonEnabled(1, true)
			.setTabButtonEnabled(2, true)
			.setOnTabButtonClickListener(this);

		final ServiceAdapter sa = mController.getServiceAdapter();
		// The callback is built with the controller's UI-thread handler and registered before the
		// events, and the pending flag starts cleared.
		sa.registerCallback(mCallback = new ServiceDLNACallback2Stub(mController.getUIThreadHandler()));
		sa.registerDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);
		mPendingPlaybackStart = false;

		/*
		 * prepare ListView header (edit menu)
		 */
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mEditMenuRowView = (ViewGroup) inflater.inflate(R.layout.localcontents_playlist_entrylist_edit_menu, mListView, false);
		mEditMenuRowView.findViewById(R.id.edit_btn).setOnClickListener(this);
		mEditMenuRowView.findViewById(R.id.delete_btn).setOnClickListener(this);
		// The edit menu is added as not selectable and the shuffle row as selectable. Position 0
		// is the menu, 1 is shuffle and 2 onward are entries.
		mListView.addHeaderView(mEditMenuRowView, null, false);

		/* prepare ListView header (shuffle) */
		mShuffleRowView = (ListItemWithHeaderView) inflater.inflate(R.layout.list_item_with_header, mListView, false);
		mShuffleRowView.getMainTextView().setText(R.string.M05_shuffle);
		mListView.addHeaderView(mShuffleRowView, null, true);

		/* set up ListView adapter */
		mAdapter = new Adapter(getContext());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mAdapter.start(mPlaylistId);
	}

	@Override
	public TransitionManager.State getCurrentState() {
		// The saved state carries the merged params with this screen's layout as its kind.
		return new TransitionManager.StateBase(mParams) {
			@Override
			public int getScreenKind() {
				return SCREEN_KIND;
			}
		};
	}

	@Override
	public void onClick(int tabId) {
		// Only navigation bar button 0 is handled, as back.
		if (0 == tabId) {
			mController.getTransitionManager().back();
		}
	}

	@Override
	public void onTabClick(TabBar tabBar, int tabId) {
		switch (tabId) {
		case 0:
			tabBar.setActiveTab(tabId);
			mController.finishActivity();
			break;

		case 1:
			mController.getTransitionManager().newRoot(R.layout.localcontents_playlist_top, mParams);
			break;

		case 2:
			Bundle params = new Bundle();
			params.putAll(mParams);
			// The content list opens as a new root with a fixed server_udn and no object_id,
			// keeping the other params.
			params.putString("server_udn", "dandmlcs");
			params.remove("object_id");
			mController.getTransitionManager().newRoot(R.layout.localcontents_contentlist, params);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.edit_btn:
			LogUtil.d("R.id.edit_btn");
			//GA SendView
			GaUtil.doSendView(getContext(), "Local Music Playlist Edit");
			Bundle params = new Bundle();
			params.putAll(mParams);
			mController.getTransitionManager().open(R.layout.localcontents_playlist_edit, params);
			break;

		case R.id.delete_btn:
			//GA SendView
			GaUtil.doSendView(getContext(), "Local Music Playlist Delete");
			LogUtil.d("R.id.delete_btn");

			// The delete_btn ID is used in both the header and the confirmation bar, so the direct
			// parent tells them apart. A header press only shows the bar. A press in the bar
			// deletes, and goes back to the playlist top only when a row was removed.
			if (null != mDeletePlaylistTabBar && v.getParent().equals(mDeletePlaylistTabBar)) {
				if (true == deletePlaylist()) {
					mController.getTransitionManager().backTo(R.layout.localcontents_playlist_top);
				}
			} else {
				showDeletePlaylistTabBar();
			}
			break;

		case R.id.cancel_btn:
			LogUtil.d("R.id.cancel_btn");
			hideDeletePlaylistTabBar();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = mAdapter.getCursor();

		// Taps are ignored while the playlist is empty. Position minus the two header views gives
		// the cursor row, e.g. position 2 reads row 0.
		final boolean enableAdapterView = 0 < cursor.getCount();
		switch (position) {
		case 0: // Edit Menu
			break;
		case 1: // Shuffle
			if (true == enableAdapterView) {
				startPlayback(null);
			}
			break;
		default:
			if (true == enableAdapterView) {
				cursor.moveToPosition(position - mListView.getHeaderViewsCount());
				startPlayback(cursor.getString(Adapter.Query.COLUMN_OBJECT_ID));
			}
			break;
		}
	}

	/**
	 * A null or empty objectId plays the whole playlist shuffled; otherwise play starts at that
	 * object, unshuffled. In the background, playback is stopped and the playback list is replaced
	 * by this playlist's entries in entry_number order before play is sent. The UI lock and
	 * progress are handled on this thread.
	 */
	private void startPlayback(final String objectId) {
		final Context cxt = getContext();
		final ServiceAdapter sa = mController.getServiceAdapter();

		mController.setUILockState(true);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				sa.executeDLNAPlaybackCommand(mCmdBuilder.reset().stop().withEndPlaybackControl().build());

				Utility.clearPlaybackList(cxt);
				Utility.addPlaybackContents(cxt, mAdapter.mUri, null, null, "entry_number");

				if (TextUtils.isEmpty(objectId)) {
					mCmdBuilder.reset().play().withShuffled(true);
				} else {
					mCmdBuilder.reset().play().withContent(objectId).withShuffled(false);
				}
				// Set just before the play command is sent. The callback ignores events until then.
				mPendingPlaybackStart = true;
				sa.executeDLNAPlaybackCommand(mCmdBuilder.build());

				return null;
			}

		}.execute();
		// Runs right after execute, so progress shows while the background work proceeds.
		mController.showProgress(R.string.M05_now_loading);
	}

	private void showDeletePlaylistTabBar() {
		LogUtil.IN();
		// The bar is inflated only when not already shown, so repeated header presses add nothing.
		if (null == mDeletePlaylistTabBar) {
			LogUtil.w("Display M08");

			mDeletePlaylistTabBar = (ViewGroup) mController.inflateLayoutInExtraTabBar(
					R.layout.localcontents_playlist_delete_tabbar);

			//"削除"ボタン
			TextView deleteButton = (TextView)mDeletePlaylistTabBar.findViewById(R.id.delete_btn);
			deleteButton.setOnClickListener(this);
			deleteButton.setTextColor(getContext().getResources().getColor(R.color.red));
			mDeletePlaylistTabBar.findViewById(R.id.cancel_btn).setOnClickListener(this);
		}
	}

	private void hideDeletePlaylistTabBar() {
		if (null != mDeletePlaylistTabBar) {
			// Listeners are cleared and the field nulled so the next header press builds a new
			// bar.
			mDeletePlaylistTabBar.findViewById(R.id.cancel_btn).setOnClickListener(null);
			mDeletePlaylistTabBar.findViewById(R.id.delete_btn).setOnClickListener(null);
			mController.destroyLayoutInExtraTabBar();
			mDeletePlaylistTabBar = null;
		}
	}

	private boolean deletePlaylist() {
		final ContentResolver contentResolver = getContext().getContentResolver();
		// Deletes the playlist row by its ID and reports whether any row went.
		final int deleted = contentResolver.delete(
				LocalData.LocalContentsPlaylist.CONTENT_URI,
				"_id=" + mPlaylistId, null);
		return deleted != 0;
	}

	private class ServiceDLNACallback2Stub extends IServiceDLNACallback2Stub {
		public ServiceDLNACallback2Stub(Handler handler) {
			super(handler);
		}

		@Override
		public void onPlaybackStatusChange(Bundle data) throws RemoteException {
			onPlaybackStatusChangeDefault(data);
		}

		@Override
		protected void onPlaybackStatusChangeImpl(Bundle data) {
			// Only events that arrive while a start is pending are acted on. STATE_PLAYING opens
			// the playback screen.
			if (true == mPendingPlaybackStart && true == data.containsKey("play_state")) {
				final int currentState = data.getInt("play_state");

				/* 再生が始まった */
				if (DMDevicePlaybackStatus.STATE_PLAYING == currentState) {
					mController.startPlaybackActivity();
					mPendingPlaybackStart = false;
					mController.hideProgress();
				}
			}

			// The first block clears the flag once playback starts, so a command_result in the
			// same or a later bundle is then ignored.
			if (true == mPendingPlaybackStart && true == data.containsKey("command_result")) {
				final int result = data.getInt("command_result");

				/* RESULT_OK 以外はコマンド失敗 */
				if (DMDevicePlaybackStatus.RESULT_OK != result) {
					// Any result other than RESULT_OK ends the wait, unlocks the UI and shows an
					// error dialog.
					mController.setUILockState(false);
					mPendingPlaybackStart = false;
					mController.hideProgress();
					CommonAlertDialog dialog =
							new CommonAlertDialog(getContext(),
									R.string.P16_message, R.string.P16_ok);
					mController.showAlertDialog(dialog);
				}
			}
		}

	}

	private static class Adapter extends CursorAdapter {

		private interface Query {
			/**
			 * Order must match the COLUMN_ indices below, which onItemClick and bindView use to
			 * read rows.
			 */
			String[] PROJECTION = new String[] {
				"_id",
				"server_udn",
				"object_id",
				"title",
				"album",
				"artist",
			};

			int COLUMN_ID = 0;
			int COLUMN_SERVER_UDN = 1;
			int COLUMN_OBJECT_ID = 2;
			int COLUMN_TITLE = 3;
			int COLUMN_ALBUM = 4;
			int COLUMN_ARTIST = 5;
		}

		private Context mContext;
		private Cursor mCursor;

		private Uri mUri;
		private long mPlaylistId;

		public Adapter(Context context) {
			// Starts with no cursor; the third argument asks CursorAdapter to requery when the
			// data changes.
			super(context, null, true);
			mContext = context;
		}

		public void start(long playlistId) {
			mPlaylistId = playlistId;
			mUri = LocalData.LocalContentsPlaylist.Entry.createUriFromPlaylistId(playlistId);
			// Rows come in entry_number order; startPlayback also reads mUri to copy these entries
			// into the playback list.
			mCursor = mContext.getContentResolver().query(mUri, Query.PROJECTION, null, null, "entry_number");
			if (null != mCursor) {
				// Lets changes to this playlist's entries notify the cursor.
				mCursor.setNotificationUri(mContext.getContentResolver(), mUri);
			}
			// changeCursor closes any previous cursor.
			changeCursor(mCursor);
		}

		public void finish() {
			// Called on detach; changeCursor closes the current cursor.
			changeCursor(null);
			mCursor = null;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (view instanceof ListItemWithHeaderView) {
				ListItemWithHeaderView itemView = (ListItemWithHeaderView) view;

				String song = cursor.getString(Query.COLUMN_TITLE);
				/* Artist - Album (サブテキストは非表示) */
				{
					String artist = cursor.getString(Query.COLUMN_ARTIST);
					String album = cursor.getString(Query.COLUMN_ALBUM);
				}

				itemView.getMainTextView().setText(song);
				itemView.getSubTextView().setVisibility(View.GONE);

				// Only the first row shows a header, with empty text, and other rows hide theirs
				// because views are recycled.
				if (cursor.getPosition() == 0) {
					itemView.inflateHeader();
					itemView.setHeaderText("");
				} else {
					itemView.setHeaderVisible(false);
				}
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Each row hides its action image.
			View view = inflater.inflate(R.layout.list_item_with_header, parent, false);

			((ListItemWithHeaderView) view).getActionImageView().setVisibility(View.GONE);

			return view;
		}
	}


}
