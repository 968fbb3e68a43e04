/*
 * Lets the user browse a DLNA media server's containers and mark audio tracks to add to a playlist
 * that is being edited. The marked tracks are kept as pending object ids and are not written here.
 * initialize() reads the screen parameters, sets up the navigation bar, tabs and service callback,
 * adds two header rows to the list, and starts the first remote query. The inner Adapter runs
 * asynchronous queries against the remote data cache and caches one Content per row. It calls back
 * into onQueryBegin()/onQueryFinished(). The pending ids, together with the playlist id and item
 * count, travel in Bundles to the server list screen or back to the playlist edit screen.
 * initialize() must run before the view is detached, because onDetachedFromWindow() uses the
 * controller and callback it creates.
 */
package com.zendanor.Cocoon.medialibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.Cocoon.MediaLibrary;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.ListItemWithHeaderView;
import com.zendanor.Cocoon.widget.StringArraySectionIndexer;
import com.zendanor.Cocoon.widget.TabBar;
import com.zendanor.Cocoon.widget.TextResizeView;
import com.zendanor.CocoonLib.IServiceDLNACallback2Stub;
import com.zendanor.CocoonLib.provider.RemoteDataCache;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * The screen acts as its own tab, navigation-bar, query and item-click listener, so all user
 * actions and query events come back to methods of this class.
 */
