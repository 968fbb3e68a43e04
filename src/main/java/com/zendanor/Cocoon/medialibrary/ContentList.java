/*
 * Browses the containers of one DLNA media server as a list screen, with an optional search row, a
 * shuffle row, an alphabetic index selector and slide animations between folder levels. initialize
 * reads the server and root object from the parameter bundle, registers a playback callback, adds
 * the two header rows and starts the first remote query, and onDetachedFromWindow undoes those
 * registrations. Each browse sends a remote content request and then runs an asynchronous query of
 * the local content cache through the inner Adapter. The onQueryBegin and onQueryFinished
 * callbacks save and restore the list position and update the index selector. Tapping an audio row
 * or the shuffle row fills the playback list on a worker thread and sends a play command. The
 * screen then waits for status callbacks or timeouts before it opens the playback screen.
 */
package com.zendanor.Cocoon.medialibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.Cocoon.MediaLibrary;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.ServiceAdapter;
import com.zendanor.Cocoon.util.AppSettings;
import com.zendanor.Cocoon.util.AsyncThumbnailLoader;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.util.command.InputSource;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.FixedIndexSelector;
import com.zendanor.Cocoon.widget.IndexSelector;
import com.zendanor.Cocoon.widget.ListItemWithHeaderView;
import com.zendanor.Cocoon.widget.StringArraySectionIndexer;
import com.zendanor.Cocoon.widget.TabBar;
import com.zendanor.Cocoon.widget.TextResizeView;
import com.zendanor.CocoonLib.IServiceDLNACallback2Stub;
import com.zendanor.CocoonLib.dmdevice.DMDeviceCommandBuilder;
import com.zendanor.CocoonLib.dmdevice.DMDevicePlaybackStatus;
import com.zendanor.CocoonLib.provider.RemoteDataCache;

import java.util.WeakHashMap;

