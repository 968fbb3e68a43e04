/*
 * Shows the entries of one playlist as a list, below two header rows: an edit/delete menu and a
 * shuffle row. initialize must run first. It reads the playlist id from the screen parameters,
 * sets up the navigation bar, registers a playback callback and starts the adapter's query, and
 * onDetachedFromWindow undoes those registrations. Tapping shuffle or an entry calls
 * startPlayback, which uses a background task to rebuild the playback list from this playlist and
 * send a play command. The callback then opens the playback screen or shows an alert. Deleting the
 * playlist needs two taps: one shows a confirm bar, the second is on its delete button.
 */
package com.zendanor.Cocoon.medialibrary;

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

import com.zendanor.Cocoon.MediaLibrary;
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

public class PlaylistEntryList extends RelativeLayoutEx implements
    MediaLibrary.Screen, PlaylistScreenCommon, TabBar.OnTabClickListener,
    MediaLibrary.OnNavigationBarButtonClickListener,
    AdapterView.OnItemClickListener, View.OnClickListener {

  /**
   * The layout id doubles as the screen kind that getCurrentState reports.
   */
  public static final int SCREEN_KIND = R.layout.medialibrary_playlist_entrylist;

  /**
   * Registered in initialize and unregistered on detach; the callback reads these same keys from
   * each status bundle.
   */
  private static final String[] PLAYBACK_EVENTS = new String[] {
    "play_state",
    "command_result"
  };

  private Adapter mAdapter;
  private Bundle mParams = new Bundle();
  private MediaLibrary.ActivityController mController;

  private long mPlaylistId;
  private String mPlaylistTitle;
  private DMDeviceCommandBuilder mCmdBuilder = new DMDeviceCommandBuilder();

  private ListView mListView;
  private ViewGroup mEditMenuRowView;
  private ListItemWithHeaderView mShuffleRowView;
  /**
   * Volatile because it is set on the AsyncTask's worker thread and read and cleared in the
   * callback. It stays true from the play command until the first playing state or failing result.
   */
  private volatile boolean mPendingPlaybackStart;
  private IServiceDLNACallback2Stub mCallback;
  /**
   * Non-null only while the confirm bar is shown. onClick uses it to tell the bar's delete button
   * from the edit menu row's delete button, since both have the same id.
   */
  private ViewGroup mDeletePlaylistTabBar;

  public PlaylistEntryList(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public PlaylistEntryList(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PlaylistEntryList(Context context) {
    super(context);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mListView = (ListView) findViewById(android.R.id.list);
  }

  /**
   * Relies on initialize having set mController and mCallback. The adapter gives up its cursor
   * before the callback and events are unregistered.
   */
  @Override
  protected void onDetachedFromWindow() {
    if (mAdapter != null) {
      mAdapter.finish();
    }
    mCallback.cancelPendingNotification();
    ServiceAdapter adp = mController.getServiceAdapter();
    adp.unregisterDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);
    adp.unregisterCallback(mCallback);
    super.onDetachedFromWindow();
  }

  //---------------------------------------------------------------------------
  // implementation of Screen
  //---------------------------------------------------------------------------
  @Override
  public void initialize(MediaLibrary.ActivityController controller, Bundle initParams,
      TransitionManager.State initState) {
    MediaLibrary.ScreenCommon.processInitParams(mParams, initParams, initState);
    // A positive playlist_id is required. The title is looked up by id only when none was passed,
    // and it stays empty if that lookup finds nothing.
    mPlaylistId = mParams.getLong("playlist_id");
    mPlaylistTitle = mParams.getString("playlist_title");
    if (0 >= mPlaylistId) {
      throw new InternalError("playlist ID not specified");
    }
    if (TextUtils.isEmpty(mPlaylistTitle)) {
      String s = Utility.resolvePlaylistTitle(getContext(), mPlaylistId);
      if (!TextUtils.isEmpty(s)) {
        mPlaylistTitle = s;
      }
    }

    // GA更新
    GaUtil.doSendView(getContext(), "Music Server Playlist");

    mController = controller;
    controller.setTitle(mPlaylistTitle)
      .setOnNavigationBarButtonClickListener(this)
      .setLeftButtonToBack()
      .setRightButtonToNowPlaying()
      .updateNavigationBar()
      .setActiveTab(1)
      .setTabButtonEnabled(0, true)
      .setTabButtonEnabled(1, true)
      .setTabButtonEnabled(2, true)
      .setOnTabButtonClickListener(this)
      ;
    ServiceAdapter adp = controller.getServiceAdapter();
    // The callback gets the controller's UI-thread handler and is unregistered again in
    // onDetachedFromWindow.
    mCallback = new ServiceDLNACallback2Stub(mController.getUIThreadHandler());
    adp.registerCallback(mCallback);
    adp.registerDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);
    mPendingPlaybackStart = false;

    LayoutInflater inflater = LayoutInflater.from(getContext());

    // onItemClick relies on the order in which the headers are added: the edit menu row is
    // position 0 and can't be selected, and the shuffle row is position 1.
    mEditMenuRowView = (ViewGroup) inflater.inflate(
        R.layout.medialibrary_playlist_entrylist_edit_menu, mListView, false);
    mEditMenuRowView.findViewById(R.id.edit_btn).setOnClickListener(this);
    mEditMenuRowView.findViewById(R.id.delete_btn).setOnClickListener(this);
    mListView.addHeaderView(mEditMenuRowView, null, false);

    mShuffleRowView =
        (ListItemWithHeaderView) inflater.inflate(R.layout.list_item_with_header, mListView, false);
    mShuffleRowView.getMainTextView().setText(R.string.M05_shuffle);
    mListView.addHeaderView(mShuffleRowView, null, true);

    mAdapter = new Adapter(getContext());
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(this);

    // The query runs after the adapter is attached, so the first cursor fills the list.
    mAdapter.start(mPlaylistId);
  }

  @Override
  public TransitionManager.State getCurrentState() {
    // The state carries mParams, so restoring the screen passes the same playlist id and title
    // back to initialize.
    return new TransitionManager.StateBase(mParams) {
      @Override
      public int getScreenKind() {
        return SCREEN_KIND;
      }
    };
  }

  /**
   * Only navigation bar button 0, set to back, does anything here.
   */
  @Override
  public void onClick(int which) {
    switch (which) {
    case 0:
      mController.getTransitionManager().back();
      break;
    default:
      break;
    }
  }

  //---------------------------------------------------------------------------
  // implementation of TabBar.OnTabClickListener
  //---------------------------------------------------------------------------
  @Override
  public void onTabClick(TabBar tabBar, int index) {
    // Tab 0 finishes the activity; tabs 1 and 2 replace the screen stack with the playlist top or
    // the server list.
    switch (index) {
    case 0:
      tabBar.setActiveTab(index);
      mController.finishActivity();
      break;
    case 1:
      mController.getTransitionManager().newRoot(
          R.layout.medialibrary_playlist_top, mParams);
      break;
    case 2:
      mController.getTransitionManager().newRoot(
          R.layout.medialibrary_serverlist, null);
      break;
    }
  }

  //---------------------------------------------------------------------------
  // implementation of View.OnClickListener
  // handles edit, delete and cancel buttons.
  //---------------------------------------------------------------------------
  @Override
  public void onClick(View source) {
    switch (source.getId()) {
    case R.id.edit_btn:
      LogUtil.d("R.id.edit_btn");

      // GA update
      GaUtil.doSendView(getContext(), "Music Server Playlist Edit");

      // The edit screen gets its own copy of the parameters, so mParams is left as it was.
      Bundle bundle = new Bundle();
      bundle.putAll(mParams);
      mController.getTransitionManager().open(
          R.layout.medialibrary_playlist_edit, bundle);
      break;
    case R.id.delete_btn:
      GaUtil.doSendView(getContext(), "Music Server Playlist Delete");
      LogUtil.d("R.id.delete_btn");
      // The first delete tap, from the menu row, shows the confirm bar, and a tap on the bar's own
      // button deletes. After a successful delete the screen goes back to the playlist top; if no
      // row was removed, the bar stays open.
      if ((mDeletePlaylistTabBar == null) || (! source.getParent().equals(mDeletePlaylistTabBar))) {
        showDeletePlaylistTabBar();
      } else if (deletePlaylist()) {
        mController.getTransitionManager().backTo(
            R.layout.medialibrary_playlist_top);
      }
      break;
    case R.id.cancel_btn:
      LogUtil.d("R.id.cancel_btn");
      hideDeletePlaylistTabBar();
      break;
    }
  }

  //---------------------------------------------------------------------------
  // implementation of OnItemClickListener
  //---------------------------------------------------------------------------
  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
    // position counts the two header rows, so position 2 is cursor row 0. With an empty playlist,
    // neither shuffle nor an entry tap does anything.
    Cursor cursor = mAdapter.getCursor();
    boolean hasMusicFiles = (0 < cursor.getCount());
    if (0 == position) {
      // header: edit buttons, nop.
    } else if (1 == position) {
      // header: shuffle
      if (hasMusicFiles) {
        startPlayback(null);
      }
    } else if (hasMusicFiles) {
      // music files. start playback.
      cursor.moveToPosition(position - mListView.getHeaderViewsCount());
      startPlayback(cursor.getString(Adapter.Query.COLUMN_OBJECT_ID));
    }
  }

  /**
   * A null or empty contentId plays the whole playlist shuffled; otherwise playback starts at that
   * content, unshuffled. The UI is locked and progress is shown at once, and the callback later
   * hides the progress.
   */
  private void startPlayback(final String contentId) {
    final Context cxt = getContext();
    final ServiceAdapter sa = mController.getServiceAdapter();
    mController.setUILockState(true);
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... v) {
        // Playback is stopped before the playback list is cleared and refilled with this
        // playlist's entries sorted by entry_number, and the play command is built only after
        // that.
        sa.executeDLNAPlaybackCommand(
            mCmdBuilder.reset().stop().withEndPlaybackControl().build());
        Utility.clearPlaybackList(cxt);
        Utility.addPlaybackContents(cxt, mAdapter.mUri, null, null,
            "entry_number");
        if (TextUtils.isEmpty(contentId)) {
          mCmdBuilder.reset().play().withShuffled(true);
        } else {
          mCmdBuilder.reset().play().withContent(contentId).withShuffled(false);
        }
        // Set before the command is sent, so a status event that follows right away still finds a
        // pending start.
        mPendingPlaybackStart = true;
        sa.executeDLNAPlaybackCommand(mCmdBuilder.build());
        return null;
      }
    }.execute();
    mController.showProgress(R.string.M05_now_loading);
  }



  //---------------------------------------------------------------------------
  // private methods: delete playlist
  //---------------------------------------------------------------------------
  private void showDeletePlaylistTabBar() {
     LogUtil.IN();
    // Inflated only while no bar is shown; further delete taps from the menu row add nothing.
    if (mDeletePlaylistTabBar == null) {
      LogUtil.w("Display M08");
      mDeletePlaylistTabBar =
          (ViewGroup) mController.inflateLayoutInExtraTabBar(
              R.layout.medialibrary_playlist_delete_tabbar);
      TextView v = (TextView) mDeletePlaylistTabBar.findViewById(R.id.delete_btn);
      v.setOnClickListener(this);
      v.setTextColor(getContext().getResources().getColor(R.color.red));
      mDeletePlaylistTabBar.findViewById(R.id.cancel_btn).setOnClickListener(this);
    }
  }
  /**
   * Listeners are detached before the bar is destroyed, and the field is cleared so the next
   * delete tap shows a new bar.
   */
  private void hideDeletePlaylistTabBar() {
    if (mDeletePlaylistTabBar != null) {
      mDeletePlaylistTabBar.findViewById(R.id.cancel_btn).setOnClickListener(null);
      mDeletePlaylistTabBar.findViewById(R.id.delete_btn).setOnClickListener(null);
      mController.destroyLayoutInExtraTabBar();
      mDeletePlaylistTabBar = null;
    }
  }

  private boolean deletePlaylist() {
    Uri uri = LocalData.MediaLibraryPlaylist.CONTENT_URI;
    ContentResolver cr = getContext().getContentResolver();
    // True only when at least one playlist row with this id was removed.
    return cr.delete(uri, "_id=" + mPlaylistId ,null) != 0;
  }

  private class ServiceDLNACallback2Stub extends IServiceDLNACallback2Stub {
    public ServiceDLNACallback2Stub(Handler uiThreadHandler) {
      super(uiThreadHandler);
    }

    /**
     * Passes the bundle to the base class's default handling instead of acting on it here.
     */
    @Override
    public void onPlaybackStatusChange(Bundle bundle) throws RemoteException {
      onPlaybackStatusChangeDefault(bundle);
    }

    @Override
    protected void onPlaybackStatusChangeImpl(Bundle bundle) {
      // Both checks require a pending start, so only the first matching event acts, and the flag
      // is then cleared. STATE_PLAYING opens the playback screen. Any command_result other than
      // RESULT_OK unlocks the UI and shows an alert.
      if ((mPendingPlaybackStart) && (bundle.containsKey("play_state")) &&
          (bundle.getInt("play_state") == DMDevicePlaybackStatus.STATE_PLAYING)) {
        mController.startPlaybackActivity();
        mPendingPlaybackStart = false;
        mController.hideProgress();
      }
      if ((mPendingPlaybackStart) && (bundle.containsKey("command_result")) &&
          (bundle.getInt("command_result") != DMDevicePlaybackStatus.RESULT_OK)) {
        mController.setUILockState(false);
        mPendingPlaybackStart = false;
        mController.hideProgress();
        CommonAlertDialog dialog = new CommonAlertDialog(
            PlaylistEntryList.this.getContext(), R.string.P16_message, R.string.P16_ok);
        mController.showAlertDialog(dialog);
      }
    }
  }

  //---------------------------------------------------------------------------
  // private class Adapter: CursorAdapter for entry list
  //---------------------------------------------------------------------------
  private static class Adapter extends CursorAdapter {
    /**
     * The order of PROJECTION must match the COLUMN_ indexes that onItemClick and bindView use to
     * read the cursor.
     */
    private interface Query {
      String[] PROJECTION = new String[] {
        "_id",           // 0
        "server_udn",    // 1
        "object_id",     // 2
        "title",         // 3
        "album",         // 4
        "artist"         // 5
      };
      int COLUMN_ID = 0;
      int COLUMN_SERVER_UDN = 1;
      int COLUMN_OBJECT_ID = 2;
      int COLUMN_TITLE = 3;
      int COLUMN_ALBUM = 4;
      int COLUMN_ARTIST = 5;
    }

    private Context mContext;
    private long mPlaylistId;
    private Cursor mCursor;
    /**
     * The entry URI of the playlist; startPlayback also reads it to fill the playback list.
     */
    private Uri mUri;

    public Adapter(Context context) {
      // autoRequery is on, so change notifications on the cursor refresh the list.
      super(context, null, true);
      mContext = context;
    }

    /**
     * The cursor's notification URI is the same entry URI, so changes to this playlist's entries
     * reach the adapter. A null cursor is passed on as is, and the list stays empty.
     */
    public void start(long playlistId) {
      mPlaylistId = playlistId;
      mUri = LocalData.MediaLibraryPlaylist.Entry.createUriFromPlaylistId(playlistId);
      mCursor = mContext.getContentResolver().query(
          mUri, Query.PROJECTION, null, null,
          "entry_number");
      if (mCursor != null) {
        mCursor.setNotificationUri(mContext.getContentResolver(), mUri);
      }
      changeCursor(mCursor);
    }

    /**
     * changeCursor closes the old cursor; clearing mCursor drops the last reference to it.
     */
    public void finish() {
      changeCursor(null);
      mCursor = null;
    }



    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      // Only row 0 shows a header, with empty text. The others hide it explicitly because a
      // recycled row may still carry one.
      if (view instanceof ListItemWithHeaderView) {
        ListItemWithHeaderView listItem = (ListItemWithHeaderView) view;
        listItem.getMainTextView().setText(cursor.getString(Query.COLUMN_TITLE));

        // suppress artist - album string: the subtitle is always hidden.
        listItem.getSubTextView().setVisibility(View.GONE);

        if (cursor.getPosition() == 0) {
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
      ListItemWithHeaderView view = (ListItemWithHeaderView) LayoutInflater.from(context).inflate(
          R.layout.list_item_with_header, parent, false);
      // Hidden once when each row is created, since bindView never shows it.
      view.getActionImageView().setVisibility(View.GONE);
      return view;
    }
  }
}