public class PlaylistContentList extends ContentListBase
                                 implements PlaylistEditScreenCommon,
                                            TabBar.OnTabClickListener,
                                            MediaLibrary.OnNavigationBarButtonClickListener,
                                            AsyncQueryListener,
                                            AdapterView.OnItemClickListener {
    /**
     * The layout resource id doubles as the screen-kind identifier; MyState reports it so the
     * transition manager can rebuild this screen from saved state.
     */
    public static final int SCREEN_KIND = R.layout.medialibrary_playlist_contentlist;
    /**
     * Skin names for the left "add" icon: the normal one for unmarked tracks, and the pressed one
     * for tracks already pending and for the add-all row after it is tapped.
     */
    private static final String SKIN_LEFT_ICON = "btn_add";
    private static final String SKIN_LEFT_ICON_ACTIVE = "btn_addpress";

    /**
     * Set only in initialize(); onDetachedFromWindow() dereferences this and mCallback without a
     * null check.
     */
    private MediaLibrary.ActivityController mController;
    /**
     * Holds the merged launch parameters; it is copied into every Bundle handed to the next screen
     * and is saved in MyState.
     */
    private Bundle mParams = new Bundle();

    private long mPlaylistId;
    private String mPlaylistTitle;
    /**
     * Number of items the playlist already holds, defaulting to 0; it is added to the pending
     * count and checked against the 1000-item cap.
     */
    private int mItemCount;

    /**
     * Object ids the user has marked in this session, in the order they were tapped; they are
     * passed on in every outgoing Bundle so a round trip through the server list keeps them.
     */
    private ArrayList<String> mPendingObjectIds;

    private String mServerUdn;
    private String mServerName;
    private String mRootObjectId; // top containerid when Screen shows original(on initialize()).

    /**
     * mAddItemToRowView and mAddAllRowView are the two header rows; onItemClick tells them apart
     * from adapter rows by view identity.
     */
    private Adapter mAdapter;
    private ListView mListView;
    private ListItemWithHeaderView mAddAllRowView;
    private TextView mAddItemToRowView;

    /**
     * Created in initialize() and unregistered in onDetachedFromWindow(); it reports server loss
     * back into this screen.
     */
    private IServiceDLNACallback2Stub mCallback;

    public PlaylistContentList(Context context) {
        super(context);
    }

    public PlaylistContentList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaylistContentList(Context context,
                               AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs before initialize(), so mListView already exists when initialize()
        // adds the header views and the adapter.
        mListView = (ListView)findViewById(android.R.id.list);
        mListView.setEmptyView(findViewById(android.R.id.empty));
    }

    @Override
    protected void onDetachedFromWindow() {
        //
        // Release the adapter, the screen is going away.
        //
        if (null != mAdapter) {
            // Only the adapter is released here; the list view itself is torn down by the
            // framework.
            mAdapter.finish();
        }

        //
        // Cancel a pending callback from DLNAService if we have not yet processed.
        //
        mCallback.cancelPendingNotification();
        // Unregistering after cancelling the pending notification keeps a server-lost event from
        // reaching a screen that is gone.
        mController.getServiceAdapter().unregisterCallback(mCallback);

        super.onDetachedFromWindow();
    }

    @Override
    public void initialize(MediaLibrary.ActivityController controller,
                           Bundle params,
                           TransitionManager.State state) {
        final Context context = getContext();
        String playlistTitle;
        MyState prevState;

        //
        // Initialize fields as receiving parameter
        //
        MediaLibrary.ScreenCommon.processInitParams(mParams, params, state);

        // playlist_id must be positive; 0 (also the Bundle default when the key is missing) or a
        // negative id throws InternalError.
        mPlaylistId = mParams.getLong("playlist_id");
        mPlaylistTitle = mParams.getString("playlist_title");
        if (0L >= mPlaylistId) {
            throw new InternalError(); // assert
        }
        // With no title passed in, the title is looked up by playlist id; if the lookup returns
        // empty, the passed value is kept.
        if (TextUtils.isEmpty(mPlaylistTitle)) {
            playlistTitle = Utility.resolvePlaylistTitle(context, mPlaylistId);
            if (! TextUtils.isEmpty(playlistTitle)) {
                mPlaylistTitle = playlistTitle;
            }
        }
        mItemCount = mParams.getInt("playlist_item_count", 0);

        // When the server list screen reopens this screen, it passes the pending list back, so
        // marks made earlier are not lost.
        if (mParams.containsKey("playlist_pending_object_ids")) {
            // This case is when Server List screen was opened from this screen.
            // This will be a pending object list to add.
            mPendingObjectIds = mParams.getStringArrayList("playlist_pending_object_ids");
        } else {
            mPendingObjectIds = new ArrayList<String>();
        }

        // server_udn is required and the method throws if it is empty; server_name and object_id
        // are optional.
        mServerUdn = mParams.getString("server_udn");
        mServerName = mParams.getString("server_name");
        mRootObjectId = mParams.getString("object_id");

        if (TextUtils.isEmpty(mServerUdn)) {
            throw new InternalError();  // assert
        }
        // A resolved name is written back into mParams so later Bundles and saved state carry it.
        if (TextUtils.isEmpty(mServerName) && !mServerUdn.isEmpty()) {
            // If ServerName is empty, we can guess it from UDN.
            String name = Utility.resolveServerName(context, mServerUdn);
            if (! TextUtils.isEmpty(name)) {
                mServerName = name;
                mParams.putString("server_name", mServerName);
            }
        }
        // Without an object_id, browsing starts at the server root container.
        if (TextUtils.isEmpty(mRootObjectId)) {
            mRootObjectId = SERVER_ROOT_OBJECT_ID;
        }

        // Restored state overrides the root from the parameters, so returning to this screen lands
        // in the same container tree and history.
        if (null != state && state instanceof MyState) {
            prevState = (MyState)state;
            mRootObjectId = prevState.mRootObjectId;  // this must be before restoreHistoryFromState()
            restoreHistoryFromState(prevState);
        } else {
            // A fresh visit starts the browse history at the root and forgets any saved scroll
            // position.
            initHistory(mRootObjectId);
            clearListPosition();
        }

        mController = controller;

        // Tab index 1 (add playlist) is disabled and tab 2 (select server) is enabled; the left
        // and right buttons stay hidden until doRemoteQuery() sets them.
        mController
        .setTitle(R.string.M01_source_medialibrary)
        .setOnNavigationBarButtonClickListener(this)
        .setLeftButtonVisible(false)
        .setRightButtonVisible(false)
        .updateNavigationBar()
        .setTabButtonEnabled(1, false) // Add Playlist is disabled
        .setTabButtonEnabled(2, true)  // Select Server is enabled
        .setOnTabButtonClickListener(this);

        // The callback gets the controller's UI thread handler and is registered with the service
        // adapter until the view detaches.
        mCallback = this.new ServiceDLNACallback2Stub(mController.getUIThreadHandler());
        mController.getServiceAdapter().registerCallback(mCallback);

        //
        // Initialize fields as a view
        //
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        // The first header shows the playlist title between two localized fragments and is added
        // as not selectable.
        TextView headerView = (TextView)inflater.inflate(R.layout.medialibrary_playlist_additem_header, mListView, false);
        headerView.setText(context.getString(R.string.M07_add_item_to_1) + " \"" + mPlaylistTitle + "\" " + context.getString(R.string.M07_add_item_to_2));
        mListView.addHeaderView(headerView, null, false); // not selectable
        mAddItemToRowView = headerView;

        // The second header, "add all songs", is selectable so onItemClick receives it;
        // onQueryFinished() hides it when no audio row exists.
        mAddAllRowView = (ListItemWithHeaderView)inflater.inflate(R.layout.list_item_with_header,
                                                                  mListView,
                                                                  false);
        mAddAllRowView.getMainTextView().setText(R.string.M07_add_all_songs);
        mAddAllRowView.setSkinForImage(mAddAllRowView.getLeftImageView(), SKIN_LEFT_ICON);
        // The icon is sized to the small thumbnail dimensions, the same ones bindView uses for
        // track rows, so the add-all icon lines up with track icons.
        int width = getResources().getDimensionPixelSize(R.dimen.thumbnail_width_small);
        int height = getResources().getDimensionPixelSize(R.dimen.thumbnail_height_small);

        mAddAllRowView.getLeftImageView().getLayoutParams().width = width;
        mAddAllRowView.getLeftImageView().getLayoutParams().height = height;
        mAddAllRowView.getLeftImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        mAddAllRowView.getActionImageView().setVisibility(View.GONE);

        mListView.addHeaderView(mAddAllRowView, null, true); // selectable

        // Section headers start visible; changeCursor() turns them off for album and playlist
        // containers. The refresh listener routes query begin/finish to this screen.
        mAdapter = new Adapter(context);
        mAdapter.setSectionHeaderVisible(true);
        mAdapter.setOnRefreshListener(this);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // The base class needs the adapter and list view before startRemoteQuery() can browse the
        // current container.
        initialize(mController, mServerUdn, mAdapter, mListView); // base class( ContentListBase )

        startRemoteQuery();
    }

    @Override
    public TransitionManager.State getCurrentState() {
        // The snapshot holds the parameters, the root object id and the browse history, which is
        // what initialize() reads back through MyState.
        MyState state = new MyState(mParams, mRootObjectId);

        saveHistoryForState(state);

        return state;
    }

    //
    // Implementation of OnTabClickListener
    //

    @Override
    public void onTabClick(TabBar tabBar, int index) {
        // Every tab that leaves this screen stops the running remote query first.
        switch (index) {
            case 0: // Cancel Request
                stopRemoteQuery();
                mController.finishActivity();
                break;

            // The new root gets a copy of mParams, so the playlist id, title and pending ids live
            // on.
            case 1: { // Add Playlist: open the playlist top screen as a new root
                stopRemoteQuery();
                Bundle bundle = new Bundle();
                bundle.putAll(mParams);
                mController.getTransitionManager().newRoot(R.layout.medialibrary_playlist_top, bundle);
                break;
            }

            case 2: // Select Server
                backToServerList();
                break;

            default:
                break;
        }
    }

    //
    // Implementation of OnNavigationBarButtonClickListener
    //
    @Override
    public void onClick(int button) {
        // Button 0 is the back button and button 1 is Done.
        if (0 == button) {
            stopRemoteQuery();
            String objectId = getCurrentContainerId();
            LogUtil.d("objectId=" + objectId);

            // At the top container (or with no container) the screen itself is left; deeper down,
            // back only moves up one container level.
            if (null == objectId || objectId.equals(mRootObjectId)) {
                // Back from the top container to the Data Source screen.
                TransitionManager trans = mController.getTransitionManager();

                // If the server list opened this screen, returning there goes through
                // backToServerList() so the pending ids go with it; otherwise a plain back returns
                // to the data source screen.
                if (R.layout.medialibrary_playlist_serverlist == trans.getPreviousScreenKind()) { // previous Screen was Server List?
                    backToServerList();
                } else {
                    // Go to Data Source
                    trans.back();
                }
            } else {
                // Back From the sub container.
                backContainer();
            }
        } else if (1 == button) {
            // Done Button.
            backToOnDone();
        }
    }

    //
    // Implementation of OnItemClickListener
    //
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // bindView disables audio rows without a resource, so taps on them do nothing.
        if (!view.isEnabled()) {
            return;
        }

        if (view.equals(mAddItemToRowView)) {
            // When tapped at this row, do nothing.
            return;
        }

        // The add-all row acts only when the current cursor holds at least one audio row.
        if (view.equals(mAddAllRowView)) {
            // Only when tapped when enabled, execute.
            if (mAdapter.hasPlayableItem()) {
                addAllSongs();
            }
            return;
        }

        // The list position counts the two header views. For example, with 2 headers, list
        // position 5 is adapter row 3.
        int adapterPosition = position - mListView.getHeaderViewsCount();
        // object_id and is_container are read from the content provider by row id, because the
        // adapter's projection holds only id, type and title.
        long rowId = mAdapter.getItemId(adapterPosition);
        ContentValues values = new ContentValues();
        Utility.fillMediaServerContentValues(getContext(),
                                             RemoteDataCache.MediaServerContent.CONTENT_URI,
                                             rowId,
                                             PROJ_ON_ITEM_CLICK,
                                             values);

        String objectId = values.getAsString("object_id");
        // Placeholder rows are not browsable and not addable.
        if (RemoteDataCache.MediaServerContent.PLACEHOLDER_OBJECT_ID.equals(objectId)) {
            return;
        }

        Integer isContainer = values.getAsInteger("is_container");

        // Containers are opened in place; the running query is stopped first so its results do not
        // land in the new container.
        if (null != isContainer && isContainer.intValue() == 1) {
            // Go deeper
            stopRemoteQuery();
            browseContainer(objectId);
            // finish
            return;
        }

        // Only rows whose type is audio can be marked; any other non-container row is ignored.
        if (mAdapter.isPlayableItem(adapterPosition)) {
            addOrRemoveSong(adapterPosition);
        }
    }

    /**
     * Sends the user to the server list with the same playlist parameters but without the server
     * and container, so a different server can be chosen. If the server list is the previous
     * screen it is returned to with backTo(); otherwise it is opened as a new screen.
     */
    private void backToServerList() {
        TransitionManager trans = mController.getTransitionManager();
        stopRemoteQuery();

        Bundle bundle = new Bundle();
        bundle.putAll(mParams);
        bundle.remove("server_udn");
        bundle.remove("object_id");
        bundle.putStringArrayList("playlist_pending_object_ids", mPendingObjectIds); // we must not lose pending object ids.

        if (trans.getPreviousScreenKind() == R.layout.medialibrary_playlist_serverlist) {
            trans.backTo(R.layout.medialibrary_playlist_serverlist, bundle);
        } else {
            trans.open(R.layout.medialibrary_playlist_serverlist, bundle, false);
        }
    }

    /**
     * Returns the playlist id, the item count and the pending ids to the playlist edit screen.
     * When the server list sits in between, back() is called twice; for example, edit screen →
     * server list → this screen makes two back steps to reach the edit screen.
     */
    private void backToOnDone() {
        TransitionManager trans = mController.getTransitionManager();
        stopRemoteQuery();
        Bundle bundle = new Bundle();
        bundle.putLong("playlist_id", mPlaylistId);
        bundle.putInt("playlist_item_count", mItemCount);
        bundle.putStringArrayList("playlist_pending_object_ids", mPendingObjectIds); // pass pending object ids to the previous screen.

        if (trans.getPreviousScreenKind() == R.layout.medialibrary_playlist_serverlist) {
            // Skip the server list screen.
            trans.back(bundle);
        }
        // Back to the top playlist edit screen.
        trans.back(bundle);
    }

    /**
     * Marks every audio row with a resource in the current container as pending, in adapter order,
     * until the playlist would reach 1000 items. For example, mItemCount 990 with 5 pending gives
     * 995, so 5 more tracks are added and the loop stops at 1000, showing the full message. Each
     * getItem() call may build a Content, which performs a provider lookup for audio rows.
     */
    private void addAllSongs() {
        mAddAllRowView.setSkinForImage(mAddAllRowView.getLeftImageView(), SKIN_LEFT_ICON_ACTIVE);
        mAddAllRowView.setVisibility(View.VISIBLE);
        int countOfItemsAfterAdding = mItemCount + mPendingObjectIds.size();
        int endPosition = mAdapter.getCount();
        boolean fullyAdded = true;
        for (int position=0; position<endPosition; ++position) {
            Adapter.Query.Content content = mAdapter.getItem(position);
            if (RemoteDataCache.MediaServerContent.TYPE_AUDIO != content.mType
                    || !content.mHasResource) {
                continue;
            }
            // The cap is checked before each add, so the total after adding never goes past 1000.
            if (1000 <= countOfItemsAfterAdding) {
                // We don't add no more this time because slot is full.
                fullyAdded = false;
                break;
            }
            // Add song to pending object ids
            mPendingObjectIds.add(content.mObjectId);
            ++countOfItemsAfterAdding;
        }
        if (!fullyAdded) {
            showPlaylistFullMessage();
        }

        // The adapter gets the updated list so track rows redraw with the pending icon and grey
        // text.
        mAdapter.setAddPendingObjectIds(mPendingObjectIds);
    }

    /**
     * Appends the tapped track's object id when the playlist plus pending ids total fewer than
     * 1000; otherwise it shows the full message and leaves the list unchanged. For example, 999 +
     * 0 adds the track, while 1000 + 0 does not.
     */
    private void addOrRemoveSong(int position) {
        Adapter.Query.Content content = mAdapter.getItem(position);
        int countOfItemsAfterAdding = mItemCount + mPendingObjectIds.size();
        boolean fullyAdded = true;
        if (1000 <= countOfItemsAfterAdding) {
            // We don't add no more this time because slot is full.
            fullyAdded = false;
        } else {
            // Add song to pending object ids
            mPendingObjectIds.add(content.mObjectId);
        }

        if (!fullyAdded) {
            showPlaylistFullMessage();
        } else {
            mAdapter.setAddPendingObjectIds(mPendingObjectIds);
        }
    }

    private void showPlaylistFullMessage() {
        // We don't add no more this time because slot is full.
        CommonAlertDialog dialog = new CommonAlertDialog(getContext(),
                                                         R.string.P07_message,
                                                         R.string.P07_ok);
        // The dialog is shown through the controller; it only informs the user and does not change
        // the pending list.
        mController.showAlertDialog(dialog);
    }

    @Override
    protected int doRemoteQuery(String serverUdn, String objectId) {
        // The third argument is "1" when the adapter's current container is a playlist container,
        // and an empty string otherwise.
        int ret = mController.getServiceAdapter().startGetContentList(serverUdn,
                                                                      objectId,
                                                                      mAdapter.mIsPlaylistContainer ? "1" : ""); // allow song only in playlist container.
        // The back button is shown below the server root, and also at the root when the server
        // list is the previous screen, because back then leads somewhere.
        final boolean isTopContainer = SERVER_ROOT_OBJECT_ID.equals(objectId);
        int prevScreen = mController.getTransitionManager().getPreviousScreenKind();

        // navigation bar
        mController
        .setLeftButtonToBack()
        // left button visibility
        .setLeftButtonVisible(!isTopContainer || (R.layout.medialibrary_playlist_serverlist == prevScreen)) // Display back button if container is not top. Or Server List is prevous screen.
        // right button text
        .setRightButton(R.string.M07_done)
        .updateNavigationBar();

        return ret;
    }

    @Override
    public void onQueryBegin(boolean newQuery) {
        // The position is saved when a content change re-runs the query, and restored in
        // onQueryFinished(). A new query keeps the position already in the browse history.
        if (!newQuery) {
            saveListPosition();
        }
    }

    @Override
    public void onQueryFinished() {
        // The scroll position saved in onQueryBegin(), or kept in the history, is applied once the
        // new rows are in place.
        restoreListPosition();
        // "Add all songs" row is shown only when there is a playable item.
        int visibility = mAdapter.hasPlayableItem() ? View.VISIBLE : View.GONE;
        // The row, its icon skin and its icon visibility are refreshed on every finished query, so
        // the pressed icon set by addAllSongs() goes back to normal after a reload.
        mAddAllRowView.getItemView().setVisibility(visibility);
        mAddAllRowView.setSkinForImage(mAddAllRowView.getLeftImageView(), SKIN_LEFT_ICON);
        mAddAllRowView.getLeftImageView().setVisibility(visibility);
    }

    /**
     * Cursor adapter over media server content rows of one container. It chooses the query, sort
     * order and section headers by container kind, and builds a Content object for each row.
     */
    protected static class Adapter extends ContentListBase.Adapter {
        /**
         * Keyed by row id, so repeated getItem() calls on the same row skip rereading the cursor
         * and the extra provider lookup that Content does for audio rows.
         */
        private WeakHashMap<Long, Query.Content> mCachedContentMap; // FIXME : Rebuild content map when Database was updated

        /**
         * Set by startQuery() and consumed by the first changeCursor() after it, so header
         * visibility follows the container of the new query.
         */
        private boolean mPendingSectionHeaderVisibilityChange;
        private boolean mIsAlbumContainer;
        private boolean mIsPlaylistContainer;
        private boolean mIsSectionHeaderVisible;
        private String[] mQuerySelectionArgs;
        private String mQuerySortOrder;
        private Uri mQueryUri;
        private StringArraySectionIndexer mIndexer;
        /**
         * Array copy of the screen's pending list, read by isAddPendingObjectId() during binding.
         */
        private String[] mPendingIds;
        /**
         * Empty array passed to toArray() only to give the result a String[] type.
         */
        private static final String[] TMP = new String[0];
        private static final String SKIN_MAIN_TEXT = "main_text";
        private static final String SKIN_DISABLED_TEXT = "light_grey";

        public Adapter(Context context) {
            super(context);
            mCachedContentMap = new WeakHashMap<Long, Query.Content>();
        }

        /**
         * Rebinding is needed only when rows are already shown; without a cursor the flag takes
         * effect at the first bind.
         */
        public void setSectionHeaderVisible(boolean visible) {
            mIsSectionHeaderVisible = visible;
            if (null != getCursor()) {
                notifyDataSetChanged();
            }
        }

        public boolean isSectionHeaderVisible() {
            return mIsSectionHeaderVisible;
        }

        /**
         * Returns null until a cursor whose extras carry section data has arrived.
         */
        public String[] getSectionHeaders() {
            return (null != mIndexer) ? mIndexer.getSectionTexts() : null;
        }

        /**
         * These section lookups delegate to mIndexer; bindView calls them only after checking that
         * mIndexer is not null.
         */
        public int getPositionForSection(int sectionIndex) {
            return mIndexer.getPositionForSection(sectionIndex);
        }

        public int getSectionForPosition(int position) {
            return mIndexer.getSectionForPosition(position);
        }

        public int getSectionHeadPosition(int position) {
            int indexOf = getSectionForPosition(position);
            return mIndexer.getPositionForSection(indexOf);
        }

        /**
         * Returns the cached Content for the row id if present; otherwise it moves the shared
         * cursor to the position, builds a Content from it and caches it.
         */
        @Override
        public Query.Content getItem(int position) {
            long id = getItemId(position);
            if (mCachedContentMap.containsKey(id)) {
                Query.Content content = mCachedContentMap.get(id);
                return content;
            }

            Cursor cursor = getCursor();
            cursor.moveToPosition(position);
            Query.Content content = new Query.Content(cursor, mContext);
            mCachedContentMap.put(Long.valueOf(id), content);

            return content;
        }

        @Override
        public void startQuery(String serverUdn, String objectId) {
            // cached values
            mQuerySelectionArgs = new String[] { serverUdn, objectId };
            // Album and playlist containers are sorted by track number without section headers.
            // Other containers are sorted by sort_title, and the provider is asked for section
            // headers through a URI parameter.
            mIsAlbumContainer = Utility.isAlbumContainer(mContext, serverUdn, objectId);
            mIsPlaylistContainer = Utility.isPlaylistContainer(mContext, serverUdn, objectId);

            // query condition
            if (mIsAlbumContainer || mIsPlaylistContainer) {
                mQueryUri = RemoteDataCache.MediaServerContent.CONTENT_URI;
                mQuerySortOrder = "track_number";
            } else {
                mQueryUri = RemoteDataCache.MediaServerContent.CONTENT_URI.buildUpon()
                    .appendQueryParameter(
                        RemoteDataCache.MediaServerContent.EXTRA_SECTION_HEADERS, "true")
                    .build();
                mQuerySortOrder = "sort_title";
            }

            // The header visibility change is deferred to changeCursor(), so the old rows keep
            // their layout until the new cursor arrives.
            mPendingSectionHeaderVisibilityChange = true;

            // do query
            requery(true);
        }

        @Override
        protected void requery(boolean newQuery) {
            // The selection limits rows to the server and parent container, then to containers and
            // rows whose type is 1 or 999. The arguments are the server UDN and the object id
            // cached by startQuery().
            queryAsync(mQueryUri,
                       Query.PROJECTION,
                       Query.BASE_SELECTION + " AND (is_container=1 OR type=1 OR type=999)",
                       mQuerySelectionArgs,
                       mQuerySortOrder,
                       newQuery);
        }

        /**
         * Applies the deferred header visibility first, then swaps the cursor and rebuilds the
         * section indexer from the cursor's extras ("sections" titles with matching "counts").
         */
        @Override
        public void changeCursor(Cursor cursor) {
            // The album/playlist container checks are done in startQuery(),
            // so the header visibility is applied once the cursor arrives.

            if (mPendingSectionHeaderVisibilityChange) {
                setSectionHeaderVisible(!(mIsAlbumContainer || mIsPlaylistContainer));
                mPendingSectionHeaderVisibilityChange = false; // clear flag
            }

            // Registering the content URI makes the cursor report changes, which re-run the query
            // through requery(false).
            setNotificationUri(cursor, RemoteDataCache.MediaServerContent.CONTENT_URI); // when this cursor changed, notify this uri to observers.
            super.changeCursor(cursor);

            // Reset before reading the extras, so a cursor without sections (or a null cursor)
            // leaves no stale indexer.
            mIndexer = null;

            if (null != cursor) {
                Bundle extras = cursor.getExtras();
                if (null != extras &&
                    extras.containsKey("sections")) {
                    mIndexer = new StringArraySectionIndexer(extras.getStringArray("sections"),
                                                             extras.getIntArray("counts"));
                }
            }
        }

        /**
         * Copies the list so later changes to the screen's list show only after the next call; the
         * notify call redraws all visible rows.
         */
        public void setAddPendingObjectIds(ArrayList<String> pendingIds) {
            mPendingIds = pendingIds.toArray(TMP);
            notifyDataSetChanged(); // List's text color ( track row ) and Add all songs icon is changed.
        }

        /**
         * Linear scan; null entries are skipped, and a null objectId never matches.
         */
        public boolean isAddPendingObjectId(String objectId) {
            if (null != mPendingIds) {
                for (String id : mPendingIds) {
                    if (null != id && id.equals(objectId)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Scans the cursor from the start for a row whose type column is audio. It moves the
         * cursor position and, unlike addAllSongs(), does not look at has_resource.
         */
        public boolean hasPlayableItem() {
            boolean result = false;
            Cursor cursor = getCursor();
            if (null != cursor) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    final int type = cursor.getInt(1);
                    if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == type) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Returns false for a missing cursor or a position the cursor cannot move to.
         */
        public boolean isPlayableItem(int position) {
            boolean result = false;
            Cursor cursor = getCursor();
            if (null != cursor && cursor.moveToPosition(position)) {
                final int type = cursor.getInt(1);
                if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == type) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public void bindView(View view, Context context, int position) {
            final boolean displaySectionHeader = isSectionHeaderVisible();
            // Rows are disabled when they are audio without a resource, which is also what makes
            // onItemClick ignore them.
            Query.Content content = getItem(position);

            // A playable item without resource cannot be selected.
            view.setEnabled(!((RemoteDataCache.MediaServerContent.TYPE_AUDIO == content.mType)
                    && !content.mHasResource));

            if (view instanceof ListItemWithHeaderView) {
                ListItemWithHeaderView itemView = (ListItemWithHeaderView)view;

                itemView.getMainTextView().setText(content.mTitle);

                // Playable item (track row)
                if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == content.mType) {
                    // left icon
                    boolean isAddPendingItem = isAddPendingObjectId(content.mObjectId);

                    // Pending tracks show the pressed add icon and grey text; other tracks show
                    // the normal icon and main text color.
                    itemView.setSkinForImage(itemView.getLeftImageView(), isAddPendingItem ? SKIN_LEFT_ICON_ACTIVE : SKIN_LEFT_ICON);
                    int width = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_width_small);
                    int height = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_height_small);

                    itemView.getLeftImageView().getLayoutParams().width = width;
                    itemView.getLeftImageView().getLayoutParams().height = height;
                    itemView.getLeftImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    itemView.getLeftImageView().setVisibility(View.VISIBLE);
                    itemView.getActionImageView().setVisibility(View.GONE);

                    // main text color
                    itemView.getMainTextView().setTextColorSkin(isAddPendingItem ? SKIN_DISABLED_TEXT : SKIN_MAIN_TEXT);
                } else if (RemoteDataCache.MediaServerContent.TYPE_PLACEHOLDER == content.mType) {
                    // Favorite content: no icons
                    itemView.getLeftImageView().setVisibility(View.GONE);
                    itemView.getActionImageView().setVisibility(View.GONE);
                } else {
                    // Container: set disclosure icon instead of left icon.
                    itemView.getLeftImageView().setVisibility(View.GONE);
                    itemView.getActionImageView().setVisibility(View.VISIBLE);

                    // main text color
                    itemView.getMainTextView().setTextColorSkin(SKIN_MAIN_TEXT);
                }

                // With sections, the header is inflated only on the first row of each section,
                // that is, where the section's start position equals this row's position; every
                // other row hides it.
                if (displaySectionHeader && (null != mIndexer)) {
                    final int section = getSectionForPosition(position);
                    if (getPositionForSection(section) == position) {
                        itemView.inflateHeader();
                        itemView.setHeaderText(mIndexer.getSectionTexts()[section]);
                        ((RelativeLayout.LayoutParams)itemView.getLeftImageView().getLayoutParams()).topMargin =
                            itemView.getResources()
                            .getDimensionPixelSize(R.dimen.playlist_thumbnail_top_margin);
                    } else {
                        itemView.setHeaderVisible(false);
                    }
                } else {
                    // Without sections, only row 0 gets a header, an empty one, so the first row
                    // keeps the same top spacing and icon margin.
                    if (position == 0) {
                        // Show an empty header on the first row.
                        itemView.inflateHeader();
                        itemView.setHeaderText("");
                        ((RelativeLayout.LayoutParams)itemView.getLeftImageView().getLayoutParams()).topMargin =
                                itemView.getResources()
                                .getDimensionPixelSize(R.dimen.playlist_thumbnail_top_margin);
                    } else {
                        itemView.setHeaderVisible(false);
                    }
                }
            } else {
                // Fallback for views that are not ListItemWithHeaderView; only the title is set,
                // through the tag set in newView.
                ViewHolder holder = (ViewHolder)view.getTag();
                holder.mMainText.setText(content.mTitle);
            }
        }

        @Override
        public View newView(Context context, int position, ViewGroup parent) {
            // Every row is a ListItemWithHeaderView; the disclosure arrow skin is set once here,
            // and bindView only toggles its visibility.
            ListItemWithHeaderView itemView = (ListItemWithHeaderView)
                    LayoutInflater.from(context).inflate(R.layout.list_item_with_header,
                                                         parent,
                                                         false);
            ViewHolder holder = new ViewHolder();
            holder.mMainText = itemView.getMainTextView();
             // small disclosure( ">" )
            itemView.setSkinForImage(itemView.getActionImageView(), "btn_arrowdetail");
            itemView.setTag(holder);
            return itemView;
        }

        @Override
        protected int getNewViewId(Context context, int position) {
            // All rows share one view id, so any recycled row can be rebound to any position.
            return R.id.list_item_with_header;
        }

        static class Query {
            /**
             * The comment numbers on each column match the COLUMN_ constants below, and
             * hasPlayableItem/isPlayableItem read index 1 as the type.
             */
            final static String[] PROJECTION = new String[] {
                "_id", // 0
                "type", // 1
                "title", // 2
            };
            final static String BASE_SELECTION = "server_udn=? AND parent_id=?";

            final static int COLUMN_ID = 0;
            final static int COLUMN_TYPE = 1;
            final static int COLUMN_TITLE = 2;

            static class Content
            {
                /**
                 * Extra columns fetched per audio row by row id, because the list query does not
                 * include them.
                 */
                private static final String[] PROJECTION = new String[] {
                    "object_id",
                    "has_resource",
                };
                /**
                 * One ContentValues is shared by every Content and cleared before each fill.
                 */
                private static ContentValues sTmpValues = new ContentValues();
                long m_id;
                String mObjectId;
                int mType;
                String mTitle;
                boolean mHasResource;

                /**
                 * Reads id, type and title from the cursor's current row; the caller must have
                 * moved the cursor to the wanted position.
                 */
                Content(Cursor cursor, Context context) {
                    super();
                    m_id = cursor.getLong(COLUMN_ID);
                    mType = cursor.getInt(COLUMN_TYPE);
                    mTitle = cursor.getString(COLUMN_TITLE);

                    // Object ID and HasResource field is only used when this row is a playable item.
                    if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == mType) {
                        sTmpValues.clear();
                        Utility.fillMediaServerContentValues(context,
                                                             RemoteDataCache.MediaServerContent.CONTENT_URI,
                                                             m_id,
                                                             PROJECTION,
                                                             sTmpValues);
                        mObjectId = sTmpValues.getAsString("object_id");
                        Integer hasResource = sTmpValues.getAsInteger("has_resource");
                        // When has_resource is missing, mHasResource keeps its default false, so
                        // the row is shown disabled.
                        if (null != hasResource) {
                            mHasResource = hasResource.intValue() == 1;
                        }
                    } else {
                        mHasResource = false;
                    }
                }
            }
        }

        private static class ViewHolder {
            TextResizeView mMainText;
        }
    }

    /**
     * Columns looked up on a tap to decide between browsing into a container and marking a track.
     */
    private static final String[] PROJ_ON_ITEM_CLICK = new String[] {
        "object_id",   // 0
        "is_container" // 1
    };

    /**
     * Saved screen state that extends the base content-list state with the root container, so a
     * restored screen keeps the root it was first opened at.
     */
    private static class MyState extends ContentListBase.ContentListState
    {
        protected String mRootObjectId;
        public MyState(Bundle params, String rootObjectId) {
            super(params);
            mRootObjectId = rootObjectId;
        }
        @Override
        public int getScreenKind() {
            return SCREEN_KIND;
        }
    }

    /**
     * Inner class, so it can reach the screen's fields, controller and navigation methods
     * directly.
     */
    private class ServiceDLNACallback2Stub extends IServiceDLNACallback2Stub {
        public ServiceDLNACallback2Stub(Handler handler) {
            super(handler);
        }
        @Override
        public void onServerLost(String serverUdn) throws RemoteException {
            // Delegates to the base class's default handling rather than reacting here.
            onServerLostDefault(serverUdn);
        }
        @Override
        protected void onServerLostImpl(String serverUdn) {
            // Only the loss of the server this screen is browsing matters; the user is alerted and
            // sent back to the server list with the pending ids kept.
            if (mServerUdn.equals(serverUdn)) {
                CommonAlertDialog dialog = new CommonAlertDialog(getContext(),
                                                                 R.string.P14_message,
                                                                 R.string.P14_ok);
                mController.showAlertDialog(dialog);
                // Return to the server list screen
                backToServerList();
            }
        }
    }
}
