/*
 * Shows one container of a DLNA media server as a list, with a search row and a shuffle row as
 * list headers, an alphabetical index selector, and slide animations when moving into or out of a
 * container. initialize registers for service playback events and schedules startRemoteQuery.
 * doRemoteQuery asks the service for the container's contents and sets the title, and the inner
 * Adapter reads the rows from the RemoteDataCache provider. The screen hears of query progress
 * through onQueryBegin and onQueryFinished, which lay out the index selector and restore the list
 * position. Tapping an audio item or the shuffle row rebuilds the playback list on a worker
 * thread, sends a play command and waits on playback status events, which open the playback screen
 * on success or unlock the UI on failure or after a ten-second timeout. The root object id and
 * container history are kept in MyState so a restored screen returns to the same place.
 */
package com.zendanor.Cocoon.localcontents;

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

import com.zendanor.Cocoon.LocalContents;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.ServiceAdapter;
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

public class ContentList extends ContentListBase implements
		ContentScreenCommon,
		TabBar.OnTabClickListener,
		LocalContents.OnNavigationBarButtonClickListener,
		AsyncQueryListener,
		AdapterView.OnItemClickListener,
		View.OnClickListener,
		IndexSelector.OnIndexClickListener,
        View.OnTouchListener {
	public static final int SCREEN_KIND = R.layout.localcontents_contentlist;
	private static final boolean ENABLE_ANIMATION = true;
	/**
	 * Milliseconds that the loading progress stays up after a container animation starts; see
	 * mAnimationListener.
	 */
	public static final int DELAY_USER_OPERATION = 200;
	private static final boolean ALWAYS_ENABLE_SEARCH = false;

	private static final String SKIN_KEY_SEARCH_ACTION = "icon_searchpress";
    private static final String SKIN_DEFAULT_ALBUM_ICON = "icon_default_album";
	
	/**
	 * Copy of the screen's init params, filled by processInitParams in initialize; it is passed on
	 * to the search result screen and saved in MyState.
	 */
	private Bundle mParams = new Bundle();
	/**
	 * Container that acts as this screen's root: the back button leaves the screen instead of
	 * going up when the current container equals it.
	 */
	private String mRootObjectId;
	private ListView mListView;
	private Drawable mListBackground;
	/**
	 * True while the list's own background is stashed in mListBackground and replaced by the dim
	 * color, so a second openSearchbox does not overwrite the stashed original with the dim color.
	 */
	private boolean mListDimmed;
	private Adapter mAdapter;
	private ListItemWithHeaderView mSearchRowView;
	private SearchboxView mSearchboxView;
	private int mCancelButtonId;
	/**
	 * Window token of the search edit field, taken when the search box opens and used later to
	 * hide the soft keyboard.
	 */
	private IBinder mEditorWindowToken;
	private boolean mMediaServerSearchable;
	private Handler mHandler;
	private View mGrayView;
	private ImageView mAnimLayer;
	private Animation mOpenEnter, mOpenExit;
	private Animation mCloseEnter, mCloseExit;
	private FixedIndexSelector mIndexSelector;
	private String[] mIndexSections;
	/**
	 * True from when onQueryFinished posts mOnAfterQueryFinished until it runs; while set,
	 * onQueryBegin does not save the list position, so the saved position waiting to be restored
	 * is not overwritten.
	 */
	private boolean mPendingAfterQueryFinished;
	/**
	 * Snapshot of the list shown in mAnimLayer during a container animation; it is recycled when
	 * the animation ends, when a new snapshot is taken, and on detach.
	 */
	private Bitmap mDrawingCache;
	
	private ListItemWithHeaderView mShuffleRowView;
	
	private LocalContents.ActivityController mController;
	private IServiceDLNACallback2Stub mCallback;
	private String mServerUdn;
	/**
	 * True from when a play command is prepared until playback is seen starting, a failing command
	 * result arrives, or mPlayCancel fires.
	 */
	private boolean mPendingPlaybackStart;
	/**
	 * Set by mPlayByPosition five seconds after the command; from then on a rising play_position
	 * also counts as playback having started.
	 */
	private boolean mPendingPlaybackStartHelper;
	/**
	 * Last play_position seen while the position check is active; it starts at 0 for each play
	 * request.
	 */
	private int mPendingPlaybackStartHelperOldRelTime;
	/**
	 * Reused for each play request; startPlayback resets it before adding the play options.
	 */
	private DMDeviceCommandBuilder mCmdBuilder = new DMDeviceCommandBuilder();

    /**
     * Posted with a five-second delay by startPlayback; it turns on the position-based start check
     * in onPlaybackStatusChangeImpl.
     */
    protected Runnable mPlayByPosition = new Runnable() {
		
		@Override
		public void run() {
			mPendingPlaybackStartHelper = true;
		}
	};
	
    /**
     * Posted with a ten-second delay by startPlayback; if playback has not been confirmed by then,
     * it gives up through playCancel without an alert.
     */
    protected Runnable mPlayCancel = new Runnable() {
		
		@Override
		public void run() {
			playCancel();
		}
	};
	
	/**
	 * Columns read for a tapped row in onItemClick to decide between opening a container, starting
	 * playback or showing an alert.
	 */
	private static final String[] PROJ_ON_ITEM_CLICK = new String[] {
		"object_id",
		"is_container",
		"type",
	};
	
	/** DLNA playback event. */
	private static final String[] PLAYBACK_EVENTS = new String[] {
		"play_state",
		"command_result",
		"play_position",
		"play_duration",
	};
	
	/**
	 * Receives service events for this screen; it is built with the UI thread handler in
	 * initialize and unregistered in onDetachedFromWindow.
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
			// Only the loss of the server being browsed matters; the alert is shown and the
			// running remote query is stopped.
			if (mServerUdn.equals(udn)) {
				CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.P14_message, R.string.P14_ok);
				mController.showAlertDialog(dialog);
				stopRemoteQuery();
			}
		}
		
		@Override
		public void onPlaybackStatusChange(Bundle status) throws RemoteException {
			onPlaybackStatusChangeDefault(status);
		}
		
		@Override
		protected void onPlaybackStatusChangeImpl(Bundle status) {
            // A pending start ends as success once play_state reports STATE_PLAYING. Both timers
            // are removed so neither the position check nor the cancel runs afterwards.
            if (mPendingPlaybackStart && status.containsKey("play_state") &&
                    status.getInt("play_state") == DMDevicePlaybackStatus.STATE_PLAYING) {
            	mPendingPlaybackStart = false;
            	mPendingPlaybackStartHelper = false;
            	mController.getUIThreadHandler().removeCallbacks(mPlayByPosition);
            	mController.getUIThreadHandler().removeCallbacks(mPlayCancel);
            	mController.startPlaybackActivity();
				mController.hideProgress();
            }
			
            // While a start is pending, any command_result other than RESULT_OK ends the wait as a
            // failure. The UI is unlocked and the P16 alert is shown.
            if (mPendingPlaybackStart && status.containsKey("command_result") &&
                    status.getInt("command_result") != DMDevicePlaybackStatus.RESULT_OK) {
            	mPendingPlaybackStart = false;
            	mPendingPlaybackStartHelper = false;
            	mController.getUIThreadHandler().removeCallbacks(mPlayByPosition);
            	mController.getUIThreadHandler().removeCallbacks(mPlayCancel);
				mController.setUILockState(false);
				mController.hideProgress();
				
				//errorMessage
				CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.P16_message, R.string.P16_ok);
				mController.showAlertDialog(dialog);
            	LogUtil.d("<T.Sato> DMDevicePlaybackStatus.KEY_COMMAND_RESULT " + status.getInt("command_result"));
            }
            
            // Fallback start check that runs only after the five-second mark. Success needs a
            // position above the previous report, and the previous report must itself be above 0.
            // For reports 0, 3 and then 4: at 0 the previous is 0 and 0 is stored; at 3 the
            // previous 0 is not above 0 and 3 is stored; at 4, 4 > 3 and 3 > 0, so the playback
            // screen opens.
            if (mPendingPlaybackStart && mPendingPlaybackStartHelper && status.containsKey("play_position")) {
            	int pos = status.getInt("play_position");
            	if (pos > mPendingPlaybackStartHelperOldRelTime &&
            			mPendingPlaybackStartHelperOldRelTime > 0) {
                	mPendingPlaybackStart = false;
                	mPendingPlaybackStartHelper = false;
                	mController.getUIThreadHandler().removeCallbacks(mPlayByPosition);
                	mController.getUIThreadHandler().removeCallbacks(mPlayCancel);
                	mController.startPlaybackActivity();
					mController.hideProgress();
				}
				mPendingPlaybackStartHelperOldRelTime = pos;
            }
		}
	}

	public ContentList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContentList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContentList(Context context) {
		super(context);
	}
	
	/**
	 * Number of rows the list must exceed before the index selector and section header texts are
	 * shown. It is how many thumbnail-height rows fit in the display height, less 3906 divided by
	 * that height (integer division), less one more when the height is exactly 960. For a
	 * thumbnail height of 96 and a height of 960: 10 - 4 - 1 = 5.
	 */
	public int GetAlphabetIndexRowCount() {
		float fThumbnailHeight = getContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
		int logicalDisplayHeight = mController.getDisplayHeight();
		int displayCount  = (int)(logicalDisplayHeight / fThumbnailHeight);
		int displayCountUnder  = 3906 / logicalDisplayHeight;
		
		int displayMoreCount;
		if(logicalDisplayHeight == 960) {
			displayMoreCount = 1;
		} else {
			displayMoreCount = 0;
		}
		int rows = displayCount - displayCountUnder - displayMoreCount;
		
		return rows;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The empty view takes the list's place when the adapter has no rows.
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setEmptyView(findViewById(android.R.id.empty));
		
		mGrayView = findViewById(R.id.gray_frame);
		
		mIndexSelector = (FixedIndexSelector) findViewById(R.id.index_selector);
		mIndexSelector.setOnIndexClickListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The adapter is released first, then the animation snapshot, then the service callback is
		// unregistered, all before the view leaves the window.
		if (mAdapter != null) {
			mAdapter.finish();
		}
		this.destroyAnimation();
		// Drops events the callback has not yet delivered so none reach this screen after it is
		// detached.
		mCallback.cancelPendingNotification();
		
		ServiceAdapter sa = mController.getServiceAdapter();
		sa.unregisterDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);
		sa.unregisterCallback(mCallback);
		super.onDetachedFromWindow();
	}

	@Override
	public void initialize(LocalContents.ActivityController controller, Bundle params, TransitionManager.State state) {
		Context context = getContext();
		mHandler = new Handler();
		
		//initprocess.
		LocalContents.ScreenCommon.processInitParams(mParams, params, state);
		// A server udn is required; without one the screen cannot browse and initialize throws
		// InternalError.
		mServerUdn = mParams.getString("server_udn");
		mRootObjectId = mParams.getString("object_id");
		if (TextUtils.isEmpty(mServerUdn)) {
			throw new InternalError();
		}
		
		if (TextUtils.isEmpty(mRootObjectId)) {
			// A missing object_id falls back to the server root container.
			mRootObjectId =  SERVER_ROOT_OBJECT_ID;
		}

		// A restored state overrides the root from params and brings back the container history; a
		// fresh screen starts its history at the root with no saved list position.
		if (state != null && state instanceof MyState) {
			MyState myState = (MyState) state;
			mRootObjectId = myState.mRootObjectId;
			restoreHistoryFromState(myState);
		} else {
			initHistory(mRootObjectId);
			clearListPosition();
		}
        GaUtil.doSendView(getContext(), "Local Music Top Browse"); 
	
		mController = controller;
		
		//NavigationBar
		mController
			.setTitle(R.string.M01_source_localcontents)
			.setOnNavigationBarButtonClickListener(this)
			.setLeftButtonVisible(false)
			.setRightButtonVisible(false)
			.updateNavigationBar()
			;
		
		//TabBar
		mController
			.setActiveTab(2)
			.setTabButtonEnabled(1, true)
			.setTabButtonEnabled(2, true)
			.setOnTabButtonClickListener(this)
			;
		
		ServiceAdapter sa = mController.getServiceAdapter();
		// The callback gets the UI thread handler, and the playback events registered next are
		// what feed onPlaybackStatusChangeImpl.
		mCallback = new ServiceDLNACallback2Stub(mController.getUIThreadHandler());
		sa.registerCallback(mCallback);
		sa.registerDLNAPlaybackNotificationEvents(PLAYBACK_EVENTS, false);
		
		// Clears any pending playback start left from before this initialize.
		mPendingPlaybackStart = false;
		mPendingPlaybackStartHelper = false;
		LayoutInflater inflater = LayoutInflater.from(context);
		
		//search
		mSearchRowView = (ListItemWithHeaderView) inflater.inflate(R.layout.list_item_with_header, mListView, false);
		mSearchRowView.getMainTextView().setText(R.string.M01_search_text);
		mSearchRowView.setSkinForImage(mSearchRowView.getActionImageView(), SKIN_KEY_SEARCH_ACTION);
		
		// The search row is the first list header; it is visible only while the server counts as
		// searchable, which is set to true just below.
		mListView.addHeaderView(mSearchRowView, null, true);
		mMediaServerSearchable = true;
		mSearchRowView.getItemView().setVisibility(mMediaServerSearchable ? View.VISIBLE : View.GONE);
		
		//shuffle row
		mShuffleRowView = (ListItemWithHeaderView) inflater.inflate(R.layout.list_item_with_header, mListView, false);
		mShuffleRowView.getMainTextView().setText(R.string.M01_shuffle);
		
        // The shuffle row's left image is wrapped in a holder so updateShuffleViewArtwork in
        // doRemoteQuery can set its artwork through the view's tag.
        SingleArtworkLoadListener.ViewHolder shuffleRowViewHolder = new SingleArtworkLoadListener.ViewHolder();
        shuffleRowViewHolder.mArtworkView = mShuffleRowView.getLeftImageView();
        mShuffleRowView.setTag(shuffleRowViewHolder);
		
		// The shuffle row is the second header and starts hidden; mOnAfterQueryFinished shows it
		// once the listing holds a playable item and the app is not in demo mode.
		mListView.addHeaderView(mShuffleRowView, null, true);
		mShuffleRowView.getItemView().setVisibility(View.GONE);
		
		//editor
		mGrayView.setBackgroundColor(Color.argb(0x7f, 0x00, 0x00, 0x00));
		mGrayView.setOnTouchListener(this);
		mGrayView.setEnabled(true);
		
		//Animation
		initAnimation(context);
		
		mAdapter = new Adapter(this);
		mAdapter.setSectionHeaderVisible(true);
		mAdapter.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		// Passes the controller, server, adapter and list to the base class; it must come after
		// the adapter is set on the list.
		initialize(mController, mServerUdn, mAdapter, mListView);
		
		// The first remote query is posted, with a 250 ms delay at the server root and none
		// otherwise.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startRemoteQuery();
			}
		}, mRootObjectId.equals(SERVER_ROOT_OBJECT_ID) ? 250L : 0L);
	}

	@Override
	public TransitionManager.State getCurrentState() {
		// Records the current root and history so initialize can bring back the same container
		// when this state comes back.
		MyState state = new MyState(mParams, mRootObjectId);
		saveHistoryForState(state);
		return state;
	}

	@Override
	public void onClick(int button) {
		closeSearchbox();
		switch (button) {
		// Button 0 is the navigation back button. At the screen's root container, or when no
		// current container is known, the whole screen goes back; otherwise the list animates back
		// and shows the parent container.
		case 0:
			stopRemoteQuery();

			String objectId = getCurrentContainerId();
			LogUtil.d("objectId=" + objectId);
			if (objectId == null || objectId.equals(mRootObjectId)) {
				mController.getTransitionManager().back();
			} else {
				startCloseAnimation();
				backContainer();
			}
			break;
		}
	}

	@Override
	public void onTabClick(TabBar bar, int tabId) {
		closeSearchbox();
		switch (tabId) {
		// Tab 0 closes the activity and tab 1 opens the playlist top screen as a new root for the
		// same server; any other tab does nothing here.
		case 0:
			stopRemoteQuery();
			mController.finishActivity();
			break;
		case 1:
			stopRemoteQuery();
			Bundle params = new Bundle();
			params.putString("server_udn", mServerUdn);
			mController.getTransitionManager().newRoot(R.layout.localcontents_playlist_top, params);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		LogUtil.IN("position=" + position);
		
		// Disabled rows, such as audio items without a resource (see bindView), ignore taps.
		if (!view.isEnabled()) {
			return;
		}
		
		closeSearchbox();
		
		if (view.equals(mSearchRowView)) {
			stopRemoteQuery();
			openSearchbox();
			
		} else if (view.equals(mShuffleRowView)) {
			if (mAdapter.hasPlayableItem()) {
				//shuffle
				stopRemoteQuery();
				startPlayback(null);
			}
		} else {
			// List positions count the two header rows, so they are subtracted to get the adapter
			// position; for example, list position 2 is adapter row 0.
			id = mAdapter.getItemId(position - mListView.getHeaderViewsCount());
			ContentValues values = new ContentValues();
			try {
				// If the row's values cannot be read, which Utility reports as InternalError, the
				// tap is ignored.
				Utility.fillMediaServerContentValues(getContext(), RemoteDataCache.MediaServerContent.CONTENT_URI, id, PROJ_ON_ITEM_CLICK, values);
			} catch (InternalError e) {
				return;
			}
			
			String objectId = values.getAsString("object_id");
			// Placeholder rows stand in for content that has not been loaded and do nothing when
			// tapped.
			if (RemoteDataCache.MediaServerContent.PLACEHOLDER_OBJECT_ID.equals(objectId)) {
				return;
			}
			
			boolean isContainer;
			Integer temp = values.getAsInteger("is_container");
			// A missing is_container counts as not a container.
			isContainer = (temp != null && temp.intValue() == 1) ? true : false;
			if (isContainer) {
				stopRemoteQuery();
				startOpenAnimation();
				browseContainer(objectId);  
			} else {
				int type;
				temp = values.getAsInteger("type");
				// A missing type counts as 0; only TYPE_AUDIO rows start playback and any other
				// non-container shows the P16 alert.
				type = (temp != null) ? temp.intValue() : 0;
				if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == type) {	
					stopRemoteQuery();
					startPlayback(objectId);  
                } else {
                	CommonAlertDialog dialog = new CommonAlertDialog(getContext(), R.string.P16_message, R.string.P16_ok);
    				mController.showAlertDialog(dialog);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == mCancelButtonId) {
			closeSearchbox();
		}
	}

    @Override
    public boolean onTouch(View view, MotionEvent event) {
    	// Only touches on the gray dim layer are consumed; each one closes the search box.
    	if (view.equals(mGrayView)) {
    		closeSearchbox();
    		return true;
    	}
        return false;
    }
    
	/**
	 * Starts playback of the current container's audio, shuffled when objectId is null or empty,
	 * or from objectId otherwise. The UI is locked here and progress shown; the worker thread sets
	 * the input source, waits 1.5 s, rebuilds the playback list and sends the command. Success,
	 * failure and the timeout are then handled by onPlaybackStatusChangeImpl, mPlayByPosition and
	 * mPlayCancel, each of which hides the progress.
	 */
	private void startPlayback(final String objectId) {
		final Context context = getContext();
		final ServiceAdapter sa = mController.getServiceAdapter();
		
        mController.setUILockState(true);
        
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// In demo mode the input source is LOCALCONTENTS instead of SERVER.
				if (mController.getServiceAdapter().isDemoMode()) {
	        		mController.getServiceAdapter().setInputSource(InputSource.Type.LOCALCONTENTS);
	        	} else {
	        		mController.getServiceAdapter().setInputSource(InputSource.Type.SERVER);
	        	}
	        	waitMS(1500L);
				
				// Create playback list.
				Utility.clearPlaybackList(context);
				// The playback list uses the adapter's current server and container selection args
				// and sort order, with an added type=1 filter, so it holds the listed audio items
				// in list order.
				Utility.addPlaybackContents(
						context,
						RemoteDataCache.MediaServerContent.CONTENT_URI,
						"server_udn=? AND parent_id=? AND type=1",
						mAdapter.mSelectionArgs,
						mAdapter.mQueryOrderBy);
				
				// An empty object id plays the whole list shuffled; otherwise playback starts at
				// that item in list order.
				if (TextUtils.isEmpty(objectId))
					mCmdBuilder.reset().play().withShuffled(true);
				else
					mCmdBuilder.reset().play().withContent(objectId).withShuffled(false);
				
				// The pending flag and the position baseline are set before the command is handed
				// to the service, on the worker thread. The two timers run on the UI thread handler,
				// and every path that ends the wait removes both.
				mPendingPlaybackStart = true;
				mPendingPlaybackStartHelper = false;
				mPendingPlaybackStartHelperOldRelTime = 0;
				mController.getUIThreadHandler().postDelayed(mPlayByPosition, 5000L);
				mController.getUIThreadHandler().postDelayed(mPlayCancel, 10000L);
				
				sa.executeDLNAPlaybackCommand(mCmdBuilder.build());
				
				return null;
			}
		};
		task.execute();
		
		mController.showProgress(R.string.S01_loading);
	}
	
    /**
     * Blocks the calling thread; startPlayback calls it only from its worker thread. An interrupt
     * ends the wait early and is only logged.
     */
    protected void waitMS(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

    /**
     * Timeout path: it clears the pending start and both timers, then unlocks the UI and hides
     * progress without an alert.
     */
    protected void playCancel() {
    	mPendingPlaybackStart = false;
   		mPendingPlaybackStartHelper = false;
		mController.getUIThreadHandler().removeCallbacks(mPlayByPosition);
		mController.getUIThreadHandler().removeCallbacks(mPlayCancel);
		mController.setUILockState(false);
		mController.hideProgress();
	}
    
	private void openSearchbox() {
		// Nothing opens when the server is not searchable.
		if (!mMediaServerSearchable) {
			return;
		}
		
		mGrayView.setVisibility(View.VISIBLE);
		if (!mListDimmed) {
			mListBackground = mListView.getBackground();
			mListView.setBackgroundDrawable(null);
			mListDimmed = true;
		}
		mListView.setBackgroundColor(Color.argb(0x7f, 0x00, 0x00, 0x00));
		mListView.setEnabled(false);
		
		// The search row's normal item is hidden and the inflated search box takes its place
		// inside the same header view.
		mSearchRowView.getItemView().setVisibility(View.GONE);

		SearchboxView view = (SearchboxView) LayoutInflater.from(getContext()).inflate(R.layout.localcontents_searchbox, mSearchRowView, false);
		// If the search box cannot be made, the row's normal item is shown again.
		if (view != null) {
			view.setOnEditorActionListener(mSearchboxActionListener);
			// The returned id is the cancel button's view id, which onClick(View) matches to close
			// the box.
			mCancelButtonId = view.setOnCancelClickListener(this);
			mSearchboxView = view;
			mSearchRowView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			View viewEdit = view.findViewById(R.id.edit_search);
			mEditorWindowToken = viewEdit.getWindowToken();

			InputMethodManager imm = getInputMethodManager();
			viewEdit.requestFocus();
			imm.showSoftInput(viewEdit, InputMethodManager.SHOW_IMPLICIT);
		} else {
			mSearchRowView.findViewById(R.id.list_item).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Undoes openSearchbox: it hides the dim layer, puts back the stashed list background,
	 * re-enables the list, removes the search box and hides the keyboard. Many actions call it
	 * whether or not the box is open.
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
		mSearchRowView.getItemView().setVisibility(mMediaServerSearchable ? View.VISIBLE : View.GONE);

		InputMethodManager imm = getInputMethodManager();
		imm.hideSoftInputFromWindow(mEditorWindowToken, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private TextView.OnEditorActionListener mSearchboxActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only Enter key events are handled. Key-up returns true so a search runs once per key
			// press, on key-down. Callbacks with no key event or with empty text return false.
			if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					return true;
				}

		        String text;
		        
	        	text = v.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					//start search result
					stopRemoteQuery();
					
					InputMethodManager imm = getInputMethodManager();
					imm.hideSoftInputFromWindow(mEditorWindowToken, InputMethodManager.HIDE_IMPLICIT_ONLY);
					
					Bundle params = new Bundle();
					params.putAll(mParams);
					// The search result screen searches within the container being shown, not the
					// screen's root.
					params.putString("object_id", getCurrentContainerId());
					params.putString("search_text", text);
					mController.getTransitionManager().open(R.layout.localcontents_contentsearchresult, params);

					// The search box closes after the new screen is opened.
					closeSearchbox();
					return true;
				}
			}
			
	        return false;
		}
	};
	
	@Override
	protected int doRemoteQuery(String objectId, String searchText) {
		ServiceAdapter sa = mController.getServiceAdapter();
		int count;
		
		count = sa.startGetContentList(objectId, searchText, mAdapter.mIsPlaylistContainer ? "1" : "0");
		String titleText = updateShuffleViewArtwork(objectId, searchText, (SingleArtworkLoadListener.ViewHolder) mShuffleRowView.getTag());
		if (titleText == null) {
			mController.setTitle(R.string.M01_source_localcontents)
				.setLeftButtonToBack()
				.setRightButtonToNowPlaying()
				.updateNavigationBar()
				;
		} else {
			mController.setTitle(titleText)
				.setLeftButtonToBack()
				.setRightButtonToNowPlaying()
				.updateNavigationBar()
				;
		}
		return count;
	}

	@Override
	public void onQueryBegin(boolean newQuery) {
		// Cancels a restore posted by an earlier onQueryFinished. For a requery of the same
		// listing, the current position is saved for the later restore unless a restore is still
		// pending; a new listing only updates the index selector.
		mController.getUIThreadHandler().removeCallbacks(mOnAfterQueryFinished);
		if (!newQuery) {
			if (!mPendingAfterQueryFinished) {
				saveListPosition();
			}
		} else {
			boolean index_selector_visiblity;
			// Album and playlist containers are sorted by track number and have no index selector.
			index_selector_visiblity = !mAdapter.mIsAlbumContainer && !mAdapter.mIsPlaylistContainer;
			setIndexSelectorVisible(index_selector_visiblity);
		}
	}
	
	@Override
	public void onQueryFinished() {
		// Section texts come from the cursor just loaded, so the selector is refreshed before the
		// position is restored.
		updateIndexSelector();

		// A right padding of 0 means the selector has not yet been applied to the list's layout,
		// so the restore is posted to run after layout; otherwise it runs now.
		if(!mAdapter.mIsAlbumContainer && (mListView.getPaddingRight() == 0)) {
			boolean index_selector_visiblity;
			index_selector_visiblity = !mAdapter.mIsAlbumContainer && !mAdapter.mIsPlaylistContainer;
			setIndexSelectorVisible(index_selector_visiblity);

			mController.getUIThreadHandler().post(mOnAfterQueryFinished);
			mPendingAfterQueryFinished = true;
		} else {
			mOnAfterQueryFinished.run();
		}
	}
		
	private Runnable mOnAfterQueryFinished = new Runnable() {

		@Override
		public void run() {
			// The header rows are shown again here because the open animation hides them.
			restoreListPosition();
			mPendingAfterQueryFinished = false;

			mSearchRowView.getItemView().setVisibility(mMediaServerSearchable ? View.VISIBLE : View.GONE);
			// The shuffle row is hidden in demo mode or when no row in the cursor is playable.
			mShuffleRowView.getItemView().setVisibility((mController.isDemoMode() || !mAdapter.hasPlayableItem()) ? View.GONE : View.VISIBLE);
		}
	};

	private void updateIndexSelector() {
		String[] indexes;
		// Album and playlist containers keep the selector's previous sections; others take the
		// adapter's section texts, with the search entry added when searching is possible.
		if (!mAdapter.mIsAlbumContainer && !mAdapter.mIsPlaylistContainer) {
			indexes = mAdapter.getSectionHeaders();
			if (indexes != null){
				if (mMediaServerSearchable) {
					mIndexSections = mIndexSelector.appendSearchIndex(indexes);
				} else {
					mIndexSections = indexes;
				}
				mIndexSelector.setSections(mIndexSections);
			}
		}
	}
	
	private void setIndexSelectorVisible(boolean visible) {
		if (visible) {
			mIndexSelector.setVisibility(View.VISIBLE);
			// The right padding keeps rows from running under the selector. A selector not yet
			// laid out has width 0, which onQueryFinished checks for.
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

	@Override
	public void onIndexClick(int indexPosition) {
		// Sections shown in the selector may include the search entry, which is not one of the
		// adapter's sections.
		LogUtil.d("clicked: " + mIndexSections[indexPosition]);
		
		Integer searchIndex = mIndexSelector.getSearchIndexPosition();
		if (searchIndex == null) {  // real section
			LogUtil.d("real section");
			
			// TODO:  How can I do to get pos directly?
			//   mIndexer.getPositionForSection is in Adapter, so pos is depending on the behavior of Adapter.
			//   the pos may be wrong after adapter change unintentionally.
			int pos = mAdapter.getPositionForSection(indexPosition);
			if (pos != ListView.INVALID_POSITION) {
				mListView.setSelectionFromTop(pos + mListView.getHeaderViewsCount(), 0);
			}
		} else {
			// The search entry jumps to list position 0, the search header row.
			if (searchIndex == indexPosition) { // "Search" section
				//Move ListView first item
				LogUtil.d("\"Search\" section");
				mListView.setSelectionFromTop(0, 0);
			} else {  // real section
				LogUtil.d("real section");
				
				// Entries after the search entry are shifted down by one to get the adapter's
				// section; for example, with the search entry at 0, selector entry 2 maps to
				// section 1.
				if (searchIndex < indexPosition) {
					indexPosition -= 1;
				}

				// TODO:  How can I do to get pos directly?
				//   mIndexer.getPositionForSection is in Adapter, so pos is depending on the behavior of Adapter.
				//   the pos may be wrong after adapter change unintentionally.
				int pos = mAdapter.getPositionForSection(indexPosition);
				if (pos != ListView.INVALID_POSITION) {
					// The adapter position is moved past the two header rows before scrolling.
					mListView.setSelectionFromTop(pos + mListView.getHeaderViewsCount(), 0);
				}
			}
		}
	}

	/**
	 * Only the exit animations get mAnimationListener, so the progress display and the cleanup
	 * happen once per transition.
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
		if (mDrawingCache != null && !mDrawingCache.isRecycled()) {
			mAnimLayer.setImageDrawable(null);
			mDrawingCache.recycle();
		}
		mDrawingCache = null;
	}

	/**
	 * Snapshots the current list into mAnimLayer; the snapshot plays the exit animation while the
	 * list, now loading the child container, plays the enter animation. The header rows stay
	 * hidden until mOnAfterQueryFinished shows them again.
	 */
	private void startOpenAnimation() {
		prepareAnimationLayer();
		mAnimLayer.startAnimation(mOpenExit);
		mListView.startAnimation(mOpenEnter);
		mSearchRowView.getItemView().setVisibility(View.GONE);
		mShuffleRowView.getItemView().setVisibility(View.GONE);
	}

	private void startCloseAnimation() {
	    prepareAnimationLayer();
        mAnimLayer.startAnimation(mCloseExit);
        mListView.startAnimation(mCloseEnter);
	}
	
	private void prepareAnimationLayer() {
	    // Free the old drawing cache
        if (mDrawingCache != null && !mDrawingCache.isRecycled()) {
            mAnimLayer.setImageDrawable(null);
            mDrawingCache.recycle();
        }   
	        
        // reset drawing cache
        int oldCachingQuality = mListView.getDrawingCacheQuality();
        boolean isCacheEnable = mListView.isDrawingCacheEnabled();
        mListView.setDrawingCacheEnabled(true);
        mListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        mDrawingCache = mListView.getDrawingCache().copy(Bitmap.Config.ARGB_4444, false);
        mListView.setDrawingCacheQuality(oldCachingQuality);
        mListView.setDrawingCacheEnabled(isCacheEnable);
        
        mAnimLayer.setImageBitmap(mDrawingCache);
        mAnimLayer.setVisibility(View.VISIBLE);
        
	}	
	
	private final Runnable delayUserOperation = new Runnable() 
    {
        public void run() 
        {
        	LogUtil.d("<T.Sato> delayUserOperation run()");
        	mController.hideProgress();
        }
    };
	
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			LogUtil.d("<T.Sato> onAnimationStart");
			mController.showProgress(R.string.S01_loading);
			// The progress shown when an animation starts is hidden by delayUserOperation after
			// DELAY_USER_OPERATION ms.
			mHandler.postDelayed(delayUserOperation, DELAY_USER_OPERATION);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			LogUtil.d("<T.Sato> onAnimationEnd");
			// The snapshot layer is hidden and the bitmap recycled once it is off screen;
			// mDrawingCache keeps the recycled reference, which later checks skip through
			// isRecycled.
			mAnimLayer.setVisibility(View.GONE);
			mAnimLayer.setImageDrawable(null);
			
			if (mDrawingCache != null && !mDrawingCache.isRecycled()) {
				mDrawingCache.recycle();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
	};
	
	/**
	 * Cursor adapter for one container's rows. startQuery decides from the container kind which
	 * URI and order to use. changeCursor builds the section indexer from the cursor extras, and
	 * each row's details are read lazily into Query.Content objects kept in a weak map.
	 */
	protected static class Adapter extends ContentListBase.Adapter {
		private ContentList mContentList;
		private Uri mQueryUri;
		private String mQueryOrderBy;
		private boolean mIsSectionHeaderVisible;
		/**
		 * Created on the first bind that needs artwork and reset on each requery and on finish.
		 */
		private ListArtworkLoadListener mOnArtworkLoadListener;
		/**
		 * Set by startQuery so that the next changeCursor, the first for the new container,
		 * decides whether section headers show.
		 */
		private boolean mPendingSectionHeaderVisibilityChange;
		private StringArraySectionIndexer mIndexer;
		/**
		 * Server udn and container id, in the order used by Query.BASE_SELECTION and reused by
		 * startPlayback.
		 */
		private String[] mSelectionArgs;
		private boolean mIsAlbumContainer;
		private boolean mIsPlaylistContainer;
		private String mObjectID;
		/**
		 * Keyed by row id; entries can drop once their keys are no longer referenced elsewhere,
		 * and getItem then reads the row again.
		 */
		private WeakHashMap<Long, Query.Content> mCachedContentMap = new WeakHashMap<Long, Query.Content>();

		public Adapter(ContentList contentList) {
			super(contentList.getContext());
			mContentList = contentList;
		}

		/**
		 * Redraws only when a cursor is already shown; before that, the setting waits for the
		 * first bind.
		 */
		public void setSectionHeaderVisible(boolean visible) {
			mIsSectionHeaderVisible = visible;
			if (getCursor() != null) {
				notifyDataSetChanged();
			}
		}
		
		public boolean isSectionHeaderVisible() {
			return mIsSectionHeaderVisible;
		}
		
		public String[] getSectionHeaders() {
			return mIndexer != null ? mIndexer.getSectionTexts() : null;
		}
		
		public int getPositionForSection(int section) {
			return mIndexer != null ? mIndexer.getPositionForSection(section) : ListView.INVALID_POSITION;
		}
		
		public int getSectionForPosition(int position) {
			return mIndexer != null ? mIndexer.getSectionForPosition(position) : ListView.INVALID_POSITION; 
		}
		
		/**
		 * Adapter position of the first row in the section that holds position, or
		 * INVALID_POSITION with no indexer.
		 */
		public int getSectionHeadPosition(int position) {
			if (mIndexer != null) { 
				int section = mIndexer.getSectionForPosition(position);
				return mIndexer.getPositionForSection(section);
			} else {
				return ListView.INVALID_POSITION;
			}
		}

		@Override
		public Query.Content getItem(int position) {
			// Details are read by row id; the cursor is moved to the position before the read.
			long id = getItemId(position);
			if (mCachedContentMap.containsKey(id)) {
				return mCachedContentMap.get(id);
			} else {
				getCursor().moveToPosition(position);
				Query.Content content = new Query.Content(mContext, id);
		        mCachedContentMap.put(id, content);
		        return content;
			}
		}

		@Override
		public void startQuery(String serverUdn, String objectId) {
			mSelectionArgs = new String[] {
				serverUdn,
				objectId,
			};
			
			// Album and playlist containers are listed by track_number with no section extras;
			// other containers by sort_title, with the URI asking for section headers.
			mIsAlbumContainer = Utility.isAlbumContainer(mContext, serverUdn, objectId);
			mIsPlaylistContainer =  Utility.isPlaylistContainer(mContext, serverUdn, objectId);
			if (mIsAlbumContainer || mIsPlaylistContainer) {
				mQueryUri = RemoteDataCache.MediaServerContent.CONTENT_URI;
				mQueryOrderBy = "track_number";
			} else {
				mQueryUri = RemoteDataCache.MediaServerContent.CONTENT_URI.buildUpon().appendQueryParameter(
						RemoteDataCache.MediaServerContent.EXTRA_SECTION_HEADERS, "true").build();
				mQueryOrderBy = "sort_title";
			}
			
			mObjectID =  objectId;
			mPendingSectionHeaderVisibilityChange = true;
			
			// Starts the new query; this is what later brings the first cursor to changeCursor.
			requery(true);
		}
		
		@Override
		protected void requery(boolean newQuery) {
			if (mOnArtworkLoadListener != null) {
				mOnArtworkLoadListener.reset();
			}
			queryAsync(
					mQueryUri,
					Query.PROJECTION,
					Query.BASE_SELECTION,
					mSelectionArgs,
					mQueryOrderBy,
					newQuery);
		}
		
		@Override
		public void changeCursor(Cursor cursor) {
			// At the server root headers are always hidden; elsewhere they show unless the
			// container is an album. It is called before the new cursor is installed.
			if (mPendingSectionHeaderVisibilityChange) {
				if (SERVER_ROOT_OBJECT_ID.equals(mObjectID)) {
					setSectionHeaderVisible(false);
				} else {
					setSectionHeaderVisible(!mIsAlbumContainer);
				}
				mPendingSectionHeaderVisibilityChange = false;
			}
			
			setNotificationUri(cursor, RemoteDataCache.MediaServerContent.CONTENT_URI);
			super.changeCursor(cursor);
			
			// The indexer exists only when the cursor's extras carry a sections array; its counts
			// array sizes each section.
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
			if (mOnArtworkLoadListener != null) {
				mOnArtworkLoadListener.reset();
				mOnArtworkLoadListener = null;
			}
		}
		
		/**
		 * Scans the cursor for any row whose type column (index 1, COLUMN_TYPE) is 1, the same
		 * value startPlayback filters on; a null or empty cursor gives false.
		 */
		public boolean hasPlayableItem() {
			boolean ret = false;
			Cursor cursor = getCursor();
			if (cursor != null) {
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					if (1 == cursor.getInt(1)) {
						ret = true;
						break;
					}
				}
			}
			return ret;
		}
		
		private static class ViewHolder extends ListArtworkLoadListener.ViewHolder {
			TextResizeView mMainText;
			TextResizeView mSubText;
		}

		@Override
		public void bindView(View view, Context context, int position) { 
			boolean sectionHeaderVisible = isSectionHeaderVisible();
			ViewHolder holder = (ViewHolder) view.getTag();
			
			Query.Content content;
			try {
				// If the row's details cannot be read, the view is left as it was.
				content = getItem(position);
			} catch (InternalError e) {
				LogUtil.i(e.getMessage());
				return;
			}

			holder.mArtworkUri = content.mArtworkUri;
			int type = content.mType;
			
			holder.mMainText.setText(content.mTitle);
			// The audio subtitle is "album - artist" when both are set, else whichever one is set,
			// else empty. For example, album X with artist Y gives "X - Y".
			String str = "";
			if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == type) {
				if (!TextUtils.isEmpty(content.mArtist)) {
					if (!TextUtils.isEmpty(content.mAlbum)) {
						str = content.mAlbum + " - " + content.mArtist;
					} else {
						str = content.mArtist;
					}
				} else if (!TextUtils.isEmpty(content.mAlbum)) {
					str = content.mAlbum;
				}
			}
			
			holder.mSubText.setText(str);
			// In album containers an empty subtitle is hidden; other audio rows always show it,
			// and other rows keep the visibility they had before.
			if (mIsAlbumContainer) {
				holder.mSubText.setVisibility(TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE);
			} else if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == type) {
				holder.mSubText.setVisibility(View.VISIBLE);
			}
			
			// Re-evaluated on each bind: the selector shows only when the list has more rows than
			// GetAlphabetIndexRowCount and the container is not an album.
			mContentList.setIndexSelectorVisible((mContentList.mListView.getCount() > mContentList.GetAlphabetIndexRowCount()) && !mIsAlbumContainer);
				
			if (!TextUtils.isEmpty(holder.mArtworkUri)) {
				// Artwork is requested only for audio items and album containers; the default
				// image is set right after, since the load is asynchronous.
				if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == type ||
                    RemoteDataCache.MediaServerContent.TYPE_CONTAINER_ALBUM == type) {
					if (mOnArtworkLoadListener == null) {
						mOnArtworkLoadListener = new ListArtworkLoadListener(mContext, new Handler());
					}
					mOnArtworkLoadListener.addPendingViewHolder(holder);
					AsyncThumbnailLoader.loadAsync(
							holder.mArtworkUri,
							0,
							mThumbnailWidth,
							mThumbnailHeight,
							mOnArtworkLoadListener);
				}
			}
			holder.mArtworkView.setImageResource(R.drawable.icon_defaultalbum);
			holder.mArtworkView.setVisibility(View.VISIBLE);
            
            
            // No have resource, can't play.
			view.setEnabled(!(RemoteDataCache.MediaServerContent.TYPE_AUDIO == type
					&& !content.mHasResource));

			if (view instanceof ListItemWithHeaderView) {
				ListItemWithHeaderView itemWithHeaderView = (ListItemWithHeaderView) view;
				// Placeholder and audio rows hide the action image; containers show it.
				itemWithHeaderView.getActionImageView().setVisibility(
						(RemoteDataCache.MediaServerContent.TYPE_PLACEHOLDER == type
						|| RemoteDataCache.MediaServerContent.TYPE_AUDIO == type)
						? View.GONE : View.VISIBLE);
				
				if (sectionHeaderVisible && mIndexer != null) {
					int section = getSectionForPosition(position);
					if (section == ListView.INVALID_POSITION) {
						return;
					}
					int sectionPosition = getPositionForSection(section);
					if (sectionPosition == ListView.INVALID_POSITION) {
						return;
					}
					// Only the first row of a section shows a header, and its text is set only
					// when the list is long enough to show the index selector.
					if (sectionPosition == position) {
						itemWithHeaderView.inflateHeader();
                        if ((mContentList.mListView.getCount() > mContentList.GetAlphabetIndexRowCount()) && !mIsAlbumContainer) {
                            itemWithHeaderView.setHeaderText(mIndexer.getSectionTexts()[section]);
                        }
					} else {
						itemWithHeaderView.setHeaderVisible(false);
					}
				} else {
				    // Without section headers, the first row gets an "ALL" header except at the
				    // server root.
				    if (position == 0) {
				        if (!SERVER_ROOT_OBJECT_ID.equals(mObjectID)) {
				            itemWithHeaderView.inflateHeader();
				            itemWithHeaderView.setHeaderText("ALL");				
				        } else {
		                    itemWithHeaderView.setHeaderVisible(false);
				        }
				    } else {
				        itemWithHeaderView.setHeaderVisible(false);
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

			if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == type) {
				return R.id.list_item_with_header_2line;
			} else {
				return R.id.list_item_with_header;
			}
		}
		
		protected int getNewViewLayoutId(Context context, int position) {
			int type;
			try {
				type = getItem(position).mType;
			} catch (InternalError e) {
				LogUtil.i(e.getMessage());
				type = 0;
			}
			
			if (RemoteDataCache.MediaServerContent.TYPE_AUDIO == type) {
				return R.layout.list_item_with_header_2line;
			} else {
				return R.layout.list_item_with_header;
			}
		}
		
		@Override
		public View newView(Context context, int position, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// The holder caches the row's text and image views for bindView; the skin key sets the
			// artwork view's default album icon.
			ListItemWithHeaderView view = (ListItemWithHeaderView) inflater.inflate(getNewViewLayoutId(context, position), parent, false);
			ViewHolder holder = new ViewHolder();
			holder.mMainText = view.getMainTextView();
			holder.mSubText = view.getSubTextView();
			holder.mArtworkView = view.getLeftImageView();
			view.setSkinForImage(holder.mArtworkView, SKIN_DEFAULT_ALBUM_ICON);
			view.setTag(holder);
			return view;
		}
		
		/**
		 * The list cursor projects only _id and type; the other details come per row from Content.
		 */
		static class Query {
			static final String[] PROJECTION = new String[] {
				"_id",
				"type",
			};

			static final int COLUMN_ID = 0;
			static final int COLUMN_TYPE = 1;
			
			static final String BASE_SELECTION = "server_udn=? AND parent_id=?";
			
			/**
			 * A row's display details read by id. sTmpValues is one static scratch container
			 * shared by every construction; a missing type or has_resource leaves the field at its
			 * default of 0 or false.
			 */
			static class Content {
				private static final String[] PROJECTION = new String[] {
					"type",
					"title",
					"artist",
					"album",
					"artwork_uri",
					"has_resource",
				};
				
				private static ContentValues sTmpValues = new ContentValues();
				int mType;
				String mTitle;
				String mArtist;
				String mAlbum;
				String mArtworkUri;
				boolean mHasResource;
				
				Content(Context context, long id) {
					Utility.fillMediaServerContentValues(context, RemoteDataCache.MediaServerContent.CONTENT_URI, id, PROJECTION, sTmpValues);
					Integer temp;
					
					temp = sTmpValues.getAsInteger("type");
					if (temp != null) {
						mType = temp.intValue();
					}
					mTitle = sTmpValues.getAsString("title");
					mArtist = sTmpValues.getAsString("artist");
					mAlbum = sTmpValues.getAsString("album");
					mArtworkUri = sTmpValues.getAsString("artwork_uri");
					
					temp = sTmpValues.getAsInteger("has_resource");
					if (temp != null) {
						mHasResource = (temp.intValue() == 1); 
					}
				}
			}
		}	
	}
	
	/**
	 * Adds the root object id to the base state so that a restored screen keeps the same root
	 * instead of the one from params.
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
