/*
 * Shows the media-server list as the first step of adding items to a playlist, with a header
 * naming the target playlist. initialize reads the playlist id and title from the passed or saved
 * parameters, sets up the navigation bar and tabs, and starts the adapter's query. Choosing a
 * server opens the content list with those parameters plus the server's udn and name.
 * Pull-to-refresh asks the service to refresh servers and stops the spinner after the expected
 * number of query rounds, or after 60 seconds. The done button goes back with the pending
 * additions.
 */
package com.zendanor.Cocoon.medialibrary;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zendanor.Cocoon.MediaLibrary;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.medialibrary.pulltorefresh.PullToRefreshBase;
import com.zendanor.Cocoon.medialibrary.pulltorefresh.PullToRefreshListView;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.widget.RelativeLayoutEx;
import com.zendanor.Cocoon.widget.TabBar;

public class PlaylistServerList extends RelativeLayoutEx implements MediaLibrary.Screen, PlaylistEditScreenCommon, TabBar.OnTabClickListener, MediaLibrary.OnNavigationBarButtonClickListener, PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener, AsyncQueryListener {
	
	public static final int SCREEN_KIND = R.layout.medialibrary_playlist_serverlist;;
	/**
	 * Upper limit in milliseconds for the refresh spinner, used when the query callbacks never
	 * bring mRefreshPendCount down to zero.
	 */
	private static final long REFRESH_TIMEOUT = 60000L;
	
    private Bundle mParams = new Bundle();
	private MediaLibrary.ActivityController mController;
	private PullToRefreshListView mListView;
	private ServerListAdapter mAdapter;
	private Cursor mCursor;
	/**
	 * Query rounds still expected before the current pull-to-refresh may end; every finished query
	 * lowers it, and the next query start checks it.
	 */
	private int mRefreshPendCount;
	private String mPlaylistTitle;
	private long mPlaylistId;

