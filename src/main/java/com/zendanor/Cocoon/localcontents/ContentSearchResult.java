/*
 * Shows the search results for one text inside one container of one media server, as a list screen
 * built on ContentListBase. initialize reads the server UDN, server name, container object id and
 * search text from mParams. It registers a DLNA callback and the playback events, adds a "shuffle"
 * header row, sets up the Adapter and then starts the remote query. The Adapter reads the
 * search-result table of the RemoteDataCache provider asynchronously, and its sort order and
 * sectioning depend on whether the root container looks like an album. A click on a container
 * opens that container as a content list. A click on an item, or on the shuffle row, runs
 * startPlayback, which sends stop, rebuilds the playback list and sends play.
 * ServiceDLNACallback2Stub then watches play_state and command_result while mPendingPlaybackStart
 * is set. onDetachedFromWindow undoes those registrations, and it uses mCallback and mController
 * unchecked, so initialize must run before the view is detached.
 */
package com.zendanor.Cocoon.localcontents;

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

import com.zendanor.Cocoon.LocalContents;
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
implements
        LocalContents.Screen,
        ContentScreenCommon,
        TabBar.OnTabClickListener,
        LocalContents.OnNavigationBarButtonClickListener,
        AsyncQueryListener,
        AdapterView.OnItemClickListener
{

    /** The params. */
    public static final String PARAM_SEARCH_TEXT = "search_text";

    /** The screen kind. */
    public static final int SCREEN_KIND = R.layout.localcontents_contentsearchresult;

    /**
     * Skin key applied to the action image of the shuffle header row.
     */
    private static final String SKIN_KEY_SHUFFLE_ACTION = "btn_arrowdetail";
    /**
     * Columns read when a row is clicked: is_container decides between opening and playing, and
     * object_id is the target in both cases.
     */
    private static final String[] PROJ_ON_ITEM_CLICK = {"object_id", "is_container"};
    /**
     * Status keys registered in initialize and unregistered on detach; onPlaybackStatusChangeImpl
     * reads the same two keys from each status bundle.
     */
    private static final String[] PLAYBACK_EVENTS = {"play_state", "command_result"};

    private ListView mListView;
    private ListItemWithHeaderView mShuffleRowView;
    /**
     * Parameters of this screen: they are saved by getCurrentState and copied into the params of a
     * container opened from here.
     */
    private Bundle mParams = new Bundle();
    private String mServerUdn;
    private String mServerName;
    private String mObjectId;
    private String mSearchText;

    private LocalContents.ActivityController mController;
    private Adapter mAdapter;
    private IServiceDLNACallback2Stub mCallback;
    private DMDeviceCommandBuilder mCmdBuilder = new DMDeviceCommandBuilder();
    /**
     * Written on the AsyncTask worker thread in startPlayback and read by the callback, hence
     * volatile; true only between the play command and its first success or failure status.
     */
    private volatile boolean mPendingPlaybackStart = false;

    /**
     * Constructor.
     *
     * @param context
     *            Context
     */
    public ContentSearchResult(Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context
     *            Context
     * @param attrs
     *            AttributeSet
     */
    public ContentSearchResult(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context
     *            Context
     * @param attrs
     *            AttributeSet
     * @param defStyle
     *            int
     */
    public ContentSearchResult(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initialize adds the header and adapter to this list, so inflation must have finished
        // before initialize is called.
        mListView = (ListView) findViewById(android.R.id.list);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the adapter's work and drops its artwork listener before the service registrations
        // are undone.
        if (mAdapter != null) {
            mAdapter.finish();
        }
        // Pending callback notifications are cancelled before the callback is unregistered, so
        // nothing queued reaches this detached screen.
        mCallback.cancelPendingNotification();
        ServiceAdapter serviceAdapter = mController.getServiceAdapter();
        serviceAdapter.unregisterDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);
        serviceAdapter.unregisterCallback(mCallback);
        super.onDetachedFromWindow();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(LocalContents.ActivityController controller, Bundle initParams,
            TransitionManager.State prevState) {
        Context context = getContext();
        LocalContents.ScreenCommon.processInitParams(mParams, initParams, prevState);
        mServerUdn = mParams.getString("server_udn");
        mServerName = mParams.getString("server_name");
        mObjectId = mParams.getString("object_id");
        mSearchText = mParams.getString(PARAM_SEARCH_TEXT);

        // Server UDN, object id and search text are required, and a missing one throws
        // InternalError. The server name is optional: it is looked up from the UDN and written
        // back into mParams, so the saved state and child screens carry it too.
        if (TextUtils.isEmpty(mServerUdn)) {
            throw new InternalError();
        }
        if (TextUtils.isEmpty(mServerName)) {
            String serverName = Utility.resolveServerName(context, mServerUdn);
            if (!TextUtils.isEmpty(serverName)) {
                mServerName = serverName;
                mParams.putString("server_name", serverName);
            }
        }
        if (TextUtils.isEmpty(mObjectId)) {
            throw new InternalError();
        }
        if (TextUtils.isEmpty(mSearchText)) {
            throw new InternalError();
        }

        // A new screen starts with fresh history and no saved list position; onQueryBegin keeps it
        // that way for the first query.
        initHistory(mObjectId);
        clearListPosition();
        mController = controller;
        ServiceAdapter serviceAdapter = mController.getServiceAdapter();
        // The callback is created with the controller's UI-thread handler and registered before
        // the playback events it should receive.
        mCallback = new ServiceDLNACallback2Stub(mController.getUIThreadHandler());
        serviceAdapter.registerCallback(mCallback);
        serviceAdapter.registerDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);
        // Clears any leftover wait, so status events that arrive before a new startPlayback are
        // ignored.
        mPendingPlaybackStart = false;

        // Setup "SHUFFLE" row.
        mShuffleRowView = (ListItemWithHeaderView) LayoutInflater.from(context).inflate(
                R.layout.list_item_with_header, mListView, false);
        mShuffleRowView.getMainTextView().setText(R.string.M01_shuffle);
        mShuffleRowView.setSkinForImage(
                mShuffleRowView.getActionImageView(), SKIN_KEY_SHUFFLE_ACTION);
        // The holder exposes the left image so updateShuffleViewArtwork can fill mArtworkView and
        // mArtworkUri.
        SingleArtworkLoadListener.ViewHolder shuffleViewHolder = new SingleArtworkLoadListener.ViewHolder();
        shuffleViewHolder.mArtworkView = mShuffleRowView.getLeftImageView();
        mShuffleRowView.setTag(shuffleViewHolder);
        mListView.addHeaderView(mShuffleRowView, null, true);
        mShuffleRowView.getItemView().setVisibility(GONE);

        mAdapter = new Adapter(context, mSearchText);
        mAdapter.setSectionHeaderVisible(true);
        mAdapter.setOnRefreshListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Hands the server UDN, adapter and list to the ContentListBase setup.
        initialize(mController, mServerUdn, mAdapter, mListView);

        // Must run before startRemoteQuery: the artwork URI it stores in the holder selects album
        // mode, and setRootIsAlbumContainer sets the URI and sort order that requery reads.
        String thumbnailUri = updateShuffleViewArtwork(mServerUdn, mObjectId, shuffleViewHolder);
        // Assume that the root container is an album when the thumbnail uri is specified.
        mAdapter.setRootIsAlbumContainer(!TextUtils.isEmpty(shuffleViewHolder.mArtworkUri));

        // The string returned by updateShuffleViewArtwork becomes the title when non-empty,
        // otherwise the server name. Both bar buttons stay hidden here, and doRemoteQuery later
        // turns them into back and now-playing. No tab is active and tabs 0 to 2 are enabled.
        mController.setTitle(TextUtils.isEmpty(thumbnailUri) ? mServerName : thumbnailUri)
                .setOnNavigationBarButtonClickListener(this)
                .setLeftButtonVisible(false)
                .setRightButtonVisible(false)
                .updateNavigationBar()
                .setActiveTab(TabBar.TAB_BUTTON_INVALID)
                .setTabButtonEnabled(0, true)
                .setTabButtonEnabled(1, true)
                .setTabButtonEnabled(2, true)
                .setOnTabButtonClickListener(this);
        // Last step, after the adapter, listeners and album mode are all in place.
        startRemoteQuery();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TransitionManager.State getCurrentState() {
        // Captures the current mParams, including any resolved server name, together with
        // SCREEN_KIND.
        return new TransitionManager.StateBase(mParams) {

            @Override
            public int getScreenKind() {
                return SCREEN_KIND;
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(int index) {
        // Only bar button 0 acts: it stops the running search and goes back one screen; other
        // indexes are ignored.
        switch (index) {
        case 0:
            stopRemoteQuery();
            mController.getTransitionManager().back();
            break;

        default:
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTabClick(TabBar sender, int index) {
        // Each handled tab stops the search first. Tab 0 finishes the activity, tab 1 makes the
        // playlist top a new root, and tab 2 marks itself active and goes back to the content list
        // screen.
        switch (index) {
        case 0:
            stopRemoteQuery();
            mController.finishActivity();
            break;

        case 1:
            stopRemoteQuery();
            mController.setTabButtonEnabled(2, true);
            mController.getTransitionManager().newRoot(R.layout.localcontents_playlist_top, null);
            break;

        case 2:
            stopRemoteQuery();
            sender.setActiveTab(index);
            mController.getTransitionManager().backTo(R.layout.localcontents_contentlist);
            break;

        default:
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // bindView disables audio rows without a resource, so clicks on them do nothing.
        if (!view.isEnabled()) {
            return;
        }
        // The shuffle row is the only header added, so it is always position 0. It starts shuffle
        // playback only if the cursor holds at least one audio row.
        if (position == 0) {
            // The position 0 represents the shuffle row.
            if(mAdapter.hasPlayableItem()) {
                stopRemoteQuery();
                startPlayback(null); // Start for shuffle
            }
        } else {
            // List positions count the header and adapter positions do not: with one header, list
            // position 3 is adapter item 2.
            long itemId = mAdapter.getItemId(position - mListView.getHeaderViewsCount());
            ContentValues values = new ContentValues();
            // If the row cannot be read back from the provider, the click is dropped without
            // feedback.
            try {
                Utility.fillMediaServerContentValues(getContext(),
                        RemoteDataCache.MediaServerSearchResult.CONTENT_URI, itemId, PROJ_ON_ITEM_CLICK, values);
            } catch (InternalError e) {
                return;
            }
            Integer isContainer = values.getAsInteger("is_container");
            // A container opens as a content list that keeps the server params and drops the
            // search text, so the new screen lists the container rather than searching it. Any
            // other row plays that object.
            if (isContainer != null && isContainer == 1) {
                stopRemoteQuery();
                Bundle params = new Bundle();
                params.putAll(mParams);
                params.remove(PARAM_SEARCH_TEXT);
                params.putString("object_id",
                        values.getAsString("object_id"));
                mController.getTransitionManager().open(
                        R.layout.localcontents_contentlist, params);
            } else {
                stopRemoteQuery();
                startPlayback(values.getAsString("object_id"));
            }
        }
    }

    /**
     * A null objectId means shuffle over all results. The UI is locked and progress shown on the
     * UI thread, and the commands run on a worker thread. The callback releases the lock only when
     * a command fails; on success it starts the playback activity.
     */
    private void startPlayback(final String objectId) {
        final Context context = getContext();
        final ServiceAdapter serviceAdapter = mController.getServiceAdapter();
        mController.setUILockState(true);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Stops current playback before the playback list is replaced.
                serviceAdapter.executeDLNAPlaybackCommand(mCmdBuilder.reset().stop()
                        .withEndPlaybackControl().build());
                Utility.clearPlaybackList(context);
                // Queues only the type=1 rows of the current search, reusing the adapter's
                // selection args and sort order, so the queue follows the list's order. The list's
                // own selection also admits containers and type 999. The selection args exist only
                // after Adapter.startQuery has run.
                Utility.addPlaybackContents(context, RemoteDataCache.MediaServerSearchResult.CONTENT_URI,
                        Adapter.Query.BASE_SELECTION + " AND type=1", mAdapter.mSelectionArgs,
                        mAdapter.mSortOrder);
                // TextUtils.isEmpty treats null as empty, so both null and "" select shuffle.
                // mCmdBuilder is shared and reset before each command.
                if (TextUtils.isEmpty(objectId)) {
                    // Shuffle playback.
                    mCmdBuilder.reset().play().withShuffled(true);
                } else {
                    // Specific content playback.
                    mCmdBuilder.reset().play().withContent(objectId).withShuffled(false);
                }
                // Set after the stop command has been sent and before the play command, so status
                // events for the play command are not missed.
                mPendingPlaybackStart = true;
                serviceAdapter.executeDLNAPlaybackCommand(mCmdBuilder.build());
                return null;
            }
        }.execute();
        mController.showProgress(R.string.S01_loading);
    }

    @Override
    protected int doRemoteQuery(String udn, String objectId) {
        // Asks the service to search the given container for mSearchText and returns the service's
        // request id. The bar buttons become back and now-playing each time a search starts.
        int requestId = this.mController.getServiceAdapter().startSearchContentList(
                udn, objectId, this.mSearchText);
        this.mController.setLeftButtonToBack()
                .setRightButtonToNowPlaying()
                .updateNavigationBar();
        return requestId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onQueryBegin(boolean newQuery) {
        // Only a re-run after a content change saves the scroll position. A new query keeps the
        // position cleared in initialize.
        if (!newQuery) {
            saveListPosition();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onQueryFinished() {
        // Restores the saved scroll first, then shows the shuffle row only when the new cursor has
        // an audio row.
        restoreListPosition();
        mShuffleRowView.getItemView().setVisibility(
                mAdapter.hasPlayableItem() ? VISIBLE : GONE);
    }

    /**
     * Cursor adapter over the search-result table. startQuery fixes the three selection args, and
     * setRootIsAlbumContainer fixes the URI and sort order. Each new cursor rebuilds the section
     * indexer from its extras, and row details are loaded per id into Query.Content objects.
     */
    protected static class Adapter extends ContentListBase.Adapter {

        private String mUdn;
        private String mObjectId;
        private String[] mSelectionArgs;
        private String mSortOrder;
        private String mSearchText;
        private Uri mUri;
        private boolean mIsSectionHeaderVisible;
        private StringArraySectionIndexer mIndexer;
        /**
         * Weak keys: an entry can vanish once its boxed Long key is no longer reachable, and
         * getItem then rebuilds the Content from the provider.
         */
        private WeakHashMap<Long, Query.Content> mCachedContentMap = new WeakHashMap<Long, Query.Content>();
        private ListArtworkLoadListener mOnArtworkLoadListener;
        private boolean mIsAlbumContainer;

        public Adapter(Context context, String searchText) {
            super(context);
            mSearchText = searchText;
        }

        /**
         * Sets whether to display section headers.
         *
         * @param visible
         *            true to display
         */
        public void setSectionHeaderVisible(boolean visible) {
            // A redraw is needed only when a cursor is already showing rows.
            mIsSectionHeaderVisible = visible;
            if (getCursor() != null) {
                notifyDataSetChanged();
            }
        }

        /**
         * Gets whether to display section headers.
         *
         * @return true if visible
         */
        public boolean isSectionHeaderVisible() {
            return mIsSectionHeaderVisible;
        }

        public String[] getSectionHeaders() {
            // Null when the last cursor carried no "sections" extra or no cursor is set.
            return mIndexer != null ? mIndexer.getSectionTexts() : null;
        }

        /**
         * This method and the two after it use mIndexer unchecked, so callers must first make sure
         * an indexer exists, as bindView does.
         */
        public int getPositionForSection(int section) {
            return mIndexer.getPositionForSection(section);
        }

        public int getSectionForPosition(int position) {
            return mIndexer.getSectionForPosition(position);
        }

        public int getSectionHeadPosition(int position) {
            // Maps a position to its section and back to that section's first position.
            return mIndexer.getPositionForSection(mIndexer.getSectionForPosition(position));
        }

        /**
         * Gets an item for the specified position.
         *
         * @param position
         *            the position of the item
         * @return the item
         */
        @Override
        public Query.Content getItem(int position) {
            // Row details come from a separate provider lookup by row id, and the result is cached
            // under that id for later binds.
            long id = getItemId(position);
            if (mCachedContentMap.containsKey(id)) {
                return mCachedContentMap.get(id);
            } else {
                getCursor().moveToPosition(position);
                Query.Content item = new Query.Content(mContext, id);
                mCachedContentMap.put(id, item);
                return item;
            }
        }

        /**
         * Sets whether the root container is an album container.<br>
         * This method should be called before the first query starts in order to display the
         * adjusted item layout and the data order.
         *
         * @param isAlbum
         *            true to set the root container as an album container
         */
        public void setRootIsAlbumContainer(boolean isAlbum) {
            // Album mode reads the plain URI sorted by track_number. Otherwise the URI carries the
            // section-headers parameter and the rows sort by type, then sort_title. mUri stays
            // null until this runs, so it must come before startQuery.
            mIsAlbumContainer = isAlbum;
            if (isAlbum) {
                // Data should be sorted by track number
                mUri = RemoteDataCache.MediaServerSearchResult.CONTENT_URI;
                mSortOrder = "track_number";
            } else {
                // Data should be sectioned
                mUri = RemoteDataCache.MediaServerSearchResult.CONTENT_URI.buildUpon().appendQueryParameter(
                        RemoteDataCache.MediaServerSearchResult.EXTRA_SECTION_HEADERS, "true")
                        .build();
                mSortOrder = "type,sort_title";
            }
        }

        @Override
        public void startQuery(String udn, String objectId) {
            mUdn = udn;
            mObjectId = objectId;
            // The order matches the placeholders of BASE_SELECTION: server_udn, parent_id,
            // search_text. startPlayback reuses this same array for the playback list.
            mSelectionArgs = new String[] { mUdn, mObjectId, mSearchText };
            requery(true);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void requery(boolean newQuery) {
            // The list shows containers plus rows of type 1 or 999; hasPlayableItem and
            // startPlayback look only at the TYPE_AUDIO and type=1 rows among them.
            String selection = Query.BASE_SELECTION
                    + " AND (is_container=1 OR type=1 OR type=999)";
            queryAsync(mUri, Query.PROJECTION, selection, mSelectionArgs, mSortOrder, newQuery);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void changeCursor(Cursor cursor) {
            // The base content URI is registered, not mUri with its section parameter.
            setNotificationUri(cursor, RemoteDataCache.MediaServerSearchResult.CONTENT_URI);
            super.changeCursor(cursor);

            // The indexer is cleared on every cursor change and rebuilt only from a "sections"
            // extra, with section sizes taken from "counts". Album-mode cursors, read without the
            // section parameter, may carry none.
            mIndexer = null;
            if (cursor != null) {
                Bundle extras = cursor.getExtras();
                if (extras != null) {
                    if (extras.containsKey("sections")) {
                        mIndexer = new StringArraySectionIndexer(
                                extras.getStringArray("sections"),
                                extras.getIntArray("counts"));
                    }
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void finish() {
            // Drops the artwork listener; the next bind that needs artwork creates a new one.
            super.finish();
            if (mOnArtworkLoadListener != null) {
                mOnArtworkLoadListener.reset();
                mOnArtworkLoadListener = null;
            }
        }

        /**
         * Indicates whether the list contains at least one item which is playable.
         *
         * @return true if the list has at least one playable item.
         */
        public boolean hasPlayableItem() {
            Cursor cursor = getCursor();
            if (cursor != null) {
                // Rewinds to before the first row so moveToNext visits each row. This moves the
                // adapter's shared cursor and stops at the first audio row.
                for (cursor.moveToPosition(-1); cursor.moveToNext();) {
                    if (cursor.getInt(Query.COLUMN_TYPE)
                            == RemoteDataCache.MediaServerContent.TYPE_AUDIO) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void bindView(View view, Context context, int position) {
            boolean sectionHeaderVisible = isSectionHeaderVisible();
            ViewHolder holder = (ViewHolder) view.getTag();
            Query.Content content = getItem(position);
            // The holder keeps the URI of the row it is now bound to.
            holder.mArtworkUri = content.mArtworkUri;
            int cdsClass = content.mType;

            // Set main text.
            holder.mMainText.setText(content.mTitle);

            // Set sub text.
            String subText = "";
            // Audio sub text is "artist - album", or whichever of the two is present. For example,
            // artist "A" with no album gives "A", and no artist with album "B" gives "B". Other
            // types get an empty sub text.
            if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == cdsClass) {
                if (!TextUtils.isEmpty(content.mArtist)) {
                    if (!TextUtils.isEmpty(content.mAlbum)) {
                        subText = content.mArtist + " - " + content.mAlbum;
                    } else {
                        subText = content.mArtist;
                    }
                } else if (!TextUtils.isEmpty(content.mAlbum)) {
                    subText = content.mAlbum;
                }
            } else {
                subText = "";
            }
            holder.mSubText.setText(subText);
            // Only the two-line album layout hides an empty sub text; the other layout leaves its
            // visibility alone.
            if (mIsAlbumContainer) {
                holder.mSubText.setVisibility(TextUtils.isEmpty(subText) ? GONE : VISIBLE);
            }

            // Load artwork.
            if (!TextUtils.isEmpty(holder.mArtworkUri)) {
                if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == cdsClass
                        || RemoteDataCache.MediaServerContent.TYPE_CONTAINER_ALBUM == cdsClass) {
                    if (mOnArtworkLoadListener == null) {
                        mOnArtworkLoadListener = new ListArtworkLoadListener(mContext,
                                new Handler());
                    }
                    mOnArtworkLoadListener.addPendingViewHolder(holder);
                    AsyncThumbnailLoader.loadAsync(holder.mArtworkUri, 0, mThumbnailWidth,
                            mThumbnailHeight, mOnArtworkLoadListener);
                }
            }
            // The artwork view is hidden on every bind, whether or not a load was started.
            holder.mArtworkView.setVisibility(GONE);

            // Set item enabled.
            view.setEnabled((RemoteDataCache.MediaServerContent.TYPE_AUDIO == cdsClass
                    && !content.mHasResource) ? false : true);

            // Set action icon visible.
            if (view instanceof ListItemWithHeaderView) {
                ListItemWithHeaderView itemView = (ListItemWithHeaderView) view;
                // Only placeholder rows hide the action icon.
                boolean showActionIcon =
                        (RemoteDataCache.MediaServerContent.TYPE_PLACEHOLDER == cdsClass)
                        ? false
                        : true;
                itemView.getActionImageView().setVisibility(showActionIcon
                        ? VISIBLE
                        : GONE);

                // Set section header.
                if (sectionHeaderVisible && (mIndexer != null)) {
                    int section = getSectionForPosition(position);
                    if (getPositionForSection(section) == position) {
                        itemView.inflateHeader();
                        itemView.setHeaderText(
                                mIndexer.getSectionTexts()[section]);
                    } else {
                        itemView.setHeaderVisible(false);
                    }
                } else if (position == 0) {
                    itemView.inflateHeader();
                    itemView.setHeaderText("");
                } else {
                    itemView.setHeaderVisible(false);
                }
            }
        }

        @Override
        protected int getNewViewId(Context context, int position) {
            // Kept consistent with the layout picked in newView: the two-line variant in album
            // mode.
            return mIsAlbumContainer
                    ? R.id.list_item_with_header_2line
                    : R.id.list_item_with_header;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View newView(Context context, int position, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ListItemWithHeaderView view = (ListItemWithHeaderView)
                    inflater.inflate(mIsAlbumContainer ? R.layout.list_item_with_header_2line
                                                       : R.layout.list_item_with_header,
                                     parent,
                                     false);
            ViewHolder holder = new ViewHolder();
            holder.mMainText = view.getMainTextView();
            holder.mSubText = view.getSubTextView();
            holder.mArtworkView = view.getLeftImageView();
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

        /**
         * Encapsulates query parameters. Define columns only needed for list-view display
         */
        static class Query {
            /**
             * The list cursor needs only the id and type; COLUMN_ID and COLUMN_TYPE index into
             * this array. Everything else is fetched per row by Content.
             */
            static final String[] PROJECTION = {
                "_id",
                "type" };
            static final int COLUMN_ID = 0;
            static final int COLUMN_TYPE = 1;
            /**
             * Three placeholders, filled by Adapter.startQuery in this order.
             */
            static final String BASE_SELECTION =
                    "server_udn=? AND parent_id=? AND search_text=?";

            /* package */ static class Content {

                /**
                 * Per-row columns read by the Content constructor, separate from the list cursor's
                 * projection.
                 */
                private static final String[] PROJECTION = {
                    "type",
                    "title",
                    "artist",
                    "album",
                    "artwork_uri",
                    "has_resource" };
                /**
                 * One scratch ContentValues shared by every Content construction; each field is
                 * read from it right after the fill.
                 */
                private static ContentValues sTmpValues = new ContentValues();
                int mType;
                String mTitle;
                String mArtist;
                String mAlbum;
                String mArtworkUri;
                boolean mHasResource;

                /* package */ Content(Context context, long id) {
                    Utility.fillMediaServerContentValues(context,
                            RemoteDataCache.MediaServerSearchResult.CONTENT_URI, id, PROJECTION, sTmpValues);
                    // A missing type leaves mType at 0, and a missing or non-1 has_resource leaves
                    // mHasResource false, which disables an audio row.
                    Integer type = sTmpValues.getAsInteger("type");
                    if (type != null) {
                        mType = type;
                    }
                    mTitle = sTmpValues.getAsString("title");
                    mArtist = sTmpValues.getAsString("artist");
                    mAlbum = sTmpValues.getAsString("album");
                    mArtworkUri = sTmpValues.getAsString("artwork_uri");
                    Integer hasResource = sTmpValues.getAsInteger("has_resource");
                    if (hasResource != null) {
                        mHasResource = (hasResource.intValue() == 1);
                    }
                }
            }
        }
    }

    /**
     * Each public callback method passes its event to the base class's Default handler; the
     * matching Impl method below holds this screen's reaction.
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
            // Only the loss of this screen's own server matters: an alert is shown and the running
            // search is stopped.
            if (mServerUdn.equals(udn)) {
                CommonAlertDialog dialog = new CommonAlertDialog(getContext(),
                        R.string.P14_message, R.string.P14_ok);
                mController.showAlertDialog(dialog);
                stopRemoteQuery();
            }
        }

        @Override
        public void onPlaybackStatusChange(Bundle playbackStatus) throws RemoteException {
            onPlaybackStatusChangeDefault(playbackStatus);
        }

        @Override
        protected void onPlaybackStatusChangeImpl(Bundle playbackStatus) {
            // Only events that arrive while a playback start is pending are acted on. A play_state
            // of STATE_PLAYING ends the wait by opening the playback screen, and clearing the flag
            // makes later status events here no-ops.
            if (mPendingPlaybackStart && playbackStatus.containsKey("play_state")) {
                // Reached only while a playback start is pending.
                int playState = playbackStatus.getInt("play_state");
                if (playState == DMDevicePlaybackStatus.STATE_PLAYING) {
                    mController.startPlaybackActivity();
                    mPendingPlaybackStart = false;
                    mController.hideProgress();
                }
            }
            // Any command_result other than RESULT_OK during the wait counts as a failed start. The
            // UI lock set in startPlayback is released and the failure dialog is shown.
            if (mPendingPlaybackStart && playbackStatus.containsKey("command_result")) {
                int commandResult = playbackStatus.getInt("command_result");
                if (commandResult != DMDevicePlaybackStatus.RESULT_OK) {
                    mController.setUILockState(false);
                    mPendingPlaybackStart = false;
                    mController.hideProgress();
                    CommonAlertDialog dialog = new CommonAlertDialog(getContext(),
                            R.string.P16_message, R.string.P16_ok);
                    mController.showAlertDialog(dialog);
                }
            }
        }
    }
}
