/*
 * Lists the locally stored playlists, with a first row for creating a new one, and opens a
 * playlist's entry list when a row is chosen. When initialize receives pending object ids, it
 * queries the media server for those items. A PlaylistRegistTask then appends them to the playlist
 * while the UI is locked behind a progress indicator. Afterwards initialize sets up the navigation
 * bar, the tabs, the add row and a cursor adapter limited to demo or non-demo playlists. The
 * adapter holds its cursor from initialize until the view is detached, when finish releases it.
 */
package com.zendanor.Cocoon.medialibrary;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.zendanor.Cocoon.MediaLibrary;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.ListItemWithHeaderView;
import com.zendanor.Cocoon.widget.RelativeLayoutEx;
import com.zendanor.Cocoon.widget.TabBar;
import com.zendanor.CocoonLib.provider.LocalData;

import java.util.ArrayList;

public class PlaylistTop extends RelativeLayoutEx implements MediaLibrary.Screen, PlaylistScreenCommon, TabBar.OnTabClickListener, MediaLibrary.OnNavigationBarButtonClickListener, AdapterView.OnItemClickListener {
	
	public static final int SCREEN_KIND = R.layout.medialibrary_playlist_top;
	
    private Bundle mParams = new Bundle();
	private ListView mListView;
	private Adapter mAdapter;
    private MediaLibrary.ActivityController mController;
    private ListItemWithHeaderView mAddPlaylistRowView;

	public PlaylistTop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlaylistTop(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlaylistTop(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mListView = (ListView)findViewById(android.R.id.list);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mAdapter != null) {
			mAdapter.finish();
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void initialize(MediaLibrary.ActivityController controller, Bundle params, TransitionManager.State state) {
		
		MediaLibrary.ScreenCommon.processInitParams(mParams, params, state);
		
		// 一時受入
		if (mParams.containsKey("playlist_pending_object_ids")) {

			final long id = mParams.getLong(PlaylistScreenCommon.PARAM_PLAYLIST_ID);
			// The item count becomes the first entry_number of the new rows and defaults to 0.
			final int count = mParams.getInt("playlist_item_count", 0);
			
			ArrayList<String> list = mParams.getStringArrayList("playlist_pending_object_ids");
			if (list != null && list.size() > 0) {
				// The UI stays locked until the registration task's onPostExecute, which also
				// closes the query cursor.
				controller.setUILockState(true);	// 抑制
				controller.showProgress(R.string.S01_loading);
				final String[] pendingObjectIds = list.toArray(new String[]{});
				MediaServerContentQueryHandler h = new MediaServerContentQueryHandler(getContext()) {
					@Override
					protected void onQueryComplete(int token, Object cookie, final Cursor cursor) {
						super.onQueryComplete(token, cookie, cursor);
						// Runs when the server query delivers its cursor; the task matches cursor
						// rows to pendingObjectIds and inserts them in that order.
						PlaylistRegistTask task = new PlaylistRegistTask(PlaylistTop.this.getContext(), id, cursor, pendingObjectIds, count) {
							@Override
							protected void onPostExecute(Boolean result) {
								if (cursor != null) {
									cursor.close();
								}
								mController.setUILockState(false);
								mController.hideProgress();
							}
						};
						task.execute();
					}
				};
				h.setObjectIds(pendingObjectIds);
				h.startQuery(0, null, PlaylistRegistTask.PROJECTION);
			}
			// The keys are removed even when the list is empty, so a state later saved by
			// getCurrentState no longer carries the ids and a restored screen cannot register them
			// again.
			mParams.remove(PlaylistScreenCommon.PARAM_PLAYLIST_ID);
			mParams.remove("playlist_item_count");
			mParams.remove("playlist_pending_object_ids");
		}

		GaUtil.doSendView(getContext(), "Music Server Playlist Top");

		mController = controller;
				
		// 仕切り直す
		mController
			.setTitle(R.string.M03_playlists)
			.setOnNavigationBarButtonClickListener(this)
			.setLeftButtonToHome()
			.setRightButtonToNowPlaying()
			.updateNavigationBar()
			.setActiveTab(1)
			.setTabButtonEnabled(0, true)
			.setTabButtonEnabled(1, false)
			.setTabButtonEnabled(2, true)
			.setOnTabButtonClickListener(this);

		mAddPlaylistRowView = (ListItemWithHeaderView)LayoutInflater.from(getContext()).inflate(R.layout.list_item_with_header, mListView, false);
		mAddPlaylistRowView.getMainTextView().setText(R.string.M03_add_playlist);
		// The add row is a selectable header at list position 0, added before setAdapter as
		// ListView requires.
		mListView.addHeaderView(mAddPlaylistRowView, null, true);
		
		mAdapter = new Adapter(getContext());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		// Demo mode decides which set of playlists the adapter shows.
		mAdapter.start(mController.isDemoMode());
	}

	@Override
	public TransitionManager.State getCurrentState() {
		return new TransitionManager.StateBase(mParams) {
            @Override
			public int getScreenKind() {
				return SCREEN_KIND;
			}
		};
	}

	// Implements MediaLibrary.OnNavigationBarButtonClickListener
	@Override
	public void onClick(int which) {
		switch(which) {
		case 0: // left-button(finishActivity)
			mController.finishActivity();
			break;
		case 1: // right-button
			break;
		default:
			break;
		}
	}


	// Implements TabBar.OnTabClickListener
	@Override
    public void onTabClick(TabBar tabBar, final int previousIndex) {
        switch (previousIndex) {
	        case 0: 
	        	tabBar.setActiveTab(previousIndex);	// 再選択
	            mController.finishActivity();
	            break;
	        case 1:
	        	break;
	        case 2:
	        	mController.setTabButtonEnabled(1, true);
	        	mController.getTransitionManager().newRoot(R.layout.medialibrary_serverlist, null);
	            break;
	        default: 
	            break;
        }
    }	
	

	// Implements OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// 先頭行はプレイリスト追加
		if (0 == position) {

			// New playlists are allowed only below 100. At 100 or more, tapping the header shows
			// the playlist-full alert.
			int count = Utility.getCount(getContext(), LocalData.MediaLibraryPlaylist.CONTENT_URI, null, null);
			
			// No selection is passed, so demo and non-demo playlists both count toward this limit.
			if (100 > count) {
				showTitleEditDialog();
			}
			else {
				CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.playlist_is_full, R.string.P02_ok);
				mController.showAlertDialog(dialog);
			}
			return;
		}

		// Headerのダミー分デクリメント
		position -= mListView.getHeaderViewsCount();
		
        // With the one add-row header, list position 3 becomes cursor row 2.
        Cursor cursor = mAdapter.getCursor();
        if (cursor != null) {
            cursor.moveToPosition(position);
			Bundle params = new Bundle();
			params.putAll(mParams);
			params.putLong(PlaylistScreenCommon.PARAM_PLAYLIST_ID,
					cursor.getLong(Adapter.COLUMN_ID));
			params.putString(PlaylistScreenCommon.PARAM_PLAYLIST_TITLE,
					cursor.getString(Adapter.COLUMN_TITLE));
			// The chosen playlist's id and title go to the entry list screen.
			mController.getTransitionManager().open(R.layout.medialibrary_playlist_entrylist, params);
		}
	}

