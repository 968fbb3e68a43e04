/*
 * Shows the playlists screen: a fixed add-playlist header row followed by one row per playlist,
 * filtered by demo mode. initialize first completes any pending addition carried in its
 * parameters. It queries the pending object IDs and hands the resulting cursor to a
 * PlaylistRegistTask while the UI is locked. It then configures the navigation bar and tabs and
 * starts the adapter. Tapping the header opens the add-playlist screen unless the count limit is
 * reached, and tapping a playlist opens its entry list. The adapter's cursor is released when the
 * view leaves the window.
 */
package com.zendanor.Cocoon.localcontents;

import android.content.ContentResolver;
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

import com.zendanor.Cocoon.LocalContents;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.ListItemWithHeaderView;
import com.zendanor.Cocoon.widget.RelativeLayoutEx;
import com.zendanor.Cocoon.widget.TabBar;
import com.zendanor.CocoonLib.provider.LocalData;

import java.util.ArrayList;

public class PlaylistTop extends RelativeLayoutEx
                        implements LocalContents.Screen, PlaylistScreenCommon, TabBar.OnTabClickListener,
                                   LocalContents.OnNavigationBarButtonClickListener, AdapterView.OnItemClickListener {
    /**
     * The layout resource ID doubles as the screen kind handed to TransitionManager.
     */
    public static final int SCREEN_KIND = R.layout.localcontents_playlist_top;
    private LocalContents.ActivityController mController;
    /**
     * This screen's parameters. It is the Bundle captured by getCurrentState, so whatever stays in
     * it is restored on returning here.
     */
    private Bundle mParams = new Bundle();
    private ListItemWithHeaderView mAddPlaylistRowView;
    private ListView mListView;
    private Adapter mAdapter;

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
        return;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the playlist cursor; mAdapter is still null if initialize never ran.
        if (mAdapter != null)
            mAdapter.finish();
        super.onDetachedFromWindow();
        return;
    }

    @Override
    public void initialize(LocalContents.ActivityController controller, Bundle params, TransitionManager.State previousState) {
        LocalContents.ScreenCommon.processInitParams(mParams, params, previousState);

        // Pending IDs ask for items to be appended to playlist PARAM_PLAYLIST_ID. The playlist's
        // current item count becomes the first new entry number.
        if (mParams.containsKey("playlist_pending_object_ids")) {
            long id = mParams.getLong(PARAM_PLAYLIST_ID);
            int count = mParams.getInt("playlist_item_count", 0);
            final ArrayList<String> pendingObjectIds = mParams.getStringArrayList("playlist_pending_object_ids");
            if (pendingObjectIds != null && 0 < pendingObjectIds.size()) {
                // The UI stays locked behind a progress message until the insert task's
                // onPostExecute unlocks it and closes the query cursor.
                controller.setUILockState(true);
                controller.showProgress(R.string.S01_loading);
                final String[] objectIds = pendingObjectIds.toArray(new String[0]);
                final long playlistId = id;
                final int nextCount = count;

                LocalContentsContentQueryHandler queryHandler = new LocalContentsContentQueryHandler(getContext()) {
                    @Override
                    protected void onQueryComplete(int token, Object cookie, final Cursor cursor) {
                        super.onQueryComplete(token, cookie, cursor);
                        new PlaylistRegistTask(PlaylistTop.this.getContext(), playlistId, cursor, objectIds, nextCount) {
                            @Override
                            protected void onPostExecute(Boolean result) {
                                // Uses the mController field, which is assigned later in
                                // initialize, before the asynchronous query and task can complete.
                                mController.setUILockState(false);
                                mController.hideProgress();
                                if (cursor != null)
                                    cursor.close();
                            }
                        }.execute(new Void[0]);
                    }
                };
                queryHandler.setObjectIds(objectIds);
                queryHandler.startQuery(0, null, PlaylistRegistTask.PROJECTION);
            }
            // The pending keys are dropped so that a later restore of this state does not append
            // the same items again. They are removed even when the ID list was empty.
            mParams.remove(PARAM_PLAYLIST_ID);
            mParams.remove("playlist_item_count");
            mParams.remove("playlist_pending_object_ids");
        }
        GaUtil.doSendView(getContext(), "Local Music Playlist Top");
        mController = controller;
        // Tab 1 is this screen, so it is made active and disabled, while tabs 0 and 2 stay
        // enabled.
        mController.setTitle(R.string.M03_playlists)
                .setOnNavigationBarButtonClickListener(this)
                .setLeftButtonToHome()
                .setRightButtonToNowPlaying()
                .updateNavigationBar()
                .setActiveTab(1)
                .setTabButtonEnabled(0, true)
                .setTabButtonEnabled(1, false)
                .setTabButtonEnabled(2, true)
                .setOnTabButtonClickListener(this);

        // setup add playlist item
        mAddPlaylistRowView = (ListItemWithHeaderView)LayoutInflater.from(getContext()).inflate(R.layout.list_item_with_header, mListView, false);
        mAddPlaylistRowView.getMainTextView().setText(R.string.M03_add_playlist);

        // setup list
        mListView.addHeaderView(mAddPlaylistRowView, null, true);
        mAdapter = new Adapter(getContext());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Demo mode decides whether only demo playlists or only non-demo playlists are listed.
        mAdapter.start(mController.isDemoMode());
        return;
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
    public void onClick(int buttonKind) {
        switch(buttonKind) {
        // Button kind 0 closes the activity; other kinds are ignored.
        case 0:
            mController.finishActivity();
            break;
        default:
            break;
        }
    }

    @Override
    public void onTabClick(TabBar tabBar, int tabIndex) {
        switch (tabIndex) {
        case 0:
            tabBar.setActiveTab(tabIndex);
            mController.finishActivity();
            break;
        case 1:
            break;
        // Re-enables this screen's tab and makes the content list for server_udn "dandmlcs" the
        // new root. It drops object_id so that list opens at its top. newRoot clears history, so
        // going back from there does not return here.
        case 2:
            mController.setTabButtonEnabled(1, true);
            Bundle ex = new Bundle();
            ex.putAll(mParams);
            ex.putString("server_udn", "dandmlcs");
            ex.remove("object_id");
            mController.getTransitionManager().newRoot(R.layout.localcontents_contentlist, ex);
            break;
        default:
            break;
        }
        return;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position 0 is the add-playlist header. Here the limit counts every row in the playlist
        // table regardless of the demo filter.
        if (position == 0) {
            int numOfPlaylist = Utility.getCount(
                getContext(), LocalData.LocalContentsPlaylist.CONTENT_URI, null, null);
            // Counts all playlists in the table. At 100 or more the click shows the playlist-full
            // alert.
            if (numOfPlaylist < 100)
                showTitleEditDialog();
            else
                mController.showAlertDialog(new CommonAlertDialog(getContext(), R.string.playlist_is_full, R.string.P02_ok));
        } else {
            // Converts a list position to a cursor row; for example, with one header, list
            // position 3 is cursor row 2.
            position -= mListView.getHeaderViewsCount();
            Cursor c = mAdapter.getCursor();
            if (c != null) {
                c.moveToPosition(position);

                Bundle ex = new Bundle();
                ex.putAll(mParams);
                // Columns 0 and 1 are _id and title, matching the adapter's projection.
                ex.putLong(PARAM_PLAYLIST_ID, c.getLong(0));
                ex.putString(PARAM_PLAYLIST_TITLE, c.getString(1));
                mController.getTransitionManager().open(R.layout.localcontents_playlist_entrylist, ex);
            }
        }
        return;
    }

    /**
     * CursorAdapter over the playlist table. It is created without a cursor and receives one from
     * start, and its rows use the same layout as the header row.
     */
    private static class Adapter extends CursorAdapter {
        private static final String[] PROJECTION = {
            "_id",
            "title",
        };

        private static final int COLUMN_ID = 0;
        private static final int COLUMN_TITLE = 1;

        private Context mContext;
        private Cursor mCursor;

        public Adapter(Context context) {
            super(context, null, true);
            mContext = context;
        }

        public void start(boolean demo) {
            ContentResolver resolver = mContext.getContentResolver();
            // Builds "demo=1" in demo mode and "demo<>1" otherwise; rows are sorted by _id.
            String selection = "demo" + (demo ? "=" : "<>") + "1";
            mCursor = resolver.query(LocalData.LocalContentsPlaylist.CONTENT_URI,
                                     PROJECTION,
                                     selection,
                                     null,
                                     "_id");
            // Registering the playlist URI lets the cursor be notified of changes. Because the
            // adapter was built with auto-requery on, the list refreshes after playlists are added
            // or removed.
            mCursor.setNotificationUri(resolver, LocalData.LocalContentsPlaylist.CONTENT_URI);
            changeCursor(mCursor);
            return;
        }

        public void finish() {
            // changeCursor closes the previous cursor, so this releases the query.
            changeCursor(null);
            mCursor = null;
            return;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (view instanceof ListItemWithHeaderView) {
                ListItemWithHeaderView itemView = (ListItemWithHeaderView)view;
                itemView.getMainTextView().setText(cursor.getString(COLUMN_TITLE));
                // Only the first row shows a header, with empty text, as a spacer; views reused
                // for later rows hide it again.
                if (cursor.getPosition() == 0) {
                    // add space for header line of first element
                    itemView.inflateHeader();
                    itemView.setHeaderText("");
                } else
                    itemView.setHeaderVisible(false);
            }
            return;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_with_header, parent, false);
            return view;
        }
    }

    private void showTitleEditDialog() {
        // Entry and exit logging bracket the method, and the early return also logs its exit.
        LogUtil.IN();

        Cursor cursor = mAdapter.getCursor();
        if (cursor == null) {
            LogUtil.OUT();
            return;
        }
        LogUtil.d("# of playlist=" + cursor.getCount());
        // check playlist count limit
        if (cursor.getCount() <= 100)
            mController.getTransitionManager().open(R.layout.localcontents_add_playlist, null, true);
        else { // show playlist is full dialog
            CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.playlist_is_full, R.string.P02_ok);
            mController.showAlertDialog(dialog);
        }
        LogUtil.OUT();
        return;
    }
}