	public PlaylistServerList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlaylistServerList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlaylistServerList(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		mListView.setOnRefreshListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDetachedFromWindow();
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

	@Override
	public void initialize(MediaLibrary.ActivityController controller, Bundle params, TransitionManager.State state) {
		
		Context context = getContext();
		
		MediaLibrary.ScreenCommon.processInitParams(mParams, params, state);
		
		mPlaylistId = mParams.getLong(PlaylistScreenCommon.PARAM_PLAYLIST_ID);
		mPlaylistTitle = mParams.getString(PlaylistScreenCommon.PARAM_PLAYLIST_TITLE);
		
		// A missing id reads as 0 from the Bundle, so this stops the screen when no playlist was
		// given.
		if (0 >= mPlaylistId) {
			throw new InternalError();
		}
		
		// An empty title is looked up by playlist id; if that lookup also fails, the header shows
		// the title as it was passed.
		if (TextUtils.isEmpty(mPlaylistTitle)) {
			String title = Utility.resolvePlaylistTitle(context, mPlaylistId);
			if (!TextUtils.isEmpty(title)) {
				mPlaylistTitle = title;
			}
		}

        GaUtil.doSendView(getContext(), "Music Server Playlist Server List");

        // コントローラーを保持
		mController = controller;
				
		// 仕切り直す
		controller
			.setTitle(R.string.M01_source_medialibrary)
			.setOnNavigationBarButtonClickListener(this)
			.setLeftButtonVisible(false)
			.setRightButton(R.string.M07_done)
			.updateNavigationBar()
			.setActiveTab(2)
			.setTabButtonEnabled(0, false)
			.setTabButtonEnabled(1, false)
			.setTabButtonEnabled(2, false)
			.setOnTabButtonClickListener(this);
		
		TextView header = (TextView)LayoutInflater.from(context).inflate(
				R.layout.medialibrary_playlist_additem_header, mListView.getRefreshableView(), false);
		header.setText(context.getString(R.string.M07_add_item_to_1) + " \"" + mPlaylistTitle + "\" " + context.getString(R.string.M07_add_item_to_2));
		// The header is added as not selectable, and before setAdapter, which ListView requires on
		// older Android versions.
		mListView.getRefreshableView().addHeaderView(header, null, false);

		mAdapter = new ServerListAdapter(context, true);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setOnItemClickListener(this);
		
		// The listener is set before startQuery so that the first query's begin and finish
		// callbacks reach this screen.
		mAdapter.setAsyncQueryListener(this);

		mAdapter.startQuery();
	}
	
	// Implements TabBar.OnTabClickListener
	@Override
    public void onTabClick(TabBar tabBar, final int previousIndex) {
        // Tab 0 leaves the media library; tab 1 selects itself again, re-enables tab 2 and
        // replaces the screen stack with the playlist top.
        switch (previousIndex) {
	        case 0: 
	        	tabBar.setActiveTab(previousIndex);	// 再選択
	            mController.finishActivity();
	            break;
	        case 1:
	        	tabBar.setActiveTab(previousIndex);	// 再選択
	        	mController.setTabButtonEnabled(2, true);
	        	mController.getTransitionManager().newRoot(PlaylistTop.SCREEN_KIND, null);
	            break;
	        default: 
	            break;
        }
    }	
	
	// Implements MediaLibrary.OnNavigationBarButtonClickListener
	@Override
	public void onClick(int which) {
		switch(which) {
		case 0: // left-button(back)
			mController.getTransitionManager().back();
			break;
		case 1: // right-button(done)
			// Hands back the playlist id, its item count and the pending object ids, under the
			// keys PlaylistTop.initialize reads to register them.
			Bundle params = new Bundle();
			params.putLong("playlist_id", mPlaylistId);
			params.putInt("playlist_item_count", mParams.getInt("playlist_item_count"));
			params.putStringArrayList("playlist_pending_object_ids", mParams.getStringArrayList("playlist_pending_object_ids"));
			mController.getTransitionManager().back(params);
			break;
		default:
			break;
		}
	}

	// implements OnRefreshListener
	@Override
	public void onRefresh() {
		
		mController.getServiceAdapter().refreshServerList();
		// Demo mode expects one query round after the refresh, normal mode two.
		mRefreshPendCount = (mController.isDemoMode()) ? 1 : 2;
		postDelayed(mCompleteRefresh, REFRESH_TIMEOUT);
	}
	
	// implements AsyncQueryListener
	@Override
	public void onQueryBegin(boolean newQuery) {
		// Once the expected rounds have finished, the next query start ends the spinner at once
		// and cancels the pending timeout.
		if ((0 >= mRefreshPendCount) && mListView.isRefreshing()) {
			removeCallbacks(mCompleteRefresh);
			post(mCompleteRefresh);
		}
	}

	// implements AsyncQueryListener
	@Override
	public void onQueryFinished() {
		mRefreshPendCount--;
	}
	
	// implements OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header naming the playlist.
		if (0 == position) {
			return;
		}
		Cursor cursor = mAdapter.getCursor();
		// List positions include header views, so with one header, position 2 reads cursor row 1.
		cursor.moveToPosition(position - mListView.getRefreshableView().getHeaderViewsCount());

		String udn = cursor.getString(ServerListAdapter.Query.COLUMN_UDN);
		String name = cursor.getString(ServerListAdapter.Query.COLUMN_FRIENDLY_NAME);
		
		Bundle params = new Bundle();
		// The playlist id, title and pending ids travel on together with the chosen server.
		params.putAll(mParams);
		params.putString("server_udn", udn);
		params.putString("server_name", name);

		mController.getTransitionManager().open(R.layout.medialibrary_playlist_contentlist, params);
	}
	
	private Runnable mCompleteRefresh = new Runnable() {
		@Override
		public void run() {
			mListView.onRefreshComplete();
		}
	};
}
