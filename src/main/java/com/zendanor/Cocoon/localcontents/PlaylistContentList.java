/*
 * Lets the user browse a media server's containers and pick audio tracks for an existing playlist,
 * collecting the picks as pending object ids instead of writing them to the playlist here.
 * initialize merges the incoming bundle with any saved state, configures the navigation bar and
 * tabs, registers a service callback, adds two header rows and starts the first remote query; the
 * base class keeps the browse history between containers. The nested Adapter queries cached server
 * content asynchronously, builds a Content snapshot per row on demand and greys out rows already
 * pending. The pending list leaves the screen through Done, the server-list tab or a lost-server
 * event, and detaching unregisters the callback.
 */
package com.zendanor.Cocoon.localcontents;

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

import com.zendanor.Cocoon.LocalContents;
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

public class PlaylistContentList extends ContentListBase implements
    PlaylistEditScreenCommon
  , TabBar.OnTabClickListener
  , LocalContents.OnNavigationBarButtonClickListener
  , AsyncQueryListener
  , AdapterView.OnItemClickListener
{
  /**
   * The layout resource id doubles as the screen identifier that MyState.getScreenKind reports for
   * restoring this screen.
   */
  public static final int SCREEN_KIND = R.layout.localcontents_playlist_contentlist;

  private static final String SKIN_LEFT_ICON = "btn_add";
  private static final String SKIN_LEFT_ICON_ACTIVE = "btn_addpress";

  /**
   * Working copy of the init params merged with saved state; getCurrentState stores it and the tab
   * and server-list transitions copy it into the next screen's bundle.
   */
  private Bundle mParams = new Bundle();

  private ListView mListView;

  /**
   * Both header rows are matched by identity in onItemClick to tell them apart from content rows.
   */
  private ListItemWithHeaderView mAddAllRowView;
  private TextView mAddItemToRowView;

  /**
   * Must be positive; initialize throws InternalError otherwise.
   */
  private long mPlaylistId;
  /**
   * Items already in the playlist, default 0, counted with the pending picks against the 1000-item
   * limit.
   */
  private int mItemCount;
  private String mPlaylistTitle;
  private String mServerUdn;
  private String mServerName;
  private String mRootObjectId;
  /**
   * Object ids picked on this screen, possibly carried in from a previous screen; the adapter
   * receives an array copy of it after each change.
   */
  private ArrayList<String> mPendingObjectIds;

  private LocalContents.ActivityController mController;
  private IServiceDLNACallback2Stub mCallback;

  private Adapter mAdapter;

  public PlaylistContentList(final Context context)
  {
    super(context);
  }

  public PlaylistContentList(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
  }

  public PlaylistContentList(final Context context, final AttributeSet attrs, final int defStyle)
  {
    super(context, attrs, defStyle);
  }

  /**
   * mListView must be found here because initialize adds header views and the adapter to it.
   */
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();

    mListView = (ListView)findViewById(android.R.id.list);
    mListView.setEmptyView(findViewById(android.R.id.empty));
  }

  /**
   * Undoes initialize: stops the adapter and removes the callback registered there, so it assumes
   * initialize has already run.
   */
  @Override
  protected void onDetachedFromWindow()
  {
    if (null != mAdapter)
      mAdapter.finish();

    mCallback.cancelPendingNotification();
    mController.getServiceAdapter().unregisterCallback(mCallback);

    super.onDetachedFromWindow();
  }

  @Override
  public void initialize(final LocalContents.ActivityController controller, final Bundle params, final TransitionManager.State savedState)
  {
    final Context context = getContext();

    // Fills mParams from params and savedState; every value below is then read from mParams.
    LocalContents.ScreenCommon.processInitParams(mParams, params, savedState);

    mPlaylistId = mParams.getLong("playlist_id");
    mPlaylistTitle = mParams.getString("playlist_title");
    // A playlist id of 0 or below cannot name a playlist, so the screen refuses to start.
    if (0 >= mPlaylistId)
      throw new InternalError();

    // The stored title is replaced only when the lookup returns a non-empty one.
    if (TextUtils.isEmpty(mPlaylistTitle))
    {
      final String title = Utility.resolvePlaylistTitle(context, mPlaylistId);
      if (!TextUtils.isEmpty(title))
        mPlaylistTitle = title;
    }

    mItemCount = mParams.getInt("playlist_item_count", 0);

    // When the key is absent a fresh empty list is used, so mPendingObjectIds is never null after
    // this point.
    if (mParams.containsKey("playlist_pending_object_ids"))
      mPendingObjectIds = mParams.getStringArrayList("playlist_pending_object_ids");
    else
      mPendingObjectIds = new ArrayList<String>();

    mServerUdn = mParams.getString("server_udn");
    mServerName = mParams.getString("server_name");
    mRootObjectId = mParams.getString("object_id");

    // A server UDN is required; everything the screen queries is scoped to it.
    if (TextUtils.isEmpty(mServerUdn))
      throw new InternalError();

    // The resolved name is written back into mParams so saved state and later screens carry it
    // too.
    if (TextUtils.isEmpty(mServerName) && !mServerUdn.isEmpty())
    {
      final String serverName = Utility.resolveServerName(context, mServerUdn);
      if (!TextUtils.isEmpty(serverName))
      {
        mServerName = serverName;
        mParams.putString("server_name", mServerName);
      }
    }

    if (TextUtils.isEmpty(mRootObjectId))
      mRootObjectId = SERVER_ROOT_OBJECT_ID;

    // Restoring takes the root and browse history from saved state; otherwise history starts at
    // the root and any stored list position is dropped.
    if ((null != savedState) && (savedState instanceof PlaylistContentList.MyState))
    {
      final PlaylistContentList.MyState myState = (PlaylistContentList.MyState)savedState;
      mRootObjectId = myState.mRootObjectId;

      restoreHistoryFromState(myState);
    } else {
      initHistory(mRootObjectId);
      clearListPosition();
    }

    mController = controller;

    // Both navigation buttons start hidden; doRemoteQuery later shows Back and Done once a query
    // starts.
    mController
      .setTitle(R.string.M01_source_localcontents)
      .setOnNavigationBarButtonClickListener(this)
      .setLeftButtonVisible(false)
      .setRightButtonVisible(false)
      .updateNavigationBar()
      .setTabButtonEnabled(1, false)
      .setTabButtonEnabled(2, true)
      .setOnTabButtonClickListener(this);

    // Callbacks are delivered through the UI thread handler; the registration is undone in
    // onDetachedFromWindow.
    mCallback = new ServiceDLNACallback2Stub(mController.getUIThreadHandler());
    mController.getServiceAdapter().registerCallback(mCallback);

    final LayoutInflater inflater = LayoutInflater.from(getContext());

    // Header
    final TextView addItemText = (TextView)inflater.inflate(R.layout.medialibrary_playlist_additem_header, mListView, false);
    // Builds the prompt from two string resources with the playlist title quoted between them.
    final String addItemMsg = context.getString(R.string.M07_add_item_to_1) + " \"" + mPlaylistTitle + "\" " + context.getString(R.string.M07_add_item_to_2);
    addItemText.setText(addItemMsg);
    // Added as not selectable, while the Add All row is selectable; with both headers present
    // getHeaderViewsCount returns 2.
    mListView.addHeaderView(addItemText, null, false);
    mAddItemToRowView = addItemText;

    // Add All item
    mAddAllRowView = (ListItemWithHeaderView)inflater.inflate(R.layout.list_item_with_header, mListView, false);
    mAddAllRowView.getMainTextView().setText(R.string.M07_add_all_songs);
    mAddAllRowView.setSkinForImage(mAddAllRowView.getLeftImageView(), SKIN_LEFT_ICON);

    // Same thumbnail size and scale as audio rows get in bindView, so the Add All icon lines up
    // with them.
    final int w = getResources().getDimensionPixelSize(R.dimen.thumbnail_width_small);
    final int h = getResources().getDimensionPixelSize(R.dimen.thumbnail_height_small);
    mAddAllRowView.getLeftImageView().getLayoutParams().width = w;
    mAddAllRowView.getLeftImageView().getLayoutParams().height = h;
    mAddAllRowView.getLeftImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    mAddAllRowView.getActionImageView().setVisibility(View.GONE);

    mListView.addHeaderView(mAddAllRowView, null, true);

    mAdapter = new Adapter(context);
    mAdapter.setSectionHeaderVisible(true);
    mAdapter.setOnRefreshListener(this);

    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(this);

    // Hands the controller, server, adapter and list to the base class before the first query
    // runs.
    initialize(mController, mServerUdn, mAdapter, mListView);

    startRemoteQuery();
  }

  /**
   * Captures mParams and the current root in MyState, then adds the browse history to it.
   */
  @Override
  public TransitionManager.State getCurrentState()
  {
    final TransitionManager.State state = new PlaylistContentList.MyState(mParams, mRootObjectId);
    saveHistoryForState((PlaylistContentList.MyState) state);
    return state;
  }

  /**
   * Button 0 steps back through containers and button 1 is Done.
   */
  @Override
  public void onClick(final int buttonId)
  {
    switch (buttonId)
    {
    case 0:
      {
        // The running query is stopped first so its result does not arrive after the screen or
        // container changes.
        stopRemoteQuery();

        final String objectId = getCurrentContainerId();
        LogUtil.d("objectId=" + objectId);

        // At the root container, leave this screen; otherwise go up one container.
        if ((null == objectId) || objectId.equals(mRootObjectId))
          mController.getTransitionManager().back();
        else
          backContainer();
      }
      break;

    case 1:
      backToOnDone();
      break;

    default:
    }
  }

  @Override
  public void onTabClick(final TabBar tabbar, final int tabNumber)
  {
    switch (tabNumber)
    {
    case 0:
      stopRemoteQuery();
      mController.finishActivity();
      break;

    case 1:
      // Playlist Top
      {
        stopRemoteQuery();

        final Bundle nextScreenBundle = new Bundle();
        nextScreenBundle.putAll(mParams);

        mController.getTransitionManager().newRoot(R.layout.localcontents_playlist_top, nextScreenBundle);
      }
      break;

    case 2:
      // Servers
      backToServerList();
      break;

    default:
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Rows disabled in bindView, which are audio tracks without a resource, are ignored.
    if (!view.isEnabled())
      return;

    if (view.equals(mAddItemToRowView))
    {
      // Do nothing.
    } else if (view.equals(mAddAllRowView)) {
      if (mAdapter.hasPlayableItem())
        addAllSongs();
    } else {
      // item being clicked
      final int idx = position - mListView.getHeaderViewsCount();
      final long _id = mAdapter.getItemId(idx);

      final ContentValues values = new ContentValues();
      // Looks up object_id and is_container for this row id in the cached server content.
      Utility.fillMediaServerContentValues(
          getContext()
        , RemoteDataCache.MediaServerContent.CONTENT_URI
        , _id
        , PROJ_ON_ITEM_CLICK
        , values);

      final String objectId = values.getAsString("object_id");
      // Placeholder rows carry no browsable object, so clicks on them do nothing.
      if (RemoteDataCache.MediaServerContent.PLACEHOLDER_OBJECT_ID.equals(objectId))
        return;

      final Integer isContainer = values.getAsInteger("is_container");
      // A missing is_container value is treated as an item, not a container.
      final boolean isReallyContainer = ((null != isContainer) && (isContainer.intValue() == 1));
      if (isReallyContainer)
      {
        // selected object is container
        stopRemoteQuery();

        browseContainer(objectId);
      } else {
        // selected object is item
        if (mAdapter.isPlayableItem(idx))
          addOrRemoveSong(idx);
      }
    }
  }

  @Override
  protected int doRemoteQuery(final String serverUdn, final String objectId)
  {
    // Passes "1" as the third argument when the adapter's playlist-container flag is set,
    // otherwise an empty string, and returns the service's command id.
    int cmdId = mController.getServiceAdapter().startGetContentList(serverUdn, objectId, (mAdapter.mIsPlaylistContainer)? "1" : "");

    // Once a query starts, the left button becomes Back and the right button becomes Done.
    mController
      .setLeftButtonToBack()
      .setRightButton(R.string.M07_done)
      .updateNavigationBar();

    return cmdId;
  }

  /**
   * Copies the current params, sets server_udn to a fixed value and removes object_id so the
   * content list opens at its root, and carries the pending ids along.
   */
  private void backToServerList()
  {
    stopRemoteQuery();

    Bundle nextScreenBundle = new Bundle();
    nextScreenBundle.putAll(mParams);
    nextScreenBundle.putString("server_udn", "dandmlcs");
    nextScreenBundle.remove("object_id");
    nextScreenBundle.putStringArrayList("playlist_pending_object_ids", mPendingObjectIds);
    mController.getTransitionManager().newRoot(R.layout.localcontents_contentlist, nextScreenBundle);
  }

  /**
   * Returns to the previous screen with only the playlist id, its item count and the pending ids,
   * so the other params are not passed back.
   */
  private void backToOnDone()
  {
    final TransitionManager transitionManager = mController.getTransitionManager();

    stopRemoteQuery();

    final Bundle nextScreenBundle = new Bundle();
    nextScreenBundle.putLong("playlist_id", mPlaylistId);
    nextScreenBundle.putInt("playlist_item_count", mItemCount);
    nextScreenBundle.putStringArrayList("playlist_pending_object_ids", mPendingObjectIds);

    transitionManager.back(nextScreenBundle);
  }

  private void addAllSongs()
  {
    // The Add All icon switches to its active skin; onQueryFinished resets it to the inactive one.
    mAddAllRowView.setSkinForImage(mAddAllRowView.getLeftImageView(), SKIN_LEFT_ICON_ACTIVE);
    mAddAllRowView.setVisibility(View.VISIBLE);

    boolean everythingAdded = true;

    // The 1000 limit counts existing playlist items plus pending picks. For example, with 990
    // items, 5 pending and 20 playable rows, the first 5 of them are appended, the total reaches
    // 1000, the loop stops and the full message is shown. Rows are taken in adapter order, and an
    // id that is already pending is appended again and counts again.
    int totalCount = mItemCount + mPendingObjectIds.size();
    final int count = mAdapter.getCount();
    for (int k = 0; k < count; ++k)
    {
      final Adapter.Query.Content content = mAdapter.getItem(k);
      // Non-audio rows have mHasResource false and a null mObjectId, so only audio rows with a
      // resource are appended.
      if (!content.mHasResource || (null == content.mObjectId))
        continue;

      if (1000 <= totalCount)
      {
        everythingAdded = false;
        break;
      }

      mPendingObjectIds.add(content.mObjectId);
      ++totalCount;
    }

    // The full message appears only when at least one eligible row was left out.
    if (!everythingAdded)
      showPlaylistFullMessage();

    // Pushes the new list to the adapter so the newly pending rows redraw greyed out.
    mAdapter.setAddPendingObjectIds(mPendingObjectIds);
  }

  /**
   * Appends one pick under the same limit: with 999 items and no pending picks the id is added and
   * the total reaches 1000, so the next pick shows the full message instead; the id is appended
   * without checking whether it is already pending.
   */
  private void addOrRemoveSong(final int position)
  {
    final Adapter.Query.Content content = mAdapter.getItem(position);
    final boolean isAdded;
    final int totalCount = mItemCount + mPendingObjectIds.size();
    if (1000 <= totalCount)
    {
      isAdded = false;
    } else {
      mPendingObjectIds.add(content.mObjectId);
      isAdded = true;
    }

    if (!isAdded)
      showPlaylistFullMessage();
    else
      mAdapter.setAddPendingObjectIds(mPendingObjectIds);
  }

  /**
   * The dialog is shown through the controller instead of directly, using the playlist-full
   * message and its OK label.
   */
  private void showPlaylistFullMessage()
  {
    final CommonAlertDialog dialog = new CommonAlertDialog(
        getContext()
      , R.string.P07_message
      , R.string.P07_ok
    );

    mController.showAlertDialog(dialog);
  }

  @Override
  public void onQueryBegin(final boolean newQuery)
  {
    // The position is saved when a content change re-runs the query, and restored in
    // onQueryFinished. A new query keeps the position already in the browse history.
    if (!newQuery)
      saveListPosition();
  }

  @Override
  public void onQueryFinished()
  {
    // Restores the position saved in onQueryBegin, or the one kept in the browse history for a new
    // query.
    restoreListPosition();

    // The Add All row and its icon are hidden when the current container holds no audio rows.
    final int visibility = mAdapter.hasPlayableItem()? View.VISIBLE : View.GONE;
    mAddAllRowView.getItemView().setVisibility(visibility);
    mAddAllRowView.setSkinForImage(mAddAllRowView.getLeftImageView(), SKIN_LEFT_ICON);
    mAddAllRowView.getLeftImageView().setVisibility(visibility);
  }

  /**
   * Reacts only to the loss of the server this screen is browsing.
   */
  private class ServiceDLNACallback2Stub extends IServiceDLNACallback2Stub
  {
    public ServiceDLNACallback2Stub(final Handler handler)
    {
      super(handler);
    }

    @Override
    public void onServerLost(String udn) throws RemoteException
    {
      onServerLostDefault(udn);
    }

    @Override
    protected void onServerLostImpl(String udn)
    {
      // On a match the alert is queued and the screen moves to the server list, which carries the
      // pending ids along.
      if (mServerUdn.equals(udn))
      {
        // Server Lost!
        final CommonAlertDialog dialog = new CommonAlertDialog(
            PlaylistContentList.this.getContext()
          , R.string.P14_message
          , R.string.P14_ok
        );

        mController.showAlertDialog(dialog);

        backToServerList();
      }
    }
  }

  /**
   * Cursor adapter over the cached server content of one container, with optional section headers
   * and pending-pick marking.
   */
  protected static class Adapter extends ContentListBase.Adapter
  {
    private static final String SKIN_DISABLED_TEXT = "light_grey";
    private static final String SKIN_MAIN_TEXT = "main_text";

    static class Query
    {
      /**
       * The two placeholders take the server UDN and parent object id set in startQuery.
       */
      static final String BASE_SELECTION = "server_udn=?"
        + " AND " + "parent_id" + "=?";

      /**
       * Column order must match COLUMN_ID, COLUMN_TYPE and COLUMN_TITLE; hasPlayableItem and
       * isPlayableItem read column 1 as the type.
       */
      static final String[] PROJECTION = {
          "_id"
        , "type"
        , "title"
      };

      static final int COLUMN_ID   = 0;
      static final int COLUMN_TYPE = 1;
      static final int COLUMN_TITLE  = 2;

      /**
       * Snapshot of one row; audio rows need a second lookup by row id for their object id and
       * resource flag, which the main projection lacks.
       */
      static class Content
      {
        private static final String[] PROJECTION = {
            "object_id"
          , "has_resource"
        };

        long m_id;
        int mType;
        String mObjectId;
        String mTitle;
        boolean mHasResource;

        /**
         * Shared scratch values for every Content; clearing it before each fill keeps one row's
         * columns from carrying over into another.
         */
        private static ContentValues sTmpValues = new ContentValues();

        Content(final Cursor cursor, final Context context)
        {
          m_id = cursor.getLong(COLUMN_ID);
          mType = cursor.getInt(COLUMN_TYPE);
          mTitle = cursor.getString(COLUMN_TITLE);

          if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == mType)
          {
            sTmpValues.clear();
            Utility.fillMediaServerContentValues(context, RemoteDataCache.MediaServerContent.CONTENT_URI, m_id, PROJECTION, sTmpValues);

            mObjectId = sTmpValues.getAsString("object_id");

            final Integer hasResource = sTmpValues.getAsInteger("has_resource");
            mHasResource = ((null != hasResource) && (hasResource.intValue() == 1));
          } else {
            // mObjectId stays null for non-audio rows, which addAllSongs relies on to skip them.
            mHasResource = false;
          }
        }
      }
    }

    private boolean mIsSectionHeaderVisible;
    /**
     * Built from the cursor's "sections" extras in changeCursor and null when the cursor has none,
     * so callers of the section methods must check it first.
     */
    private StringArraySectionIndexer mIndexer;
    /**
     * Array copy of the screen's pending list, scanned by isAddPendingObjectId for each audio row
     * bound.
     */
    private String[] mPendingIds;
    private boolean mIsAlbumContainer;
    private boolean mIsPlaylistContainer;

    /**
     * Keys are only weakly held, so entries can be discarded by the garbage collector; getItem
     * then rebuilds the Content from the cursor.
     */
    private WeakHashMap<Long, Query.Content> mCachedContentMap = new WeakHashMap<Long, Query.Content>();

    private Uri mQueryUri;
    private String[] mQuerySelectionArgs;
    private String mQuerySortOrder;
    /**
     * Set by startQuery and consumed by the next changeCursor, so header visibility is decided
     * once for each newly opened container.
     */
    private boolean mPendingSectionHeaderVisibilityChange;

    public Adapter(final Context context)
    {
      super(context);
    }

    /**
     * Redraws only when a cursor is already loaded; otherwise the flag is simply read at the next
     * bind.
     */
    public void setSectionHeaderVisible(boolean visible)
    {
      mIsSectionHeaderVisible = visible;
      if (null != getCursor())
        notifyDataSetChanged();
    }

    public boolean isSectionHeaderVisible()
    {
      return mIsSectionHeaderVisible;
    }

    public String[] getSectionHeaders()
    {
      return (null != mIndexer)? mIndexer.getSectionTexts() : null;
    }

    public int getPositionForSection(final int section)
    {
      return mIndexer.getPositionForSection(section);
    }

    public int getSectionForPosition(final int position)
    {
      return mIndexer.getSectionForPosition(position);
    }

    /**
     * Returns the first position of the section that contains position.
     */
    public int getSectionHeadPosition(final int position)
    {
      return mIndexer.getPositionForSection(mIndexer.getSectionForPosition(position));
    }

    /**
     * Serves a cached Content by row id; on a miss it moves the cursor to position and reads the
     * row, so the position must be valid.
     */
    @Override
    public Query.Content getItem(final int position)
    {
      final long id = getItemId(position);

      if (mCachedContentMap.containsKey(id))
        return mCachedContentMap.get(id);

      final Cursor cursor = getCursor();
      cursor.moveToPosition(position);

      final Query.Content content = new Query.Content(cursor, mContext);
      mCachedContentMap.put(id, content);

      return content;
    }

    @Override
    public void startQuery(final String serverUdn, final String objectId)
    {
      mQuerySelectionArgs = new String[] { serverUdn, objectId };

      // Album and playlist containers sort by track number with no section headers; other
      // containers sort by sort_title and ask the provider for section-header extras.
      mIsAlbumContainer = Utility.isAlbumContainer(mContext, serverUdn, objectId);
      mIsPlaylistContainer = Utility.isPlaylistContainer(mContext, serverUdn, objectId);

      if (!mIsAlbumContainer && !mIsPlaylistContainer)
      {
        mQueryUri = RemoteDataCache.MediaServerContent.CONTENT_URI.buildUpon()
          .appendQueryParameter(RemoteDataCache.MediaServerContent.EXTRA_SECTION_HEADERS, "true")
          .build();

        mQuerySortOrder = "sort_title";
      } else {
        mQueryUri = RemoteDataCache.MediaServerContent.CONTENT_URI;
        mQuerySortOrder = "track_number";
      }

      mPendingSectionHeaderVisibilityChange = true;

      // true marks a new query, so onQueryBegin does not overwrite the saved list position.
      requery(true);
    }

    @Override
    protected void requery(boolean newQuery)
    {
      // Keeps containers plus rows whose type is 1 or 999 under the selected parent.
      queryAsync(
          mQueryUri
        , Query.PROJECTION
        , Query.BASE_SELECTION
            + " AND ("
            + "is_container=1"
            + " OR type=1"
            + " OR type=999"
            + ")"
        , mQuerySelectionArgs
        , mQuerySortOrder
        , newQuery
      );
    }

    @Override
    public void changeCursor(Cursor cursor)
    {
      // Header visibility follows the container kind decided in startQuery, applied before the new
      // cursor is bound.
      if (mPendingSectionHeaderVisibilityChange)
      {
        setSectionHeaderVisible(!mIsAlbumContainer && !mIsPlaylistContainer);
        mPendingSectionHeaderVisibilityChange = false;
      }

      // Ties the cursor to the content URI so changes to cached server content can notify it.
      setNotificationUri(cursor, RemoteDataCache.MediaServerContent.CONTENT_URI);

      super.changeCursor(cursor);

      // Cleared first so an indexer from the previous cursor never survives a cursor without
      // section extras.
      mIndexer = null;

      if (null != cursor)
      {
        final Bundle bundle = cursor.getExtras();
        if (null != bundle)
        {
          if (bundle.containsKey("sections"))
            mIndexer = new StringArraySectionIndexer(bundle.getStringArray("sections"), bundle.getIntArray("counts"));
        }
      }
    }

    /**
     * Empty array whose only use is to give toArray its element type.
     */
    private static final String[] TMP = {};
    public void setAddPendingObjectIds(final ArrayList<String> pendingIds)
    {
      mPendingIds = pendingIds.toArray(TMP);
      notifyDataSetChanged();
    }

    /**
     * Linear scan of the pending ids; false when no list has been set yet.
     */
    public boolean isAddPendingObjectId(final String objectId)
    {
      if (null != mPendingIds)
      {
        for (String pendingId : mPendingIds)
        {
          if ((null != pendingId) && pendingId.equals(objectId))
            return true;
        }
      }

      return false;
    }

    public boolean hasPlayableItem()
    {
      final Cursor cursor = getCursor();
      if (null != cursor)
      {
        // Scans every row from before the first, reading column 1 as the type; this leaves the
        // cursor moved.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext())
        {
          final int type = cursor.getInt(1);
          if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == type)
            return true;
        }
      }

      return false;
    }

    public boolean isPlayableItem(final int position)
    {
      final Cursor cursor = getCursor();
      // False for a missing cursor or a position the cursor cannot move to.
      if ((null != cursor) && cursor.moveToPosition(position))
      {
        final int type = cursor.getInt(1);
        return (RemoteDataCache.MediaServerContent.TYPE_AUDIO == type);
      }

      return false;
    }

    @Override
    public void bindView(View v, Context context, int cursorPos)
    {
      final boolean isSectionHeaderVisible = isSectionHeaderVisible();
      final Query.Content content = getItem(cursorPos);

      // audio tracks without a resource cannot be selected
      final boolean enabled = (RemoteDataCache.MediaServerContent.TYPE_AUDIO != content.mType)
          || content.mHasResource;
      v.setEnabled(enabled);

      if (v instanceof ListItemWithHeaderView)
      {
        final ListItemWithHeaderView itemView = (ListItemWithHeaderView)v;
        itemView.getMainTextView().setText(content.mTitle);

        switch (content.mType)
        {
        case RemoteDataCache.MediaServerContent.TYPE_AUDIO:
          // Pending audio rows get the active icon and grey text; other audio rows get the normal
          // icon and text colour.
          final boolean isAddPending = isAddPendingObjectId(content.mObjectId);

          itemView.setSkinForImage(
            itemView.getLeftImageView()
          , isAddPending? SKIN_LEFT_ICON_ACTIVE : SKIN_LEFT_ICON
          );

          final int w = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_width_small);
          final int h = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_height_small);
          itemView.getLeftImageView().getLayoutParams().width = w;
          itemView.getLeftImageView().getLayoutParams().height = h;
          itemView.getLeftImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);

          itemView.getLeftImageView().setVisibility(View.VISIBLE);
          itemView.getActionImageView().setVisibility(View.GONE);

          itemView.getMainTextView().setTextColorSkin(isAddPending? SKIN_DISABLED_TEXT : SKIN_MAIN_TEXT);
          break;

        case RemoteDataCache.MediaServerContent.TYPE_PLACEHOLDER:
          itemView.getLeftImageView().setVisibility(View.GONE);
          itemView.getActionImageView().setVisibility(View.GONE);
          break;

        default:
          itemView.getLeftImageView().setVisibility(View.GONE);
          itemView.getActionImageView().setVisibility(View.VISIBLE);

          itemView.getMainTextView().setTextColorSkin(SKIN_MAIN_TEXT);
          break;
        }

        // With sections, a header is drawn on the row that starts its section and hidden on the
        // rest, since recycled views may still show one.
        if (isSectionHeaderVisible && (null != mIndexer))
        {
          final int section = getSectionForPosition(cursorPos);
          if (getPositionForSection(section) == cursorPos)
          {
            itemView.inflateHeader();
            itemView.setHeaderText(mIndexer.getSectionTexts()[section]);

            // adjust for thumbnail margin
            ((RelativeLayout.LayoutParams) itemView.getLeftImageView().getLayoutParams()).topMargin
               = itemView.getResources().getDimensionPixelSize(R.dimen.playlist_thumbnail_top_margin);
          } else {
            // Be sure to hide the header IN GENERAL!
            itemView.setHeaderVisible(false);
          }
        } else {
          // We do not need to display section header.
          if (0 == cursorPos)
          {
            itemView.inflateHeader();
            itemView.setHeaderText("");

            // adjust for thumbnail margin
            ((RelativeLayout.LayoutParams) itemView.getLeftImageView().getLayoutParams()).topMargin
                = itemView.getResources().getDimensionPixelSize(R.dimen.playlist_thumbnail_top_margin);
          } else {
            // Be sure to hide the header IN GENERAL!
            itemView.setHeaderVisible(false);
          }
        }
      } else {
        // Fallback for views other than ListItemWithHeaderView, reading the holder set in newView.
        final ViewHolder viewHolder = (ViewHolder)v.getTag();
        viewHolder.mMainText.setText(content.mTitle);
      }
    }

    @Override
    public View newView(Context context, int cursorPos, ViewGroup parent)
    {
      final LayoutInflater inflater = LayoutInflater.from(context);
      // Every row is a ListItemWithHeaderView, with its main text view cached in a ViewHolder tag.
      final ListItemWithHeaderView v = (ListItemWithHeaderView)inflater.inflate(R.layout.list_item_with_header, parent, false);

      final ViewHolder holder = new ViewHolder();
      holder.mMainText = v.getMainTextView();
      v.setTag(holder);

      return v;
    }

    @Override
    protected int getNewViewId(final Context context, int cursorPos)
    {
      return R.id.list_item_with_header;
    }

    private static class ViewHolder
    {
      TextResizeView mMainText;
    }
  }

  /**
   * Columns onItemClick needs to decide between browsing a container and picking an item.
   */
  private static final String[] PROJ_ON_ITEM_CLICK;
  static
  {
    PROJ_ON_ITEM_CLICK = new String[] {
        "object_id"
      , "is_container"
    };
  }

  /**
   * Base list state plus the root object id, so a restored screen keeps the user from browsing
   * above the original container.
   */
  private static class MyState extends ContentListBase.ContentListState
  {
    protected String mRootObjectId;

    public MyState(final Bundle params, final String rootObjectId)
    {
      super(params);

      mRootObjectId = rootObjectId;
    }

    @Override
    public int getScreenKind()
    {
      return SCREEN_KIND;
    }
  }
}