public class ContentList extends ContentListBase
        implements ContentScreenCommon, TabBar.OnTabClickListener,
        MediaLibrary.OnNavigationBarButtonClickListener,
        AsyncQueryListener, AdapterView.OnItemClickListener,
        View.OnClickListener, IndexSelector.OnIndexClickListener,
        View.OnTouchListener {

    /**
     * Layout resource id that also serves as this screen's kind; MyState.getScreenKind returns it.
     */
    public static final int SCREEN_KIND = R.layout.medialibrary_contentlist;

    private static final String SKIN_DEFAULT_ALBUM_ICON = "icon_default_album";

    // Constant values
    private static final boolean ENABLE_ANIMATION = true;
    /**
     * With this false, search is offered only when Utility.isMediaServerContentSearchable reports
     * the server as searchable.
     */
    private static final boolean ALWAYS_ENABLE_SEARCH = false;

    private static final String SKIN_KEY_SEARCH_ACTION = "icon_searchpress";

    /**
     * Column list and selection for the adapter's list cursor. Only the row id and type are
     * fetched here, and Content loads the other fields for each row. The two selection arguments
     * are, in order, the server UDN and the parent container id, as Adapter.startQuery fills them.
     */
    private static class Query {
        static final String[] PROJECTION = {
            "_id", // 0
            "type", // 1
        };
        static final String BASE_SELECTION = "server_udn=? AND parent_id=?";
        /**
         * Indices into PROJECTION; they must change together with it if columns are added or
         * reordered.
         */
        static final int COLUMN_ID = 0;
    static final int COLUMN_TYPE = 1;

        /**
         * Display fields of one row, read by id straight from the content cache rather than from
         * the list cursor.
         */
        public static class Content {
            // Used to improve performance by reusing the object
            private static ContentValues sTmpValues = new ContentValues();

            private static final String[] PROJECTION = new String[] {
                "type",
                "title",
                "artist",
                "album",
                "artwork_uri",
                "has_resource",
            };

            int mType;
            String mTitle;
            String mArtist;
            String mAlbum;
            String mArtworkUri;
            boolean mHasResource;
            /**
             * Every Content shares the one static sTmpValues, so each value is copied into a field
             * right after the fill. A missing type leaves mType at 0, and a missing has_resource
             * leaves mHasResource false, which disables the row in bindView only when its type is
             * audio.
             */
            Content(Context context, long id) {

                // Because it moves to the pointed record if the cursor is used at this place,
                // fill Content by loading the record directly.
                Utility.fillMediaServerContentValues(context,
                        RemoteDataCache.MediaServerContent.CONTENT_URI, id, PROJECTION, sTmpValues);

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
                    // Only the exact value 1 counts as having a resource; any other number gives
                    // false.
                    mHasResource = (hasResource == 1);
                }
            }
        }
    }

    /**
     * Columns read when a row is tapped: the object id to browse or play, the container flag, and
     * the type that decides between playback and the alert.
     */
    private final static String[] PROJ_ON_ITEM_CLICK = {"object_id", "is_container", "type"};

    /**
     * Status keys subscribed in initialize and unsubscribed with this same array in
     * onDetachedFromWindow; onPlaybackStatusChangeImpl reads play_state, command_result and
     * play_position.
     */
    private final static String[] PLAYBACK_EVENTS = {"play_state", "command_result", "play_position", "play_duration"};

    private MediaLibrary.ActivityController mController;
    /**
     * Working parameter bundle. initialize merges the incoming bundle into it, MyState stores it,
     * and the search result screen receives all of its entries.
     */
    private Bundle mParams = new Bundle();

    private String mServerUdn;
    private String mServerName;
    /**
     * Container this screen treats as its top level; pressing back there leaves the screen instead
     * of moving up one level.
     */
    private String mRootObjectId;

    private ListView mListView;
    private Drawable mListBackground;
    /**
     * True while the list is dimmed for the search box; closeSearchbox puts mListBackground back
     * only in that case.
     */
    private boolean mListDimmed;
    private View mGrayView;
    private ListItemWithHeaderView mSearchRowView;
    private ListItemWithHeaderView mShuffleRowView;

    private FixedIndexSelector mIndexSelector;
    /**
     * Set once in initialize. It controls the search row's visibility and whether the index
     * selector gets an extra search entry.
     */
    private boolean mMediaServerSearchable;
    private Adapter mAdapter;

    private IServiceDLNACallback2Stub mCallback;

    // Data for searching search box
    private SearchboxView mSearchboxView;
    /**
     * Window token of the search field, used by closeSearchbox and the editor action to hide the
     * soft keyboard.
     */
    private IBinder mEditorWindowToken;
    /**
     * View id returned by SearchboxView.setOnCancelClickListener, compared in onClick(View).
     */
    private int mCancelButtonId;

    //Animation
    private Animation mOpenEnter;
    private Animation mOpenExit;
    private Animation mCloseEnter;
    private Animation mCloseExit;
    private ImageView mAnimLayer;
    /**
     * Snapshot of the list taken by prepareAnimationLayer and shown in mAnimLayer during a
     * transition. It is recycled when the exit animation ends or when the view is detached.
     */
    private Bitmap mDrawingCache;

    /**
     * Reused for every play command; reset() is called before each build.
     */
    private DMDeviceCommandBuilder mCmdBuilder = new DMDeviceCommandBuilder();

    // NAS Playback
    private boolean mPendingPlaybackStart;

    // NAS Position
    private boolean mPendingPlaybackStartHelper;
    /**
     * Last play_position seen while the position check is active. It is reset to 0 for each start,
     * and a start counts only when a report exceeds a non-zero previous value.
     */
    private int mPendingPlaybackStartHelperOldRelTime;

    /**
     * Estimates how many rows fit on the display; bindView uses the count to decide whether the
     * index selector and the section header text appear. It divides the display height by the
     * thumbnail height and then subtracts the integer quotient of the fixed constant by the
     * display height. For example, a 1280 pixel display with 128 pixel thumbnails gives totalRows
     * 10, headerRows 3906 / 1280 = 3, and 7 rows returned. It reads mController, so it works only
     * after initialize.
     */
    public int GetAlphabetIndexRowCount() {
        float nAlphabetHeight = getContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
        int nScreenHeightPixel = mController.getDisplayHeight();
        int totalRows = (int) (nScreenHeightPixel / nAlphabetHeight);
        int headerHeight = 3906;
        int mediaListHeight = nScreenHeightPixel;
        int headerRows = headerHeight / mediaListHeight;
        int displayRows = totalRows - headerRows;

        // Category Full screen 960 Padding Rows : 1
        if (nScreenHeightPixel == 960)
            displayRows--;

        return displayRows;
    }

    public ContentList(Context context) {
        super(context);
    }

    public ContentList(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ContentList(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * Looks up the list, the gray overlay and the index selector once inflation is done;
     * initialize uses these fields, so it must run after inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mListView = (ListView) findViewById(android.R.id.list);
        // The ListView shows android.R.id.empty whenever the adapter has no rows.
        mListView.setEmptyView(findViewById(android.R.id.empty));

        mGrayView = findViewById(R.id.gray_frame);
        mIndexSelector = (FixedIndexSelector) findViewById(R.id.index_selector);
        mIndexSelector.setOnIndexClickListener(this);
    }

    /**
     * Undoes initialize: it stops the adapter, frees the animation snapshot, and removes the
     * playback subscription and the callback registered there. initialize must have run before the
     * detach, because mCallback and mController are dereferenced directly.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mAdapter != null) {
            mAdapter.finish();
        }
        destroyAnimation();
        mCallback.cancelPendingNotification();
        ServiceAdapter serviceAdapter = mController.getServiceAdapter();
        serviceAdapter.unregisterDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);
        serviceAdapter.unregisterCallback(mCallback);
        super.onDetachedFromWindow();
    }

    /**
     * Sets up the screen from a parameter bundle or a saved state. Parameters are merged into
     * mParams first, so server_udn, server_name and object_id are read from there, and a missing
     * UDN ends setup with InternalError. The header rows are added to the list before setAdapter.
     * The base class initialize and the first remote query run last, after the adapter and the
     * callback exist.
     */
    @Override
    public void initialize(MediaLibrary.ActivityController controller,
            Bundle params, TransitionManager.State state) {
        Context context = getContext();

        MediaLibrary.ScreenCommon.processInitParams(mParams, params, state);
        mServerUdn = mParams.getString("server_udn");
        mServerName = mParams.getString("server_name");
        mRootObjectId = mParams.getString("object_id");

        if (TextUtils.isEmpty(mServerUdn)) {
            throw new InternalError();
        }

        // When no name was passed, it is looked up from the UDN and written back into mParams, so
        // getCurrentState and the search result screen also carry it.
        if (TextUtils.isEmpty(mServerName) && !mServerUdn.isEmpty()) {
            String resolvedName = Utility.resolveServerName(context, mServerUdn);
            if (!TextUtils.isEmpty(resolvedName)) {
                mServerName = resolvedName;
                mParams.putString("server_name", resolvedName);
            }
        }

        if (TextUtils.isEmpty(mRootObjectId)) {
            mRootObjectId = SERVER_ROOT_OBJECT_ID;
        }

        // A restored MyState overrides the root and the browse history; otherwise the history
        // starts at the root and any saved list position is cleared.
        if (state != null && state instanceof MyState) {
            MyState myState = (MyState) state;
            mRootObjectId = myState.mRootObjectId;
            restoreHistoryFromState(myState);
        } else {
            initHistory(mRootObjectId);
            clearListPosition();
        }

        GaUtil.doSendView(getContext(), "Music Server Server Top Browse");

        mController = controller;
        // The title starts as the server name, and doRemoteQuery later swaps in the container
        // title and switches the left and right buttons. Tabs 1 and 2 are enabled here and handled
        // in onTabClick.
        mController.setTitle(mServerName)
                .setOnNavigationBarButtonClickListener(this)
                .setLeftButtonVisible(false)
                .setRightButtonVisible(false)
                .updateNavigationBar()
                .setTabButtonEnabled(1, true)
                .setTabButtonEnabled(2, true)
                .setOnTabButtonClickListener(this);

        ServiceAdapter serviceAdapter = mController.getServiceAdapter();
        // Receives server-lost and playback status notifications
        mCallback = new ServiceDLNACallback2Stub(controller.getUIThreadHandler());
        serviceAdapter.registerCallback(mCallback);
        // Registration comes before any play command can be sent, so the status callbacks for
        // startPlayback already have a receiver.
        serviceAdapter.registerDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);

        mPendingPlaybackStart = false;
        mPendingPlaybackStartHelper = false;

        LayoutInflater inflater = LayoutInflater.from(context);

        mSearchRowView = (ListItemWithHeaderView) inflater.inflate(
                R.layout.list_item_with_header, mListView, false);
        mSearchRowView.getMainTextView().setText(R.string.M01_search_text);
        mSearchRowView.setSkinForImage(mSearchRowView.getActionImageView(), SKIN_KEY_SEARCH_ACTION);
        // The search row becomes header 0 and the shuffle row header 1. Both stay in the list even
        // while hidden, so onItemClick subtracts getHeaderViewsCount to reach adapter rows.
        mListView.addHeaderView(mSearchRowView, null, true);

        mMediaServerSearchable =
                ALWAYS_ENABLE_SEARCH || Utility.isMediaServerContentSearchable(getContext(), mServerUdn);
        mSearchRowView.getItemView().setVisibility(
                mMediaServerSearchable ? View.VISIBLE : View.GONE);

        mShuffleRowView = (ListItemWithHeaderView) inflater.inflate(
                R.layout.list_item_with_header, mListView, false);
        mShuffleRowView.getMainTextView().setText(R.string.M01_shuffle);
        // The holder lets doRemoteQuery pass the shuffle row's left image to
        // updateShuffleViewArtwork.
        SingleArtworkLoadListener.ViewHolder viewHolder = new SingleArtworkLoadListener.ViewHolder();
        viewHolder.mArtworkView = mShuffleRowView.getLeftImageView();
        mShuffleRowView.setTag(viewHolder);
        mListView.addHeaderView(mShuffleRowView, null, true);
        // Stays hidden until mOnAfterQueryFinished finds an audio row in the loaded list.
        mShuffleRowView.getItemView().setVisibility(View.GONE);

        //Searchbox gray color
        mGrayView.setBackgroundColor(Color.argb(127, 0, 0, 0));
        // Touches on the overlay go to onTouch, which closes the search box.
        mGrayView.setOnTouchListener(this);
        mGrayView.setEnabled(true);
        initAnimation(context);
        mAdapter = new Adapter(this);
        mAdapter.setSectionHeaderVisible(true);
        // The screen itself receives the adapter's query callbacks, onQueryBegin and
        // onQueryFinished.
        mAdapter.setOnRefreshListener(this);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // The base class receives the controller, server, adapter and list, and startRemoteQuery
        // then browses the container chosen above.
        initialize(mController, mServerUdn, mAdapter, mListView);

        startRemoteQuery();
    }

    @Override
    public TransitionManager.State getCurrentState() {
        // Packs mParams, the current root and the browse history into MyState, which initialize
        // reads back.
        MyState state = new MyState(mParams, mRootObjectId);
        saveHistoryForState(state);
        return state;
    }

    /**
     * Navigation bar callback that handles only button 0, as back. At the root container, or with
     * no current container, the whole screen is left through the transition manager. Deeper down,
     * the list plays the close animation and moves up one container.
     */
    @Override
    public void onClick(int id) {
        closeSearchbox();
        if (id == 0) {
            stopRemoteQuery();
            String objectId = getCurrentContainerId();
            LogUtil.d("objectId="+objectId);
            if (objectId == null || objectId.equals(mRootObjectId)) {
                mController.getTransitionManager().back();
            } else {
                startCloseAnimation();
                backContainer();
            }
        }
    }

    @Override
    public void onTabClick(TabBar tabBar, int id) {
        closeSearchbox();
        // Every tab first closes the search box and stops the running query. Tab 0 finishes the
        // activity, tab 1 opens the playlist top screen as a new root for this server, and tab 2
        // forgets the last connected server and returns to the server list.
        switch (id) {
            case 0:
                stopRemoteQuery();
                mController.finishActivity();
                break;
            case 1:
                stopRemoteQuery();
                {
                    Bundle params = new Bundle();
                    params.putString("server_udn", mServerUdn);
                    mController.getTransitionManager().newRoot(
                            R.layout.medialibrary_playlist_top, params);
                }
                break;
            case 2:
                stopRemoteQuery();
                AppSettings.setLastConnectedMusicServerUdn(getContext(), null);
                mController.getTransitionManager().backTo(R.layout.medialibrary_serverlist);
                break;
        }
    }

    /**
     * Row tap handler. Disabled rows, such as audio rows without a resource, are ignored. The
     * search header opens the search box, the shuffle header starts shuffled playback when the
     * list holds an audio row, and any other row is read from the cache by id to decide between
     * browsing, playback and an alert.
     */
    @SuppressWarnings("unused")
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        LogUtil.IN("position=" + position);
        if (!view.isEnabled())
            return;

        closeSearchbox();
        if (view.equals(mSearchRowView)) {
            stopRemoteQuery();
            openSearchbox();
        } else if (view.equals(mShuffleRowView)) {
            if (mAdapter.hasPlayableItem()){
            stopRemoteQuery();
            startPlayback(null);
        }
        } else {
            Context context = getContext();
            // Positions include the two header rows, so position 2 maps to adapter row 0.
            id = mAdapter.getItemId(position - mListView.getHeaderViewsCount());
            ContentValues values = new ContentValues();
            try {
            Utility.fillMediaServerContentValues(context,
                    RemoteDataCache.MediaServerContent.CONTENT_URI, id, PROJ_ON_ITEM_CLICK, values);
            } catch(InternalError e) {
                return;
            }

            String objectId = values.getAsString("object_id");
            // Placeholder rows hold no real object and do nothing when tapped.
            if(RemoteDataCache.MediaServerContent.PLACEHOLDER_OBJECT_ID.equals(objectId)) {
                return;
            }
            
            Integer isContainer = values.getAsInteger("is_container");
            if (isContainer != null && isContainer == 1) {
                stopRemoteQuery();
                startOpenAnimation();
                browseContainer(objectId);
            } else {
                Integer type = values.getAsInteger("type");
                // A missing type counts as 0 here.
                if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == (type != null ? type : 0)) {
                    stopRemoteQuery();
                    startPlayback(objectId);
                } else {
                    CommonAlertDialog dlg = new CommonAlertDialog(
                            getContext(), R.string.P16_message, R.string.P16_ok);
                    mController.showAlertDialog(dlg);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mCancelButtonId) {
            closeSearchbox();
        }
    }

    /**
     * Any touch on the gray overlay closes the search box and is consumed, so it never reaches the
     * dimmed list underneath.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.equals(mGrayView)) {
            closeSearchbox();
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param objectId can be null
     */
    private void startPlayback(final String objectId) {
        // Locks the UI and shows progress. A worker thread then switches the input to the server,
        // waits 1.5 s, replaces the playback list with this container's rows of type 1, and sends
        // the play command. A null or empty objectId plays shuffled; otherwise playback starts
        // unshuffled at that object. The wait ends in onPlaybackStatusChangeImpl or, after 10 s,
        // in playCancel.
        final Context context = getContext();
        final ServiceAdapter serviceAdapter = mController.getServiceAdapter();
        mController.setUILockState(true);
        
        new AsyncTask<Void, Void, Void>() {


            @Override
            protected Void doInBackground(Void... params) {
                mController.getServiceAdapter().setInputSource(InputSource.Type.SERVER);
                waitMS(1500);
                Utility.clearPlaybackList(context);
                // Reuses the adapter's selection arguments and order, so the playback list follows
                // the list on screen: track number order in album and playlist containers, sort
                // title order elsewhere.
                Utility.addPlaybackContents(context,
                        RemoteDataCache.MediaServerContent.CONTENT_URI,
                        "server_udn=? AND parent_id=? AND type=1", mAdapter.mSelectionArgs,
                        mAdapter.mQueryOrderBy);
                if (TextUtils.isEmpty(objectId)) {
                    mCmdBuilder.reset().play().withShuffled(true);
                } else {
                    mCmdBuilder.reset().play().withContent(objectId).withShuffled(false);
                }
                // These flags and the position baseline are set on the worker thread before the
                // command is sent, and read by callbacks on the UI thread handler.
                mPendingPlaybackStart = true;
                mPendingPlaybackStartHelper = false;
                mPendingPlaybackStartHelperOldRelTime = 0;
                // After 5 s a moving play position counts as started; after 10 s the start is abandoned.
                mController.getUIThreadHandler().postDelayed(mPlayByPosition, 5000);
                mController.getUIThreadHandler().postDelayed(mPlayCancel, 10000);
                serviceAdapter.executeDLNAPlaybackCommand(mCmdBuilder.build());
                return null;
            }

        }.execute();
        
        // Runs on the calling thread right after execute, so progress appears while the worker is
        // still waiting.
        mController.showProgress(R.string.S01_loading);
    }

    /**
     * Blocks the calling thread; an interrupt is printed and cuts the wait short.
     */
    protected void waitMS(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * NAS Position
     * Enables detecting the playback start by the reported position.
     */
    protected Runnable mPlayByPosition = new Runnable() {
        // Posted 5 s after the command; from then on, play_position reports can mark the start.
        public void run() {
            mPendingPlaybackStartHelper = true;
        }
    };

    /**
     * NAS Position
     * Aborts the pending playback start and hides the progress.
     */
    protected Runnable mPlayCancel = new Runnable() {
        public void run() {
            // Posted 10 s after the command. If no status branch has removed it by then, the
            // pending start is dropped.
            playCancel();
        }
    };

    /**
     * Clears both flags and removes both delayed runnables so neither fires later, then unlocks
     * the UI and hides the progress.
     */
    protected void playCancel() {
        mPendingPlaybackStart = false;
        mPendingPlaybackStartHelper = false;
        mController.getUIThreadHandler().removeCallbacks(mPlayByPosition);
        mController.getUIThreadHandler().removeCallbacks(mPlayCancel);
        mController.setUILockState(false);
        mController.hideProgress();        
    }

    /**
     * Replaces the search row with an editable search box, for searchable servers only. The list
     * is dimmed and disabled, the box is added inside the search row, and the field gets focus and
     * the soft keyboard.
     */
    private void openSearchbox() {
        if (mMediaServerSearchable) {
            mGrayView.setVisibility(View.VISIBLE);
            // The background is saved only on the first dim, so a second call cannot save the dim
            // color over the original drawable.
            if (!mListDimmed) {
                mListBackground = mListView.getBackground();
                mListView.setBackgroundDrawable(null);
                mListDimmed = true;
            }
            mListView.setBackgroundColor(Color.argb(127, 0, 0, 0));
            // The disabled list ignores taps while the box is open; the gray overlay handles
            // touches instead.
            mListView.setEnabled(false);
            mSearchRowView.getItemView().setVisibility(View.GONE);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            SearchboxView v = (SearchboxView) inflater.inflate(
                R.layout.medialibrary_searchbox, mSearchRowView, false);
            if (v != null) {
                v.setOnEditorActionListener(mSearchboxActionListener);
                mCancelButtonId = v.setOnCancelClickListener(this);

                mSearchboxView = v;
                // The box goes inside the search row, which is header 0, so it appears at the top
                // of the list.
                mSearchRowView.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                View field = v.findViewById(R.id.edit_search);
                mEditorWindowToken = field.getWindowToken();
                InputMethodManager ima = getInputMethodManager();

                // The field is focused before showSoftInput, which opens the keyboard for the
                // focused view.
                field.requestFocus();
                ima.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
            } else {
                // When no box was inflated, the search row's own item is shown again.
                mSearchRowView.findViewById(R.id.list_item).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reverses openSearchbox. It is also called before most actions, so it runs whether or not a
     * box is open. The overlay is hidden, the background is restored only if it was dimmed, the
     * search row returns to its searchable visibility, and the keyboard is asked to hide.
     */
    private void closeSearchbox() {
        mGrayView.setVisibility(View.INVISIBLE);
        if (mListDimmed) {
            mListView.setBackgroundDrawable(mListBackground);
            mListBackground = null;
            mListDimmed = false;
        }
        mListView.setEnabled(true);
        mSearchRowView.removeView(mSearchboxView);
        mSearchboxView = null;
        mSearchRowView.getItemView().setVisibility(
                mMediaServerSearchable ? View.VISIBLE : View.GONE);
        getInputMethodManager().hideSoftInputFromWindow(mEditorWindowToken, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    // SearchBox Action Listener
    private TextView.OnEditorActionListener mSearchboxActionListener = new TextView.OnEditorActionListener() {
        // Reacts only to Enter key events from the search field; other editor actions return
        // false.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event ) {
            if ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Enter arrives as a down event and then an up event. The up is consumed without
                // action, so a search opens only once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                String text = v.getText().toString();
                // Empty text falls through to return false and leaves the box open.
                if (!TextUtils.isEmpty(text)) {
                    stopRemoteQuery();

                    getInputMethodManager().hideSoftInputFromWindow(
                            mEditorWindowToken, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    Bundle params = new Bundle();
                    // The result screen gets all of this screen's parameters, plus the current
                    // container and the search text.
                    params.putAll(mParams);
                    params.putString("object_id", getCurrentContainerId());
                    params.putString("search_text", text);
                    TransitionManager tm = mController.getTransitionManager();
                    tm.open(R.layout.medialibrary_contentsearchresult, params);
                    closeSearchbox();
                    return true;
                }
            }

            return false;
        }
    };

    // Remote query
    @Override
    protected int doRemoteQuery(String serverUdn, String objectId) {
        // Starts the server request for a container's children and returns the service's result
        // code. The playlist flag comes from the adapter, as startQuery last set it. The title
        // becomes the name returned by updateShuffleViewArtwork, or the server name when that name
        // is empty.
        ServiceAdapter serviceAdapter = mController.getServiceAdapter();
        int cmdResult = serviceAdapter.startGetContentList(serverUdn, objectId,
                mAdapter.mIsPlaylistContainer ? "1" : "0");

        SingleArtworkLoadListener.ViewHolder viewHolder =
                (SingleArtworkLoadListener.ViewHolder) mShuffleRowView.getTag();
        String title = updateShuffleViewArtwork(serverUdn, objectId, viewHolder);
        mController.setTitle(TextUtils.isEmpty(title) ? mServerName : title)
                .setLeftButtonToBack().setRightButtonToNowPlaying().updateNavigationBar();

        return cmdResult;
    }

    // AsyncQueryListener
    @Override
    public void onQueryBegin(boolean newQuery) {
        // Drops a queued position restore left by the previous query so it cannot run against the
        // new cursor. On a refresh of the same container, the position is saved first unless a
        // restore is still pending, because a save then would record the position from before the
        // restore. A new container only updates the index selector.
        mController.getUIThreadHandler().removeCallbacks(mOnAfterQueryFinished);
        if (!newQuery) {
            if (!mPendingAfterQueryFinished) {
                saveListPosition();
            }
        } else {
            setIndexSelectorVisible(!mAdapter.mIsAlbumContainer && !mAdapter.mIsPlaylistContainer);
        }
    }

    /**
     * Refreshes the index sections, then restores the position and the header rows through
     * mOnAfterQueryFinished. When the list has no right padding yet, the runnable is posted, so it
     * runs after the current message rather than directly after the padding change.
     * mPendingAfterQueryFinished marks it as queued.
     */
    @Override
    public void onQueryFinished() {
        updateIndexSelector();
        if (!mAdapter.mIsAlbumContainer && mListView.getPaddingRight() == 0) {
            setIndexSelectorVisible(!mAdapter.mIsAlbumContainer && !mAdapter.mIsPlaylistContainer);
            mController.getUIThreadHandler().post(mOnAfterQueryFinished);
            mPendingAfterQueryFinished = true;
        } else {
            mOnAfterQueryFinished.run();
        }
    }

    /**
     * Album and playlist containers have no index. With search enabled, appendSearchIndex adds an
     * entry, so mIndexSections can be one longer than the adapter's sections; onIndexClick maps
     * between the two.
     */
    private void updateIndexSelector() {
        if (!mAdapter.mIsAlbumContainer && !mAdapter.mIsPlaylistContainer) {
            String[] sections = mAdapter.getSectionHeaders();
            if (sections != null) {
                if (mMediaServerSearchable) {
                    mIndexSections = mIndexSelector.appendSearchIndex(sections);
                } else {
                    mIndexSections = sections;
                }
                mIndexSelector.setSections(mIndexSections);
            }
        }
    }

    /**
     * Labels last given to the selector, including any search entry.
     */
    private String[] mIndexSections;

    private void setIndexSelectorVisible(boolean visible) {
        if (visible) {
            mIndexSelector.setVisibility(View.VISIBLE);
            // Right padding equal to the selector width keeps rows from running under it. Before
            // the selector is laid out, its width is 0.
            // A setPadding, even to the same values, makes the list sync to its first row at the
            // next measure and drop a pending setSelectionFromTop, so it is set only on a change.
            if (mListView.getPaddingRight() != mIndexSelector.getWidth()) {
                mListView.setPadding(0, 0, mIndexSelector.getWidth(), 0);
            }
        } else {
            mIndexSelector.setVisibility(View.GONE);
            if (mListView.getPaddingRight() != 0) {
                mListView.setPadding(0, 0, 0, 0);
            }
        }
    }

    // Jumps the list to the clicked index section
    @Override
    public void onIndexClick(int index) {
        LogUtil.d("clicked: " + mIndexSections[index]);
        // With no search entry, the clicked index is the adapter section. The search entry scrolls
        // to the very top, where the search row sits, and entries after it shift down by one; for
        // example, with the search entry at 0, index 3 is adapter section 2. Found positions are
        // offset by the header count, and -1 means the section has no position.
        Integer searchIndexPos = mIndexSelector.getSearchIndexPosition();
        int headerViews = mListView.getHeaderViewsCount();
        if (searchIndexPos == null) {
            LogUtil.d("real section");
            int sectionPosition = mAdapter.getPositionForSection(index);
            if (sectionPosition != -1) {
                mListView.setSelectionFromTop(sectionPosition + headerViews, 0);
            }
        } else if (searchIndexPos == index) {
            LogUtil.d("\"Search\" section");
            mListView.setSelectionFromTop(0, 0);
        } else {
            LogUtil.d("real section");
            int sectionIndex = (searchIndexPos < index) ? index - 1 : index;
            int sectionPosition = mAdapter.getPositionForSection(sectionIndex);
            if (sectionPosition != -1) {
                mListView.setSelectionFromTop(sectionPosition + headerViews, 0);
            }
        }
    }

    /**
     * Loads the four transition animations once. Only the two exit animations get the listener, so
     * cleanup runs once per transition.
     */
    private void initAnimation(Context context) {
        mAnimLayer = (ImageView) findViewById(R.id.anim_layer);
        mOpenEnter = AnimationUtils.loadAnimation(context, R.anim.open_enter);
        mOpenExit = AnimationUtils.loadAnimation(context, R.anim.open_exit);
        mOpenExit.setAnimationListener(mAnimationListener);
        mCloseEnter = AnimationUtils.loadAnimation(context, R.anim.close_enter);
        mCloseExit = AnimationUtils.loadAnimation(context, R.anim.close_exit);
        mCloseExit.setAnimationListener(mAnimationListener);
    }

    private void destroyAnimation() {
        // The image view is cleared before the recycle so it no longer draws the bitmap.
        if (mDrawingCache != null && !mDrawingCache.isRecycled()) {
            mAnimLayer.setImageDrawable(null);   
            mDrawingCache.recycle();
        }
        mDrawingCache = null;
    }

    /**
     * Opening a container plays the open-exit animation on the old list's snapshot while the live
     * list plays open-enter. The header rows are hidden until mOnAfterQueryFinished shows them for
     * the new container.
     */
    private void startOpenAnimation() {
        if (ENABLE_ANIMATION) {
            prepareAnimationLayer();
            mAnimLayer.startAnimation(mOpenExit);
            mListView.startAnimation(mOpenEnter);

            mSearchRowView.getItemView().setVisibility(View.GONE);
            mShuffleRowView.getItemView().setVisibility(View.GONE);
        }
    }

    /**
     * Moving up a level uses the close pair, and the header rows keep their current visibility.
     */
    private void startCloseAnimation() {
        if (ENABLE_ANIMATION) {
            prepareAnimationLayer();
            mAnimLayer.startAnimation(mCloseExit);
            mListView.startAnimation(mCloseEnter);
        }
    }

    /**
     * Takes a low-quality copy of the list's drawing cache as ARGB_4444 and shows it in
     * mAnimLayer. Any earlier snapshot is recycled first, and the list's own cache setting and
     * quality are put back afterwards.
     */
    private void prepareAnimationLayer() {
        int cacheQuality = mListView.getDrawingCacheQuality();
        boolean isCacheEnable = mListView.isDrawingCacheEnabled();

        if (mDrawingCache != null && !mDrawingCache.isRecycled()) {
            mAnimLayer.setImageDrawable(null);
            mDrawingCache.recycle();
        }

        mListView.setDrawingCacheEnabled(true);
        mListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        // copy yields a separate bitmap that remains when the cache setting is restored below.
        mDrawingCache = mListView.getDrawingCache().copy(Bitmap.Config.ARGB_4444, false);

        mListView.setDrawingCacheQuality(cacheQuality);
        mListView.setDrawingCacheEnabled(isCacheEnable);

        mAnimLayer.setImageBitmap(mDrawingCache);
        mAnimLayer.setVisibility(View.VISIBLE);
    }

    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        // Runs when either exit animation ends; it hides the layer and recycles the snapshot.
        public void onAnimationEnd(Animation animation) {
            mAnimLayer.setVisibility(View.GONE);
            mAnimLayer.setImageDrawable(null);
            // Recycle Cache Bitmap
            if (mDrawingCache != null && !mDrawingCache.isRecycled()) {
                mDrawingCache.recycle();
            }
        }
        public void onAnimationRepeat(Animation animation) {
        }
        public void onAnimationStart(Animation animation) {
        }
    };

    /*
     * Async Call Back
     */

    private class ServiceDLNACallback2Stub extends IServiceDLNACallback2Stub {
        /**
         * Built with the UI thread handler that initialize passes in. The binder calls are
         * forwarded to the base class's default methods, and the Impl methods hold this screen's
         * handling.
         */
        public ServiceDLNACallback2Stub(Handler delegate) {
            super(delegate);
        }

        @Override
        public void onServerLost(String udn) throws RemoteException {
            onServerLostDefault(udn);
        }

        protected void onServerLostImpl(String udn) {
            // Only the loss of this screen's own server matters: an alert is shown, the query
            // stops, and the screen returns to the server list.
            if (mServerUdn.equals(udn)) {
                CommonAlertDialog dlg = new CommonAlertDialog(getContext(), R.string.P14_message, R.string.P14_ok);
                mController.showAlertDialog(dlg);
                stopRemoteQuery();
                mController.getTransitionManager().backTo(R.layout.medialibrary_serverlist);
            }
        }

        @Override
        public void onPlaybackStatusChange(Bundle status) throws RemoteException {
            onPlaybackStatusChangeDefault(status);
        }

        /**
         * Once a branch clears mPendingPlaybackStart, the later branches skip, so only one of them
         * acts on a given start even when a status carries several keys.
         */
        protected void onPlaybackStatusChangeImpl(Bundle status) {
            /**
             * NAS Position
             * Playing state reached: open the playback screen
             */             
            if (mPendingPlaybackStart && status.containsKey("play_state")
                    && status.getInt("play_state") == DMDevicePlaybackStatus.STATE_PLAYING) {
                mPendingPlaybackStart = false;
                mPendingPlaybackStartHelper = false;
                mController.getUIThreadHandler().removeCallbacks(mPlayByPosition);
                mController.getUIThreadHandler().removeCallbacks(mPlayCancel);
                mController.startPlaybackActivity();
                mController.hideProgress();
            }
            /**
             * NAS Position
             * Command failed: abort the pending start and show an error
             */             
            if (mPendingPlaybackStart && status.containsKey("command_result")
                    && status.getInt("command_result") != DMDevicePlaybackStatus.RESULT_OK) {
                mPendingPlaybackStart = false;
                mPendingPlaybackStartHelper = false;
                mController.getUIThreadHandler().removeCallbacks(mPlayByPosition);
                mController.getUIThreadHandler().removeCallbacks(mPlayCancel);
                // Unlike the success paths, failure unlocks the UI here because no playback screen
                // follows.
                mController.setUILockState(false);
                mController.hideProgress();
                CommonAlertDialog dlg = new CommonAlertDialog(getContext(), R.string.P16_message, R.string.P16_ok);
                mController.showAlertDialog(dlg);
            }

            /**
             * NAS Position
             * Checks whether the position advances rather than its real value.
             */             
            if (mPendingPlaybackStart && mPendingPlaybackStartHelper && status.containsKey("play_position")) {
                int pos = status.getInt("play_position");
                // The previous value must be non-zero, so the first report only sets the baseline.
                // For reports 0, 2 and 3: at 2 the old value is 0 and nothing happens; at 3, 3 is
                // above 2 and 2 is above 0, so playback counts as started.
                if ((pos > mPendingPlaybackStartHelperOldRelTime) && (mPendingPlaybackStartHelperOldRelTime > 0)) {
                    mPendingPlaybackStart = false;
                    mPendingPlaybackStartHelper = false;
                    mController.getUIThreadHandler().removeCallbacks(mPlayByPosition);
                    mController.getUIThreadHandler().removeCallbacks(mPlayCancel);
                    mController.startPlaybackActivity();
                    mController.hideProgress();
                } 
                // The baseline is updated on every report while the check is active, whether or
                // not the start was detected.
                mPendingPlaybackStartHelperOldRelTime = pos;
            }
        }
    }

    /**
     * True from the moment mOnAfterQueryFinished is posted until it runs; onQueryBegin skips
     * saving the position during that time.
     */
    private boolean mPendingAfterQueryFinished;

    // UI
    private Runnable mOnAfterQueryFinished = new Runnable() {
        @Override
        public void run() {
            // Restores the saved list position, then shows the search row for searchable servers
            // and the shuffle row only outside demo mode and when the list holds an audio row.
            restoreListPosition();
            mPendingAfterQueryFinished = false;
            mSearchRowView.getItemView().setVisibility(
                    mMediaServerSearchable ? View.VISIBLE : View.GONE);
            mShuffleRowView.getItemView().setVisibility(
                    (mController.isDemoMode() || !mAdapter.hasPlayableItem()) ?
                    View.GONE : View.VISIBLE);
        }
    };

    // Inner class ListAdapter
    protected static class Adapter extends ContentListBase.Adapter {
        /**
         * Query settings chosen by startQuery and reused by requery on refreshes; startPlayback
         * also reads mQueryOrderBy and mSelectionArgs.
         */
        private Uri mQueryUri;
        private String mQueryOrderBy;
        private String[] mSelectionArgs;
        /**
         * Owning screen, used by bindView to toggle the index selector and read the list's row
         * count.
         */
        private ContentList mContentList;

        /**
         * Built from the cursor extras in changeCursor. It is null when the cursor carried no
         * sections, and the section methods then return null or -1.
         */
        private StringArraySectionIndexer mIndexer;
        private boolean mIsAlbumContainer;
        private boolean mIsPlaylistContainer;
        private boolean mIsSectionHeaderVisible;
        private boolean mPendingSectionHeaderVisibilityChange;

        /**
         * Row contents keyed by row id. Keys are held weakly, so entries can be dropped at any
         * time, and getItem then reads the record again.
         */
        private WeakHashMap<Long,Query.Content> mCachedContentMap = new WeakHashMap<Long,Query.Content>();
        private ListArtworkLoadListener mOnArtworkLoadListener;
        public Adapter(ContentList contentList) {
            super(contentList.getContext());
            mContentList = contentList;
        }

        public void setSectionHeaderVisible(boolean visible) {
            mIsSectionHeaderVisible = visible;
            // Visible rows are rebound only when a cursor is already loaded.
            if (getCursor() != null) {
                notifyDataSetChanged();
            }
        }

        public boolean isSectionHeaderVisible() {
            return mIsSectionHeaderVisible;
        }

        public String[] getSectionHeaders() {
            if (mIndexer != null) {
                return mIndexer.getSectionTexts();
            } else {
                return null;
            }
        }

        public int getPositionForSection(int sectionIndex) {
            if (mIndexer != null) {
                return mIndexer.getPositionForSection(sectionIndex);
            } else {
                return -1;
            }
        }

        public int getSectionForPosition(int position) {
            if (mIndexer != null) {
                return mIndexer.getSectionForPosition(position);
            } else {
                return -1;
            }
        }

        /**
         * Maps a row to the first row of its section by going to the section index and back;
         * without an index it returns -1.
         */
        public int getSectionHeadPosition(int position) {
            if (mIndexer != null) {
                int sectionIndex = mIndexer.getSectionForPosition(position);
                return mIndexer.getPositionForSection(sectionIndex);
            } else {
                return -1;
            }
        }

        @Override
        public Query.Content getItem(int position) {
            // On a cache miss the cursor is moved to the row, and Content then reads the record by
            // id instead of from the cursor.
            Long itemId = getItemId(position);
            if (mCachedContentMap.containsKey(itemId)) {
                return mCachedContentMap.get(itemId);
            } else {
                getCursor().moveToPosition(position);
                Query.Content content = new Query.Content(mContext, itemId.longValue());
                mCachedContentMap.put(itemId, content);
                return content;
            }
        }

        @Override
        public void startQuery(String serverUdn, String containerId) {
            // Album and playlist containers use the plain content URI ordered by track number. Any
            // other container requests section headers and sorts by title. The header visibility
            // change waits for changeCursor so it applies together with the new rows.
            mSelectionArgs = new String[] { serverUdn, containerId };
            mIsAlbumContainer = Utility.isAlbumContainer(mContext, serverUdn, containerId);
            mIsPlaylistContainer = Utility.isPlaylistContainer(mContext, serverUdn, containerId);
            if (mIsAlbumContainer || mIsPlaylistContainer) {
                mQueryUri = RemoteDataCache.MediaServerContent.CONTENT_URI;
                mQueryOrderBy = "track_number";
            } else {
                mQueryUri = RemoteDataCache.MediaServerContent.CONTENT_URI.
                        buildUpon().appendQueryParameter(
                        RemoteDataCache.MediaServerContent.EXTRA_SECTION_HEADERS, "true").build();
                mQueryOrderBy = "sort_title";
            }

            mPendingSectionHeaderVisibilityChange = true;
            requery(true);
        }

        @Override
        protected void requery(boolean newQuery) {
            // Pending artwork loads for the old rows are cleared before the new asynchronous
            // query.
            if (mOnArtworkLoadListener != null) {
                mOnArtworkLoadListener.reset();
            }
            this.queryAsync(mQueryUri, Query.PROJECTION,
                    Query.BASE_SELECTION, mSelectionArgs, mQueryOrderBy, newQuery);
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // Section headers are hidden only in album containers, applied once per startQuery
            // when its cursor arrives.
            if (mPendingSectionHeaderVisibilityChange) {
                setSectionHeaderVisible(!mIsAlbumContainer);
                mPendingSectionHeaderVisibilityChange = false;
            }
            setNotificationUri(cursor, RemoteDataCache.MediaServerContent.CONTENT_URI);
            super.changeCursor(cursor);

            // The indexer is rebuilt from the sections and counts extras of each new cursor;
            // without them it stays null.
            mIndexer = null;
            if (cursor != null) {
                Bundle extras = cursor.getExtras();
                if (extras != null && extras.containsKey("sections")) {
                    mIndexer = new StringArraySectionIndexer(
                            extras.getStringArray("sections"),
                            extras.getIntArray("counts"));
                }
            }
        }

        @Override
        public void finish() {
            super.finish();
            // The artwork listener is reset and released, and bindView creates a new one if rows
            // are bound again.
            if (mOnArtworkLoadListener != null) {
                mOnArtworkLoadListener.reset();
                mOnArtworkLoadListener = null;
            }
        }

        /**
         * Scans the cursor from before its first row and stops at the first audio row; a null or
         * empty cursor gives false. The scan changes the cursor's position.
         */
        public boolean hasPlayableItem() {
            boolean hasPlayableItem = false;
            Cursor cursor = getCursor();
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    if (RemoteDataCache.MediaServerContent.TYPE_AUDIO
                            == cursor.getInt(Query.COLUMN_TYPE)) {
                        hasPlayableItem = true;
                        break;
                    }
                }
            }
            return hasPlayableItem;
        }

        @Override
        public void bindView(View view, Context context, int position) {
            // Specify the data to be displayed
            boolean isSectionHeaderVisible = isSectionHeaderVisible();
            ViewHolder holder = (ViewHolder) view.getTag();
            Query.Content content;
            // A row whose record cannot be read returns early and keeps what it showed from its
            // last bind.
            try {
                content = getItem(position);
            } catch (InternalError e) {
                LogUtil.i(e.getMessage());
                return;
            }
            holder.mArtworkUri = content.mArtworkUri;
            int type = content.mType;

            holder.mMainText.setText(content.mTitle);
            
            // The sub text is built only for audio rows: album and artist joined as album, dash,
            // artist, or whichever one is present. For example, album "A" and artist "B" give "A -
            // B".
            String subText = "";
            if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == type) {
                if (!TextUtils.isEmpty(content.mArtist)) {
                    if (!TextUtils.isEmpty(content.mAlbum)) {
                        subText = content.mAlbum + " - " + content.mArtist;
                    } else {
                        subText = content.mArtist;
                    }
                } else if (!TextUtils.isEmpty(content.mAlbum)) {
                    subText = content.mAlbum;
                }
            }
            holder.mSubText.setText(subText);
            // In album containers an empty sub line is removed. Elsewhere only audio rows force it
            // visible, and other rows keep whatever visibility they already had.
            if (mIsAlbumContainer) {
                holder.mSubText.setVisibility(TextUtils.isEmpty(subText) ? View.GONE : View.VISIBLE);
            } else if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == type) {
                holder.mSubText.setVisibility(View.VISIBLE);
            }
            
            // Re-evaluated on every bind. The selector is shown only when the list holds more rows
            // than fit on screen and the container is neither an album nor a playlist.
            mContentList.setIndexSelectorVisible(mContentList.mListView.getCount() > mContentList.GetAlphabetIndexRowCount() && !mIsAlbumContainer && !mIsPlaylistContainer);
            
            // Artwork loads only for audio and album container rows that have an artwork URI. A
            // single listener is created lazily and collects the holders waiting for images.
            if (!TextUtils.isEmpty(holder.mArtworkUri)
                    && (RemoteDataCache.MediaServerContent.TYPE_AUDIO == type
                    || RemoteDataCache.MediaServerContent.TYPE_CONTAINER_ALBUM == type)) {
                if (mOnArtworkLoadListener == null) {
                    mOnArtworkLoadListener = new ListArtworkLoadListener(mContext, new Handler());
                }

                mOnArtworkLoadListener.addPendingViewHolder(holder);
                AsyncThumbnailLoader.loadAsync(holder.mArtworkUri, 0, mThumbnailWidth, mThumbnailHeight,
                    mOnArtworkLoadListener);

            }
           
    	    // Each bind sets the default icon, replacing any artwork left from the row this view
    	    // showed before.
    	    holder.mArtworkView.setImageResource(R.drawable.icon_defaultalbum);
            holder.mArtworkView.setVisibility(View.VISIBLE);
            // Audio rows are enabled only when they have a resource; onItemClick ignores disabled
            // rows.
            view.setEnabled(RemoteDataCache.MediaServerContent.TYPE_AUDIO != type
                    || content.mHasResource);

            if (view instanceof ListItemWithHeaderView) {
                ListItemWithHeaderView headerView = (ListItemWithHeaderView) view;
                headerView.getActionImageView().setVisibility(
                        (RemoteDataCache.MediaServerContent.TYPE_PLACEHOLDER == type
                        || RemoteDataCache.MediaServerContent.TYPE_AUDIO == type)
                        ? View.GONE : View.VISIBLE);

                // With sections, only the first row of each section inflates the header, and its
                // text is set only when the list is longer than the screen's row count outside
                // album containers. Without sections, or with headers hidden, row 0 gets an "ALL"
                // header and every other row none.
                if (isSectionHeaderVisible && mIndexer != null) {
                    int headerIndex = getSectionForPosition(position);
                    if (headerIndex == -1) {
                        return;
                    }
                    int sectionPosition = getPositionForSection(headerIndex);
                    if (sectionPosition == -1) {
                        return;
                    }
                    if (sectionPosition == position) {
                        headerView.inflateHeader();
                        if (mContentList.mListView.getCount() > mContentList.GetAlphabetIndexRowCount() && !mIsAlbumContainer) {
                            headerView.setHeaderText(mIndexer.getSectionTexts()[headerIndex]);
                        }
                    } else {
                        headerView.setHeaderVisible(false);
                    }
                } else {
                    if (position == 0) {
                        headerView.inflateHeader();
                        headerView.setHeaderText("ALL");
                    } else {
                        headerView.setHeaderVisible(false);
                    }
                }
            }
        }

        @Override
        protected int getNewViewId(Context context, int position) {
            int type;
            try {
                type = getItem(position).mType;
            } catch (InternalError e) {
                LogUtil.i(e.getMessage());
                type = 0;
            }
            return (RemoteDataCache.MediaServerContent.TYPE_AUDIO == type)
                    ? R.id.list_item_with_header_2line : R.id.list_item_with_header;
        }

        protected int getNewViewLayoutId(Context context, int position) {
            int type;
            try {
                type = getItem(position).mType;
            } catch (InternalError e) {
                LogUtil.i(e.getMessage());
                type = 0;
            }
            return (RemoteDataCache.MediaServerContent.TYPE_AUDIO == type)
                    ? R.layout.list_item_with_header_2line : R.layout.list_item_with_header;
        }

        @Override
        public View newView(Context context, int position, ViewGroup parent) {
            // The layout root is used as a ListItemWithHeaderView, and the holder keeps its text
            // and image views so bindView needs no lookups.
            View v = LayoutInflater.from(context).inflate(
                    getNewViewLayoutId(context, position), parent, false);
            ViewHolder holder = new ViewHolder();
            holder.mMainText = ((ListItemWithHeaderView) v).getMainTextView();
            holder.mSubText = ((ListItemWithHeaderView) v).getSubTextView();
            holder.mArtworkView = ((ListItemWithHeaderView) v).getLeftImageView();
            ((ListItemWithHeaderView) v).setSkinForImage(
                    holder.mArtworkView, SKIN_DEFAULT_ALBUM_ICON);
            ((ListItemWithHeaderView) v).setSkinForImage(((ListItemWithHeaderView) v)
                    .getActionImageView(), "btn_arrowdetail");
            v.setTag(holder);
            return v;
        }

        /**
         * Adds the two text views to the artwork holder that ListArtworkLoadListener works with.
         */
        private static class ViewHolder extends ListArtworkLoadListener.ViewHolder {
            TextResizeView mMainText;
            TextResizeView mSubText;
        }
    }

    /**
     * Extends the base list state with the root container, so a restored screen keeps the same top
     * level and back behavior.
     */
    private static class MyState extends ContentListBase.ContentListState {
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
}
