/*
 * Shows a media server's search results as a list screen with a shuffle row on top. initialize
 * reads the server UDN, object id and search text from its params and registers a DLNA callback.
 * It then adds the shuffle header and starts a remote search, whose rows the nested Adapter loads
 * asynchronously from the search-result content URI. Tapping a container opens the content list
 * for it; tapping an audio row or the shuffle row rebuilds the playback list on a background task
 * and sends stop and play commands. While mPendingPlaybackStart is set, the callback opens the
 * playback activity when the device reports playing, or shows an alert when a command fails.
 * onDetachedFromWindow undoes what initialize registered, so initialize must run first.
 */
package com.zendanor.Cocoon.medialibrary;

import android.content.ContentValues;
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
import android.widget.ListView;

import com.zendanor.Cocoon.MediaLibrary;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.ServiceAdapter;
import com.zendanor.Cocoon.util.AsyncThumbnailLoader;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.ListItemWithHeaderView;
import com.zendanor.Cocoon.widget.StringArraySectionIndexer;
import com.zendanor.Cocoon.widget.TabBar;
import com.zendanor.Cocoon.widget.TextResizeView;
import com.zendanor.CocoonLib.IServiceDLNACallback2Stub;
import com.zendanor.CocoonLib.dmdevice.DMDeviceCommandBuilder;
import com.zendanor.CocoonLib.dmdevice.DMDevicePlaybackStatus;
import com.zendanor.CocoonLib.provider.RemoteDataCache;

import java.util.WeakHashMap;