	/**
	 * Opens the add-playlist screen when the adapter's cursor, which holds only playlists of the
	 * current demo mode, has at most 100 rows, and otherwise shows the full alert. Does nothing
	 * while the adapter has no cursor.
	 */
	private void showTitleEditDialog() {
        LogUtil.IN();
        Cursor cursor = mAdapter.getCursor();
        if (null == cursor) {
            LogUtil.OUT();
            return;
        }
        LogUtil.d("# of playlist="+cursor.getCount());
        if (cursor.getCount() <= 100) {
            mController.getTransitionManager().open(R.layout.medialibrary_add_playlist, null, true);
        }
        else {
            CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.playlist_is_full, R.string.P02_ok);
            mController.showAlertDialog(dialog);
        }

        LogUtil.OUT();
	}
	

	/**
	 * Cursor adapter over playlist ids and titles; start runs the query and attaches the cursor,
	 * and finish detaches it.
	 */
	private static class Adapter extends CursorAdapter {
        private static final String[] PROJECTION = {
                "_id",
                "title"
        };

        /**
         * Column positions follow the PROJECTION order.
         */
        private static final int COLUMN_ID = 0;
        private static final int COLUMN_TITLE = 1;
        
        private Cursor mCursor;
        private Context mContext;
        
		public Adapter(Context context) {
			// There is no cursor until start. The third argument asks CursorAdapter to requery
			// when the cursor's content changes.
			super(context, null, true);
			mContext = context;
		}
		
		public void start(boolean demoMode) {
			
            // The selection becomes demo=1 or demo<>1, so demo and user playlists never mix; rows
            // come in _id order.
            mCursor = mContext.getContentResolver().query(
            		LocalData.MediaLibraryPlaylist.CONTENT_URI, 
            		PROJECTION, 
            		"demo" + (demoMode ? "=" : "<>") + 1, 
            		null, 
            		"_id");
            // With the notification URI set, changes to the playlist table reach the adapter, so
            // new or removed playlists show up without another start.
            mCursor.setNotificationUri(mContext.getContentResolver(), LocalData.MediaLibraryPlaylist.CONTENT_URI);
            
            changeCursor(mCursor);
		}
		
		public void finish() {
			
			// changeCursor closes the previous cursor, so finish both empties the list and
			// releases the query.
			changeCursor(null);
			mCursor = null;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (view instanceof ListItemWithHeaderView) {

				ListItemWithHeaderView listItem = (ListItemWithHeaderView)view;
				listItem.getMainTextView().setText(cursor.getString(COLUMN_TITLE));
				// Only the first playlist row inflates a header with empty text. Other rows hide
				// theirs, which matters because a recycled view may still carry the header from
				// row 0.
				if (0 == cursor.getPosition()) {
			        listItem.inflateHeader();
			        listItem.setHeaderText("");
				}
				else {
			        listItem.setHeaderVisible(false);

				}
			} 
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			ListItemWithHeaderView listItem = (ListItemWithHeaderView)LayoutInflater.from(context).inflate(R.layout.list_item_with_header, parent, false);
			// Each row gets the arrow skin image when created; bindView changes only the text and
			// the header.
			listItem.setSkinForImage(listItem.getActionImageView(), "btn_arrowdetail");

			return listItem;
		}

	}


}
