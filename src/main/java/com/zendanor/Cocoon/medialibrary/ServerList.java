/*
 * Shows the list of media servers in a pull-to-refresh list, asks the service to rediscover
 * servers, and opens a server's content list. initialize wires the navigation bar and adapter; on
 * a fresh open it starts a refresh and posts mCompleteRefresh after REFRESH_TIMEOUT, which the
 * adapter's query callbacks may run sooner. mCompleteRefresh ends the refresh and, if a
 * last-connected server UDN is stored, starts a worker thread that resolves its name and messages
 * a main-looper handler to open that server. Tapping a row stores its UDN and opens the content
 * list with the current screen saved on the history stack.
 */
package com.zendanor.Cocoon.medialibrary;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.zendanor.Cocoon.MediaLibrary;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.medialibrary.pulltorefresh.PullToRefreshBase;
import com.zendanor.Cocoon.medialibrary.pulltorefresh.PullToRefreshListView;
import com.zendanor.Cocoon.util.AppSettings;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.widget.RelativeLayoutEx;
import com.zendanor.Cocoon.widget.TabBar;

import java.lang.ref.WeakReference;

public class ServerList extends RelativeLayoutEx implements
MediaLibrary.Screen,
ContentScreenCommon,
TabBar.OnTabClickListener,
MediaLibrary.OnNavigationBarButtonClickListener,
PullToRefreshBase.OnRefreshListener,
AdapterView.OnItemClickListener,
AsyncQueryListener {
	
	/**
	 * Carries the arguments for transiteContentList from the worker thread to the handler as
	 * msg.obj of a SERVER_LIST_TRANSIT_CONTENT_LIST message.
	 */
	static class TransitServerInfoHolder {
		private String mUdn;
		private String mFriendlyName;
		private Bundle mParams;
		private boolean mSaveState;
		
		public TransitServerInfoHolder(Bundle params, String udn, String friendlyName, boolean saveState) {
			setParams(params);
			setUdn(udn);
			setFriendlyName(friendlyName);
			setSaveState(saveState);
		}
		
		public String getUdn() {
			return mUdn;
		}
		
		public void setUdn(String Udn) {
			this.mUdn = Udn;
		}
		
		public String getFriendlyName() {
			return mFriendlyName;
		}
		
		public void setFriendlyName(String friendlyName) {
			this.mFriendlyName = friendlyName;
		}
		
		public Bundle getParams() {
			return mParams;
		}
		
		public void setParams(Bundle params) {
			this.mParams = params;
		}
		
		public boolean isSaveState() {
			return mSaveState;
		}
		
		public void setSaveState(boolean saveState) {
			this.mSaveState = saveState;
		}
	}
	
	/**
	 * Runs on its own thread, so it holds the context and handler through weak references and does
	 * not keep them reachable after the screen is gone.
	 */
	static class TransitLastSelectedServerRunnable implements Runnable {
		private static final int MAX_QUERY_TIMES = 3;
		private final WeakReference<Context> mContext;
		private final WeakReference<ActivityControllerHandler> mHandler;
		private Bundle mParams = null;
		private String mUdn = null;
		private int mQueryTimes;
		
		public TransitLastSelectedServerRunnable(Context context, ActivityControllerHandler handler, Bundle params, String Udn) {
			mContext = new WeakReference<Context>(context);
			mHandler = new WeakReference<ActivityControllerHandler>(handler);
			
			mParams = params;
			mUdn = Udn;
			
			initialize();
		}
		
		private void initialize() {
			mQueryTimes = 0;
		}
		
		public void run() {
			String fname = null;
			
			// A found name breaks out before the counter moves; a miss, a null UDN or a collected
			// context increments and sleeps one second, so a name never resolved costs three
			// attempts and about three seconds.
			while (mQueryTimes < MAX_QUERY_TIMES) {
				Context context = mContext.get();
				
				if ((mUdn != null) && (context != null)) {
					fname = Utility.resolveServerName(context, mUdn);
					if (fname != null) {
						break;
					}
				}
				
				mQueryTimes++;
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Nothing is sent if the handler was collected; otherwise the transit is sent only
			// with a resolved name, while the progress is hidden 500 ms later in both cases.
			// saveState false keeps the server list off the history stack.
			final ActivityControllerHandler handler = mHandler.get();
			if (handler != null) {
				if ((mUdn != null) && (fname != null)) {
					handler.sendMessage(handler.obtainMessage(ActivityControllerHandler.SERVER_LIST_TRANSIT_CONTENT_LIST, 0, 0, new TransitServerInfoHolder(mParams, mUdn, fname, false)));
				}
				handler.sendMessageDelayed(handler.obtainMessage(ActivityControllerHandler.SERVER_LIST_HIDE_PROGRESS, 0, 0, null), 500L);
			}
		}
	}
	
	/**
	 * Bound to the main looper so messages from the worker thread run the controller's UI calls on
	 * the main thread; each case does nothing if the controller was collected.
	 */
	private static class ActivityControllerHandler extends Handler {
		public static final int SERVER_LIST_SHOW_PROGRESS = 0;
        public static final int SERVER_LIST_HIDE_PROGRESS = 1;
        public static final int SERVER_LIST_TRANSIT_CONTENT_LIST = 2;
        private final WeakReference<MediaLibrary.ActivityController> mActivityController;

		public ActivityControllerHandler(MediaLibrary.ActivityController activityController) {
			super(Looper.getMainLooper());
			mActivityController = new WeakReference<MediaLibrary.ActivityController>(activityController);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MediaLibrary.ActivityController activityController = mActivityController.get();
			switch (msg.what) {
				case SERVER_LIST_SHOW_PROGRESS:
					if (activityController != null) {
						activityController.showProgress(R.string.M01_now_loading);
					}
					break;
				case SERVER_LIST_HIDE_PROGRESS:
					if (activityController != null) {
						activityController.hideProgress();
					}
					break;
				case SERVER_LIST_TRANSIT_CONTENT_LIST:
					if (activityController != null) {
						TransitServerInfoHolder info = (TransitServerInfoHolder) msg.obj;
						// transiteContentList is static so this static nested class can call it
						// without a ServerList instance.
						transiteContentList(activityController, info.getParams(), info.getUdn(), info.getFriendlyName(), info.isSaveState());
					}
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * The layout id doubles as the screen kind that getCurrentState reports to TransitionManager.
	 */
	public static final int SCREEN_KIND = R.layout.medialibrary_serverlist;
	
	private ActivityControllerHandler mActivityControllerHandler;
	private Bundle mParams = new Bundle();
	private MediaLibrary.ActivityController mController;
	private Cursor mCursor;
	private PullToRefreshListView mListView;
	private boolean mIsFirstRefreshCompleted;
	/**
	 * Pull refresh sets this to 1 and each onQueryFinished decrements it; onQueryBegin ends the
	 * refresh only at 0 or below. After a pull, the first content change sees 1 and is skipped,
	 * then drops it to 0, so the second change ends the refresh.
	 */
	private int mRefreshPendCount;
	private ServerListAdapter mAdapter;
	/**
	 * Runs once per refresh, either at the timeout or when onQueryBegin posts it early after
	 * removing the pending timeout.
	 */
	private Runnable mCompleteRefresh = new Runnable() {
		public void run() {
			mListView.onRefreshComplete();
			mIsFirstRefreshCompleted = true;
			
			final String udn = AppSettings.getLastConnectedMusicServerUdn(getContext());
			// With a stored UDN the progress stays visible until the worker's delayed hide message
			// arrives.
			if (udn != null) {
				new Thread(new TransitLastSelectedServerRunnable(getContext(), mActivityControllerHandler, mParams, udn)).start();
			} else {
				mController.hideProgress();
			}
		}
	};
	private static final long REFRESH_TIMEOUT = 10000;
	
	public ServerList(Context context) {
		super(context);
	}
	
	public ServerList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ServerList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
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
		// The state holds a reference to mParams itself, not a copy, so later changes to mParams
		// show through it.
		return new TransitionManager.StateBase(mParams) {
			public int getScreenKind() {
				return SCREEN_KIND;
			}
		};
	}
	
	@Override
	public void initialize(final MediaLibrary.ActivityController controller, Bundle params, TransitionManager.State state) {
		MediaLibrary.ScreenCommon.processInitParams(mParams, params, state);
		
		GaUtil.doSendView(getContext(), "Music Server Server List Browse");
		
		mController = controller;

		// The server tab (2) is active and disabled so it cannot be reselected; tabs 0 and 1 stay
		// usable.
		mController.setTitle(R.string.M01_source_medialibrary).setOnNavigationBarButtonClickListener(
				this).setLeftButtonToBack().setRightButtonToNowPlaying()
				.updateNavigationBar().setActiveTab(2).setTabButtonEnabled(0, true)
				.setTabButtonEnabled(1, true).setTabButtonEnabled(2, false)
				.setOnTabButtonClickListener(this);
		
		mActivityControllerHandler = new ActivityControllerHandler(mController);
		
		mAdapter = new ServerListAdapter(getContext(), true);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setOnItemClickListener(this);
		
		// A null state means a fresh open, which triggers discovery, the timeout and the progress;
		// a restored screen skips the refresh and counts it as completed, so onQueryBegin only
		// completes pull refreshes.
		if (state == null) {
			mController.getServiceAdapter().refreshServerList();
			mIsFirstRefreshCompleted = false;
			mRefreshPendCount = 0;
			postDelayed(mCompleteRefresh, REFRESH_TIMEOUT);
			mController.showProgress(R.string.M01_now_loading);
		} else {
			mIsFirstRefreshCompleted = true;
		}
		
		// startQuery does not call the listener itself; only later content changes reach
		// onQueryBegin and onQueryFinished.
		mAdapter.setAsyncQueryListener(this);
		mAdapter.startQuery();
	}

	@Override
	public void onClick(int index) {
		switch (index) {
		case 0:
			mController.finishActivity();
			break;
		}
	}

	@Override
	public void onTabClick(TabBar tabBar, int index) {
		switch (index) {
		case 0:
			tabBar.setActiveTab(index);
			mController.setTabButtonEnabled(2, true);
			mController.finishActivity();
			break;
		case 1:
			tabBar.setActiveTab(index);
			mController.setTabButtonEnabled(2, true);
			mController.getTransitionManager().newRoot(
					R.layout.medialibrary_playlist_top, null);
			break;
		default:
			;
		}
	}
	
	@Override
	public void onRefresh() {
		mController.getServiceAdapter().refreshServerList();
		// Setting 1 rather than 0 skips the first content change after this call, as traced at
		// mRefreshPendCount.
		mRefreshPendCount = 1;
		postDelayed(mCompleteRefresh, REFRESH_TIMEOUT);
		mController.showProgress(R.string.M01_now_loading);
	}
	
	@Override
	public void onQueryBegin(boolean newQuery) {
		if (mRefreshPendCount <= 0) {
			if (mListView.isRefreshing() ||
					!mIsFirstRefreshCompleted) {
				removeCallbacks(mCompleteRefresh);
				post(mCompleteRefresh);
			}
		}
	}
	
	@Override
	public void onQueryFinished() {
		--mRefreshPendCount;
		// Once set, later content changes end a refresh only while the list is in refreshing mode.
		mIsFirstRefreshCompleted = true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Cursor cursor = mAdapter.getCursor();
		// List positions count header views; with one header, position 1 maps to cursor row 0.
		cursor.moveToPosition(position - mListView.getRefreshableView().getHeaderViewsCount());
		
		final String udn = cursor.getString(ServerListAdapter.Query.COLUMN_UDN);
		final String fname = cursor.getString(ServerListAdapter.Query.COLUMN_FRIENDLY_NAME);
		final String mname = cursor.getString(ServerListAdapter.Query.COLUMN_MODEL_NAME);
		
		// This is the UDN mCompleteRefresh reads to reopen the server automatically on a later
		// visit.
		AppSettings.setLastConnectedMusicServerUdn(getContext(), udn);
		
		transiteContentList(mController, mParams, udn, fname, true);
		
		final int count = mAdapter.getCount();
		GaUtil.doSendEvent(getContext(), "MusicServerList/SelectDMS", mname, fname, count);
	}
	
	private static void transiteContentList(MediaLibrary.ActivityController controller, Bundle params, String udn, String fname, boolean saveState) {
		// Copies params so mParams is not altered, then sets the server keys and drops any
		// object_id carried over; the caller's saveState decides whether this screen is pushed
		// onto history.
		Bundle p = new Bundle();
		p.putAll(params);
		p.putString("server_udn", udn);
		p.putString("server_name", fname);
		p.remove("object_id");
		controller.getTransitionManager().open(
				R.layout.medialibrary_contentlist, p, saveState);
	}
	
}