public class ContentSearchResult extends ContentListBase
        implements MediaLibrary.Screen,
                   ContentScreenCommon,
                   TabBar.OnTabClickListener,
                   MediaLibrary.OnNavigationBarButtonClickListener,
                   AsyncQueryListener,
                   AdapterView.OnItemClickListener {

    /**
     * Layout id that also identifies this screen; getCurrentState reports it so the transition
     * manager can recreate the screen.
     */
    public static final int SCREEN_KIND = R.layout.medialibrary_contentsearchresult;
    public static final String PARAM_SEARCH_TEXT = "search_text";

    private final static String SKIN_KEY_SHUFFLE_ACTION = "btn_arrowdetail";

    /**
     * Columns read when a row is tapped: object_id is the target to open or play, and is_container
     * chooses between the two.
     */
    private final static String[] PROJ_ON_ITEM_CLICK = {
        "object_id",
        "is_container",
    };

    /**
     * Playback notification events registered in initialize and unregistered on detach; the
     * callback reads the same two keys from each event's data.
     */
    private final static String[] PLAYBACK_EVENTS = {
        "play_state",
        "command_result"
    };

    private MediaLibrary.ActivityController mController;
    /**
     * Merged init params for this screen; getCurrentState wraps it and container clicks copy it,
     * so a server_name resolved in initialize is kept for later screens.
     */
    private Bundle mParams = new Bundle();
    private String mServerUdn;
    private String mServerName;
    private String mObjectId;
    private String mSearchText;
    private Adapter mAdapter;
    private ListView mListView;
    /**
     * Header row at list position 0; its item view stays hidden until a finished query contains at
     * least one audio row.
     */
    private ListItemWithHeaderView mShuffleRowView;
    private IServiceDLNACallback2Stub mCallback;
    private DMDeviceCommandBuilder mCmdBuilder = new DMDeviceCommandBuilder();
    /**
     * Written on the AsyncTask worker thread and read and cleared by the callback, hence volatile;
     * while false, playback events are ignored.
     */
    private volatile boolean mPendingPlaybackStart = false;

    public ContentSearchResult(Context context) {
        super(context);
    }

    public ContentSearchResult(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentSearchResult(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // The list must be found here, because initialize inflates the shuffle row against it and
        // adds it as a header.
        mListView = (ListView) findViewById(android.R.id.list);
    }

    @Override
    protected void onDetachedFromWindow() {

        // mCallback and mController are set only in initialize, so detaching requires initialize
        // to have run.
        if (mAdapter != null) {
            mAdapter.finish();
        }

        mCallback.cancelPendingNotification();

        ServiceAdapter sa = mController.getServiceAdapter();
        sa.unregisterDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);
        sa.unregisterCallback(mCallback);

        super.onDetachedFromWindow();
    }

    @Override
    public void initialize(MediaLibrary.ActivityController controller, Bundle params, TransitionManager.State prevState) {

        final Context context = getContext();

        // The fields below are read from mParams after processInitParams fills it from params and
        // prevState, not from params directly.
        MediaLibrary.ScreenCommon.processInitParams(mParams, params, prevState);

        mServerUdn = mParams.getString("server_udn");
        mServerName = mParams.getString("server_name");
        mObjectId = mParams.getString("object_id");
        mSearchText = mParams.getString(PARAM_SEARCH_TEXT);

        // Server UDN, object id and search text are required, and an empty value for any of them
        // throws InternalError; the server name is optional and is looked up from the UDN when
        // missing.
        if (TextUtils.isEmpty(mServerUdn)) {
            throw new InternalError();
        }

        if (TextUtils.isEmpty(mServerName)) {

            final String name = Utility.resolveServerName(context, mServerUdn);

            if (!TextUtils.isEmpty(name)) {
                mServerName = name;
                mParams.putString("server_name", name);
            }
        }

        if (TextUtils.isEmpty(mObjectId)) {
            throw new InternalError();
        }

        if (TextUtils.isEmpty(mSearchText)) {
            throw new InternalError();
        }

        initHistory(mObjectId);
        clearListPosition();

        mController = controller;

        final ServiceAdapter sa = controller.getServiceAdapter();

        // The callback runs on the UI-thread handler; the pending flag is cleared so the screen
        // waits for a playback start of its own before it reacts to events.
        mCallback = new ServiceDLNACallback2Stub(mController.getUIThreadHandler());
        sa.registerCallback(mCallback);
        sa.registerDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);
        mPendingPlaybackStart = false;

        // Inflated with the list as parent but not attached, so it gets list layout params while
        // addHeaderView does the actual adding.
        mShuffleRowView = (ListItemWithHeaderView) LayoutInflater.from(context).inflate(
                                                        R.layout.list_item_with_header,
                                                        mListView,
                                                        false);

        mShuffleRowView.getMainTextView().setText(R.string.M01_shuffle);
        mShuffleRowView.setSkinForImage(mShuffleRowView.getActionImageView(),
                                        SKIN_KEY_SHUFFLE_ACTION);

        // updateShuffleViewArtwork fills this holder's artwork URI; a non-empty URI marks the
        // searched root as an album container.
        final SingleArtworkLoadListener.ViewHolder viewHolder = new SingleArtworkLoadListener.ViewHolder();
        viewHolder.mArtworkView = mShuffleRowView.getLeftImageView();
        mShuffleRowView.setTag(viewHolder);

        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(mShuffleRowView, null, true /* isSelectable */);
        // Only the inner item view is hidden, so the header count stays one and the position
        // offset in onItemClick stays valid.
        mShuffleRowView.getItemView().setVisibility(GONE);

        mAdapter = new Adapter(context, mSearchText);
        mAdapter.setSectionHeaderVisible(true);
        mAdapter.setOnRefreshListener(this);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        initialize(mController, mServerUdn, mAdapter, mListView);

        final String title = updateShuffleViewArtwork(mServerUdn, mObjectId, viewHolder);

        // This must run before startRemoteQuery, because requery uses mUri and mSortOrder, which
        // only setRootIsAlbumContainer sets.
        mAdapter.setRootIsAlbumContainer(!TextUtils.isEmpty(viewHolder.mArtworkUri));

        // When no title comes from the shuffle artwork lookup, the server name is shown instead.
        mController.setTitle(TextUtils.isEmpty(title) ? mServerName : title)
                   .setOnNavigationBarButtonClickListener(this)
                   .setLeftButtonVisible(false)
                   .setRightButtonVisible(false)
                   .updateNavigationBar()
                   .setActiveTab(TabBar.TAB_BUTTON_INVALID)
                   .setTabButtonEnabled(0, true)
                   .setTabButtonEnabled(1, true)
                   .setTabButtonEnabled(2, true)
                   .setOnTabButtonClickListener(this);

        startRemoteQuery();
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
    public void onClick(int id) {
        // Only navigation button 0 is handled; doRemoteQuery turns the left button into Back.
        if (id == 0) {
            stopRemoteQuery();
            mController.getTransitionManager().back();
        }
    }

    @Override
    public void onTabClick(TabBar view, int id) {
        // Every tab stops the running search first. Tab 0 finishes the activity, tab 1 opens the
        // playlist top as a new root, and tab 2 goes back to the server list.
        switch (id) {
        case 0:
            stopRemoteQuery();
            mController.finishActivity();
            break;
        case 1:
            stopRemoteQuery();
            mController.setTabButtonEnabled(2, true);
            mController.getTransitionManager().newRoot(R.layout.medialibrary_playlist_top, null);
            break;
        case 2:
            stopRemoteQuery();
            view.setActiveTab(id);
            mController.getTransitionManager().backTo(R.layout.medialibrary_serverlist);
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // bindView disables audio rows without a resource, so taps on them do nothing.
        if (!view.isEnabled()) {
            return;
        }

        // Position 0 is the shuffle header; a null target makes startPlayback send a shuffled play
        // of every audio row.
        if (position == 0) {
            if (mAdapter.hasPlayableItem()) {
                stopRemoteQuery();
                startPlayback(null);
            }
        } else {

            // List positions include the header, so it is subtracted; for example, list position 3
            // with one header becomes adapter row 2.
            id = mAdapter.getItemId(position - mListView.getHeaderViewsCount());

            final ContentValues values = new ContentValues();

            try {
                Utility.fillMediaServerContentValues(getContext(),
                                                     RemoteDataCache.MediaServerSearchResult.CONTENT_URI,
                                                     id,
                                                     PROJ_ON_ITEM_CLICK,
                                                     values);
            } catch (InternalError e) {
                return; // Item was not found. Do nothing.
            }

            // A missing is_container value counts as not a container, so such a row is played.
            final Integer isContainerValue = values.getAsInteger("is_container");
            final boolean isContainer =
                (null != isContainerValue && isContainerValue.intValue() == 1);

            if (isContainer) {
                stopRemoteQuery();
                final Bundle params = new Bundle();
                // The copy keeps the server UDN and name. The search text is dropped and object_id
                // is replaced, so the content list browses the tapped container rather than
                // searching.
                params.putAll(mParams);

                /* overwrite object id */
                params.remove(PARAM_SEARCH_TEXT); // remove parameter for ContentSearchResult.
                params.putString("object_id",
                                 values.getAsString("object_id"));

                mController.getTransitionManager().open(R.layout.medialibrary_contentlist, params);
            } else  {
                stopRemoteQuery();
                startPlayback(values.getAsString("object_id"));
            }
        }
    }

    /**
     * Locks the UI and shows progress, then on a worker thread stops playback, refills the
     * playback list from the search results and sends the play command. The callback hides the
     * progress again; it also unlocks the UI when a command fails.
     */
    private void startPlayback(final String targetId) {

        final Context context = getContext();
        final ServiceAdapter sa = mController.getServiceAdapter();

        mController.setUILockState(true);

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // mCmdBuilder is one shared builder, so every command starts with reset to drop
                // flags left from the previous build.
                sa.executeDLNAPlaybackCommand(mCmdBuilder
                                                .reset()
                                                .stop()
                                                .withEndPlaybackControl()
                                                .build());

                Utility.clearPlaybackList(context);
                // Uses the adapter's own selection arguments (UDN, object id, search text) and
                // sort order, plus type=1, so the queue follows the list's order; startQuery must
                // have set mSelectionArgs before this runs.
                Utility.addPlaybackContents(context,
                                            RemoteDataCache.MediaServerSearchResult.CONTENT_URI,
                                            "server_udn=? AND parent_id=? AND search_text=? AND type=1",
                                            mAdapter.mSelectionArgs,
                                            mAdapter.mSortOrder);

                // A null or empty target plays the whole list shuffled; otherwise playback starts
                // at that content without shuffling.
                if (TextUtils.isEmpty(targetId)) {
                    mCmdBuilder.reset()
                                .play()
                                .withShuffled(true);
                } else {
                    mCmdBuilder.reset()
                                .play()
                                .withContent(targetId)
                                .withShuffled(false);
                }

                // Set before the play command is sent, so status events for it are not ignored by
                // onPlaybackStatusChangeImpl.
                mPendingPlaybackStart = true;
                sa.executeDLNAPlaybackCommand(mCmdBuilder.build());

                return null;
            }
        };
        task.execute();

        mController.showProgress(R.string.S01_loading);
    }

    @Override
    protected int doRemoteQuery(String serverUdn, String objectId) {

        // The returned query id goes back to the base class; once a search starts, the bar shows
        // Back and Now Playing.
        final int queryId = mController.getServiceAdapter().startSearchContentList(serverUdn,
                                                                                   objectId,
                                                                                   mSearchText);

        mController.setLeftButtonToBack()
                   .setRightButtonToNowPlaying()
                   .updateNavigationBar();

        return queryId;
    }

    @Override
    public void onQueryBegin(boolean newQuery) {
        // The list position is saved only when a content change re-runs the query. A refresh of the
        // same search then returns to where the user was, and onQueryFinished restores it.
        if (!newQuery) {
            saveListPosition();
        }
    }

    @Override
    public void onQueryFinished() {
        // After each finished query the shuffle row is shown only if a playable audio row exists.
        restoreListPosition();
        mShuffleRowView.getItemView().setVisibility(mAdapter.hasPlayableItem() ? VISIBLE : GONE);
    }

    /**
     * Receives server-loss and playback events from the service; the public methods hand them to
     * the base class's default methods, and this screen's reactions are in the Impl overrides.
     */
    private class ServiceDLNACallback2Stub extends IServiceDLNACallback2Stub {

        public ServiceDLNACallback2Stub(Handler handler) {
            super(handler);
        }

        @Override
        public void onServerLost(String udn) throws RemoteException {
            onServerLostDefault(udn);
        }

        @Override
        protected void onServerLostImpl(String udn) {

            // Only the loss of the server being searched matters: an alert is shown, the search
            // stops and the screen goes back to the server list.
            if (mServerUdn.equals(udn)) {
                CommonAlertDialog dialog = new CommonAlertDialog(ContentSearchResult.this.getContext(),
                                                                 R.string.P14_message,
                                                                 R.string.P14_ok);
                mController.showAlertDialog(dialog);
                stopRemoteQuery();
                mController.getTransitionManager().backTo(R.layout.medialibrary_serverlist);
            }
        }

        @Override
        public void onPlaybackStatusChange(Bundle data) throws RemoteException {
            onPlaybackStatusChangeDefault(data);
        }

        @Override
        protected void onPlaybackStatusChangeImpl(Bundle data) {

            // A playing state while a start is pending opens the playback activity. Clearing the
            // flag first means a failing command_result in the same bundle then raises no alert.
            if (mPendingPlaybackStart
                && data.containsKey("play_state")
                && data.getInt("play_state") == DMDevicePlaybackStatus.STATE_PLAYING) {

                mController.startPlaybackActivity();
                mPendingPlaybackStart = false;
                mController.hideProgress();
            }

            // A failing command result while a start is pending undoes startPlayback's UI lock and
            // progress, then shows the failure alert.
            if (mPendingPlaybackStart
                && data.containsKey("command_result")
                && (data.getInt("command_result") != DMDevicePlaybackStatus.RESULT_OK)) {

                mController.setUILockState(false);
                mPendingPlaybackStart = false;
                mController.hideProgress();

                CommonAlertDialog dialog = new CommonAlertDialog(ContentSearchResult.this.getContext(),
                                                                 R.string.P16_message,
                                                                 R.string.P16_ok);
                mController.showAlertDialog(dialog);
            }
        }
    }

    /**
     * List adapter over the search-result rows. It queries asynchronously, loads each row's
     * display data once into a Query.Content cache, and builds a section indexer from the cursor
     * extras.
     */
    protected static class Adapter extends ContentListBase.Adapter {

        static class Query {

            /**
             * The three placeholders take, in order, the UDN, object id and search text that
             * startQuery puts in mSelectionArgs.
             */
            static final String BASE_SELECTION = "server_udn=? AND parent_id=? AND search_text=?";

            static final String[] PROJECTION = {
                "_id",
                "type",
            };

            /**
             * Indexes into PROJECTION; they must change along with its order.
             */
            static final int COLUMN_ID = 0;
            static final int COLUMN_TYPE = 1;

            static class Content {

                private static final String[] PROJECTION = {
                    "type",
                    "title",
                    "artist",
                    "album",
                    "artwork_uri",
                    "has_resource"
                };

                /**
                 * A single static buffer shared by every Content; each constructor overwrites it
                 * and copies the values into its own fields right away.
                 */
                private static ContentValues sTmpValues = new ContentValues();

                int mType;
                String mTitle;
                String mArtist;
                String mAlbum;
                String mArtworkUri;
                boolean mHasResource;

                Content(Context context, long id) {

                    Utility.fillMediaServerContentValues(context,
                                                         RemoteDataCache.MediaServerSearchResult.CONTENT_URI,
                                                         id,
                                                         PROJECTION,
                                                         sTmpValues);

                    Integer integer;

                    // A missing type leaves mType at 0, and a missing has_resource leaves
                    // mHasResource false, so bindView then disables that audio row.
                    integer = sTmpValues.getAsInteger("type");
                    if (integer != null) {
                        mType = integer.intValue();
                    }

                    mTitle = sTmpValues.getAsString("title");
                    mArtist = sTmpValues.getAsString("artist");
                    mAlbum = sTmpValues.getAsString("album");
                    mArtworkUri = sTmpValues.getAsString("artwork_uri");

                    integer = sTmpValues.getAsInteger("has_resource");
                    if (integer != null) {
                        mHasResource = (integer.intValue() == 1);
                    }
                }
            }
        }

        private ListArtworkLoadListener mOnArtworkLoadListener;
        private StringArraySectionIndexer mIndexer;
        /**
         * A weak map whose boxed Long keys can be collected at any time; getItem reloads an entry
         * when it is missing.
         */
        private WeakHashMap<Long, Query.Content> mCachedContentMap = new WeakHashMap<Long, Query.Content>();
        private boolean mIsSectionHeaderVisible;
        private boolean mIsAlbumContainer;
        private Uri mUri;
        private String mUdn;
        private String mObjectId;
        private String[] mSelectionArgs;
        private String mSearchText;
        private String mSortOrder;

        public Adapter(Context context, String searchText) {
            super(context);
            mSearchText = searchText;
        }

        public void setSectionHeaderVisible(boolean enabled) {

            // The view is refreshed only when a cursor exists; otherwise the flag simply applies
            // to the first bind.
            mIsSectionHeaderVisible = enabled;

            if (getCursor() != null) {
                notifyDataSetChanged();
            }
        }

        public boolean isSectionHeaderVisible() {
            return mIsSectionHeaderVisible;
        }

        public String[] getSectionHeaders() {
            // Null while the current cursor carries no section extras.
            final String[] headers = (mIndexer != null) ? mIndexer.getSectionTexts() : null;

            return headers;
        }

        public int getPositionForSection(int section) {
            // These three calls expect mIndexer to be set; bindView calls them only after checking
            // it.
            return mIndexer.getPositionForSection(section);
        }

        public int getSectionForPosition(int position) {
            return mIndexer.getSectionForPosition(position);
        }

        public int getSectionHeadPosition(int position) {
            // Returns the position of the first row in the section that contains the given
            // position.
            int section = mIndexer.getSectionForPosition(position);
            int pos = mIndexer.getPositionForSection(section);

            return pos;
        }

        @Override
        public Query.Content getItem(int position) {

            final long id = getItemId(position);

            // The row id comes from the cursor. On a miss, Content queries the provider for that
            // id alone and the result is cached.
            if (mCachedContentMap.containsKey(id)) {
                return mCachedContentMap.get(id);
            } else {
                getCursor().moveToPosition(position);
                Query.Content value = new Query.Content(mContext, id);
                mCachedContentMap.put(id, value);
                return value;
            }
        }

        public void setRootIsAlbumContainer(boolean val) {

            mIsAlbumContainer = val;

            // For an album container the rows come from the plain URI sorted by track number, with
            // no section extras. Otherwise the URI asks for section headers and rows sort by type
            // and then sort_title.
            if (val) {
                mUri = RemoteDataCache.MediaServerSearchResult.CONTENT_URI;
                mSortOrder = "track_number";
            } else {
                mUri = RemoteDataCache.MediaServerSearchResult.CONTENT_URI
                            .buildUpon()
                            .appendQueryParameter(
                                RemoteDataCache.MediaServerSearchResult.EXTRA_SECTION_HEADERS,
                                "true")
                            .build();
                mSortOrder = "type,sort_title";
            }
        }

        @Override
        public void startQuery(String udn, String objectId) {

            mUdn = udn;
            mObjectId = objectId;

            // The arguments are kept so that requery and startPlayback's playback-list query use
            // the same three values.
            mSelectionArgs = new String[] {
                udn,
                objectId,
                mSearchText,
            };

            requery(true);
        }

        @Override
        protected void requery(boolean newQuery) {
            // Only containers and rows of type 1 or 999 are listed; the projection fetches just
            // the id and type, and bindView loads the rest per row.
            queryAsync(mUri,
                       Query.PROJECTION,
                       Query.BASE_SELECTION + " AND (is_container=1 OR type=1 OR type=999)",
                       mSelectionArgs,
                       mSortOrder,
                       newQuery);
        }

        @Override
        public void changeCursor(Cursor cursor) {

            setNotificationUri(cursor, RemoteDataCache.MediaServerSearchResult.CONTENT_URI);

            super.changeCursor(cursor);

            // The indexer is dropped for every new cursor and rebuilt only when the extras contain
            // "sections", paired with their "counts".
            mIndexer = null;

            if (cursor != null) {

                Bundle extras = cursor.getExtras();

                if ((extras != null)
                    && extras.containsKey("sections")) {
                    mIndexer = new StringArraySectionIndexer(
                                        extras.getStringArray("sections"),
                                        extras.getIntArray("counts"));
                }
            }
        }

        @Override
        public void finish() {

            super.finish();

            // The artwork listener is reset and released so that pending loads no longer target
            // this adapter's views.
            if (mOnArtworkLoadListener != null) {
                mOnArtworkLoadListener.reset();
                mOnArtworkLoadListener = null;
            }
        }

        public boolean hasPlayableItem() {

            Cursor cursor = getCursor();

            if (cursor != null) {
                // Scans from before the first row, so every row is checked; it stops at the first
                // audio row and leaves the cursor moved.
                cursor.moveToPosition(-1);

                while (cursor.moveToNext()) {
                    if (cursor.getInt(Query.COLUMN_TYPE)
                            == RemoteDataCache.MediaServerContent.TYPE_AUDIO) {
                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        public void bindView(View view, Context context, int position) {

            final boolean isSectionHeaderVisible = isSectionHeaderVisible();
            ViewHolder holder = (ViewHolder) view.getTag();
            Query.Content contents = getItem(position);

            holder.mArtworkUri = contents.mArtworkUri;

            int type = contents.mType;

            // First line:
            holder.mMainText.setText(contents.mTitle);

            // Second line:
            String subText = "";

            // Audio rows show "artist - album", or whichever of the two is set; for example,
            // artist "A" with an empty album gives "A". Other rows get an empty second line.
            if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == type) {

                if (!TextUtils.isEmpty(contents.mArtist)) {
                    if (!TextUtils.isEmpty(contents.mAlbum)) {
                        subText = contents.mArtist + " - " + contents.mAlbum;
                    } else { /* mAlbum == null or empty */
                        subText = contents.mArtist;
                    }
                } else if (!TextUtils.isEmpty(contents.mAlbum)) { /* mArtist == null or empty */
                    subText = contents.mAlbum;
                }

            }

            holder.mSubText.setText(subText);

            // The sub text's visibility is changed only for the two-line album layout.
            if (mIsAlbumContainer) {
                holder.mSubText.setVisibility(TextUtils.isEmpty(subText) ? GONE : VISIBLE);
            }

            // Artwork is requested only for audio rows and album containers that have a URI. The
            // listener is created lazily with a handler on the binding thread, and the holder is
            // registered before loadAsync so the result can find it.
            if (!TextUtils.isEmpty(holder.mArtworkUri)
                && ((RemoteDataCache.MediaServerContent.TYPE_AUDIO == type)
                    || (RemoteDataCache.MediaServerContent.TYPE_CONTAINER_ALBUM == type))) {

                if (mOnArtworkLoadListener == null) {
                    mOnArtworkLoadListener = new ListArtworkLoadListener(mContext, new Handler());
                }

                mOnArtworkLoadListener.addPendingViewHolder(holder);

                AsyncThumbnailLoader.loadAsync(holder.mArtworkUri,
                                               0,
                                               mThumbnailWidth,
                                               mThumbnailHeight,
                                               mOnArtworkLoadListener);
            }

            holder.mArtworkView.setVisibility(GONE);
            // Audio rows without a resource are disabled, and onItemClick ignores disabled rows;
            // rows of every other type stay enabled.
            view.setEnabled((RemoteDataCache.MediaServerContent.TYPE_AUDIO != type)
                            || contents.mHasResource);

            if (view instanceof ListItemWithHeaderView) {

                ListItemWithHeaderView lview = (ListItemWithHeaderView) view;

                // Placeholder rows get no action arrow.
                lview.getActionImageView()
                    .setVisibility(RemoteDataCache.MediaServerContent.TYPE_PLACEHOLDER
                                    == type ? GONE : VISIBLE);

                // With an indexer, a header is shown only on the first row of each section.
                // Without one, row 0 gets an empty header and the other rows get none.
                if (isSectionHeaderVisible && (mIndexer != null)) {

                    int section = getSectionForPosition(position);
                    int pos = getPositionForSection(section);

                    if (pos == position) {
                        lview.inflateHeader();
                        lview.setHeaderText(mIndexer.getSectionTexts()[section]);
                    } else {
                        lview.setHeaderVisible(false);
                    }

                } else {

                    if (position == 0) {
                        lview.inflateHeader();
                        lview.setHeaderText("");
                    } else {
                        lview.setHeaderVisible(false);
                    }
                }
            }
        }

        @Override
        protected int getNewViewId(Context context, int position) {

            // The view id follows the same album-container choice as the layout in newView, so the
            // two row layouts are told apart.
            int retval = mIsAlbumContainer ?
                                R.id.list_item_with_header_2line
                                : R.id.list_item_with_header;

            return retval;
        }

        @Override
        public View newView(Context context, int position, ViewGroup parent) {

            ListItemWithHeaderView view =
                (ListItemWithHeaderView) LayoutInflater.from(context).inflate(
                    mIsAlbumContainer ?
                        R.layout.list_item_with_header_2line
                            : R.layout.list_item_with_header,
                    parent,
                    false);

            ViewHolder holder = new ViewHolder();
            holder.mMainText = view.getMainTextView();
            holder.mSubText = view.getSubTextView();
            holder.mArtworkView = view.getLeftImageView();

            // Rows use the same skin key as SKIN_KEY_SHUFFLE_ACTION for their action image, so
            // they match the shuffle row.
            view.setSkinForImage(view.getActionImageView(), "btn_arrowdetail");

            view.setTag(holder);

            return view;
        }

        /**
         * Adds the two text views to the artwork holder that ListArtworkLoadListener works with.
         */
        private static class ViewHolder extends ListArtworkLoadListener.ViewHolder {
            TextResizeView mMainText;
            TextResizeView mSubText;
        }
    }
}
