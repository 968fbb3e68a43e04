/*
 * Base for screens that browse a server's container tree and show the result in a list. A stack of
 * history items tracks the path: the top item is the current container, and browseContainer,
 * backContainer and backToTop reshape the stack before calling startRemoteQuery. startRemoteQuery
 * cancels any earlier operation, starts the adapter's local query and the subclass's remote
 * operation, and schedules a one-second check for an empty list. The nested Adapter runs provider
 * queries on AsyncQueryHandler, caches item ids and runs the query again when content changes.
 * initialize must be called, and the history seeded by initHistory or restoreHistoryFromState,
 * before any browsing.
 */
package com.zendanor.Cocoon.localcontents;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.zendanor.Cocoon.LocalContents;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.RelativeLayoutEx;
import com.zendanor.CocoonLib.provider.LocalData;
import com.zendanor.CocoonLib.provider.RemoteDataCache;

import java.util.Arrays;
import java.util.Stack;

/**
 * Generic remote browser layer
 */
public abstract class ContentListBase extends RelativeLayoutEx implements LocalContents.Screen {
	public static final String SERVER_ROOT_OBJECT_ID = "0";
	/**
	 * Token of the remote operation in progress; -1 means none.
	 */
	private int mRunningOperationToken = -1;
	private Adapter mAdapter;
	private String mServerUdn;
	private ListView mListView;
	/**
	 * Id of the row at the top of the list when the position was saved, or null.
	 * restoreListPosition uses it to find that row again after the data reloads.
	 */
	private Long mTopVisibleItemId;
	/**
	 * The bottom item is the root container, which backToTop keeps.
	 */
	private Stack<BrowseHistoryItem> mBrowseHistory;
	private LocalContents.ActivityController mController;

	public ContentListBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBrowseHistory = new Stack<BrowseHistoryItem>();
	}

	public ContentListBase(Context context) {
		super(context);
		mBrowseHistory = new Stack<BrowseHistoryItem>();
	}

	public ContentListBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBrowseHistory = new Stack<BrowseHistoryItem>();
	}

	protected void initialize(
			LocalContents.ActivityController controller,
			String serverUdn,
			Adapter adapter,
			ListView listView) {
		mController = controller;
		mServerUdn = serverUdn;
		mAdapter = adapter;
		mListView = listView;
	}

	/**
	 * Do remote content list query with adapter support
	 * for implementation please ref: doRemoteQuery()
	 */
	protected final void startRemoteQuery() {
		// Stopping first cancels the previous operation and its pending one-second check, so only
		// one operation is tracked at a time.
		stopRemoteQuery();
		String objectId = getCurrentContainerId();
		mAdapter.startQuery(mServerUdn, objectId);
		mRunningOperationToken = doRemoteQuery(mServerUdn, objectId);
		// One second later, an adapter that still has no rows is told its data changed, which
		// makes the list redraw.
		postDelayed(mDoHackForNoUpdate, 1000);
	}

	protected void stopRemoteQuery() {
		removeCallbacks(mDoHackForNoUpdate);
		if (mRunningOperationToken >= 0)
			mController.getServiceAdapter().cancelContentListOperation(mRunningOperationToken);
		mRunningOperationToken = -1;
	}

	/**
	 * dump playback list to logcat. could be called in the playing back activities
	 * for debug only. please enable the logcat w for proper operations
	 */
	protected void dumpPlaybackContents() {
		Cursor c = null;
		try {
			c = getContext().getContentResolver().query(
					LocalData.MediaLibraryPlaybackList.CONTENT_URI,
					new String[] {
							"server_udn",
							"object_id",
							"play_order",
							"shuffled_order",
					},
					null,
					null,
					"play_order");

			// Columns are read by index in projection order, with rows sorted by play_order.
			while (c.moveToNext()) {
				LogUtil.w(
						"udn:" + c.getString(0)
						+ " objid:" +  c.getString(1)
						+ " order:" +  c.getInt(2)
						+ " shuffled:" +  c.getInt(3)
						);
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	// query for shuffle view
	private static final String PROJECTION_IS_ALBUM[] = {
		"type",
		"artwork_uri",
		"title",
	};
	/**
	 * Scratch values shared by getShuffleRowArtworkUri and updateShuffleViewArtwork; the second
	 * reads the title that the first loaded.
	 */
	private ContentValues mTmpIsAlbumValues = new ContentValues();

	/**
	 * Get album artwork URL if the container is an album
	 *
	 * @param udn
	 * @param objectId
	 * @return artwork URL if it is an album, otherwise null
	 */
	protected String getShuffleRowArtworkUri(String udn, String objectId) {
		// Cleared first so that for the root the values stay empty, which makes
		// updateShuffleViewArtwork return a null title.
		mTmpIsAlbumValues.clear();

		if (SERVER_ROOT_OBJECT_ID.equals(objectId))
			// the root has no album artwork
			return null;

		Utility.fillMediaServerContentValues(getContext(),
				udn, objectId, PROJECTION_IS_ALBUM, mTmpIsAlbumValues);

		if (RemoteDataCache.MediaServerContent.TYPE_CONTAINER_ALBUM
				== mTmpIsAlbumValues.getAsInteger("type")) {
			return mTmpIsAlbumValues.getAsString("artwork_uri");
		}

		return null;
	}

	/**
	 * Row update, specific to shuffle row
	 *
	 * @param udn
	 * @param objectId
	 * @param viewHolder
	 * @return the container title
	 */
	protected String updateShuffleViewArtwork(
			String udn, String objectId, SingleArtworkLoadListener.ViewHolder viewHolder) {
		// The artwork view starts hidden; the holder keeps the album artwork URI, or null when the
		// container is not an album.
		viewHolder.mArtworkView.setVisibility(View.GONE);
		viewHolder.mArtworkUri = getShuffleRowArtworkUri(udn, objectId);
		return mTmpIsAlbumValues.getAsString("title");
	}


	/**
	 * A container id together with the first visible list position and that row's pixel offset
	 * from the list top.
	 */
	private static class BrowseHistoryItem {
		public static final int DEFAULT_POSITION = 0;
		public static final int DEFAULT_OFFSET = 0;

		public String mObjectId;
		public int mPosition;
		public int mOffset;

		public BrowseHistoryItem(String objectId, int position, int offset) {
			mObjectId = objectId;
			mPosition = position;
			mOffset = offset;
		}

		public BrowseHistoryItem(String objectid) {
			this(objectid, DEFAULT_POSITION, DEFAULT_OFFSET);
		}
	}

	/**
	 * Stores a reference to the screen's own Stack rather than a copy, so pushes made after saving
	 * also show in the state.
	 */
	protected abstract static class ContentListState extends TransitionManager.StateBase {
		private Stack<BrowseHistoryItem> mHistory;
		public ContentListState(Bundle args) {
			super(args);
		}

		/**
		 * the consumer must call this to save history that is specific to derived states
		 * @param history
		 */
		public void setHistory(Stack<BrowseHistoryItem> history) {
			mHistory = history;
		}
	}

	/**
	 * call this at the first oncreate
	 * @param rootContainerId
	 */
	protected void initHistory(String rootContainerId) {
		mBrowseHistory.push(new BrowseHistoryItem(rootContainerId));
	}

	/**
	 * call this oncreate if the state provides history
	 * @param state
	 */
	protected void restoreHistoryFromState(ContentListState state) {
		// The state must have received a history through setHistory; the screen then works on that
		// same stack.
		mBrowseHistory = state.mHistory;
	}

	/**
	 * call this ongetcurrentstate if the derived state provides history
	 * @param state
	 */
	protected void saveHistoryForState(ContentListState state) {
		state.setHistory(mBrowseHistory);
	}

	/**
	 * The current container's scroll position is saved before the push, and the new container
	 * starts at the top with no remembered row id.
	 */
	protected void browseContainer(String containerId) {
		saveListPosition();
		mBrowseHistory.push(new BrowseHistoryItem(containerId));
		clearListPosition();
		startRemoteQuery();
	}

	/**
	 * The container below keeps the position saved when it was left. With only the root left,
	 * popping empties the stack and the next query gets a null container id.
	 */
	protected void backContainer() {
		mBrowseHistory.pop();
		startRemoteQuery();
	}

	protected void backToTop() {
		// Everything above the root is discarded, so the root's saved position is kept.
		BrowseHistoryItem t = mBrowseHistory.get(0);
		mBrowseHistory.clear();
		mBrowseHistory.push(t);
		startRemoteQuery();
	}

	protected String getCurrentContainerId() {
		final String objectId;
		if (! mBrowseHistory.isEmpty())
			objectId = mBrowseHistory.peek().mObjectId;
		else
			objectId = null;
		return objectId;
	}

	protected void saveListPosition() {
		// An empty list has no row to remember, so the position is reset instead.
		if (mListView.getCount() == 0) {
			clearListPosition();
			return;
		}

		final int pos = mListView.getFirstVisiblePosition();
		final View v = mListView.getChildAt(0);
		// The offset is the pixel top of the first visible child, or 0 when no child is laid out.
		final int offset = (v == null) ? 0 : v.getTop();
		mBrowseHistory.peek().mPosition = pos;
		mBrowseHistory.peek().mOffset = offset;
		mTopVisibleItemId = mListView.getItemIdAtPosition(pos);
	}

	protected void clearListPosition() {
		mBrowseHistory.peek().mPosition = 0;
		mBrowseHistory.peek().mOffset = 0;
		mTopVisibleItemId = null;
	}

	/**
	 * The search runs forward from the saved position to find the saved row id. For example, if
	 * position 5 was saved and that row is now at 7, position 7 is used with the old offset. If
	 * the id is not found, position 5 stays.
	 */
	protected void restoreListPosition() {
		if (mTopVisibleItemId != null) {
			int count = mListView.getCount();
			for (int pos = mBrowseHistory.peek().mPosition; pos < count; ++pos) {
				if (mListView.getItemIdAtPosition(pos) == mTopVisibleItemId) {
					mBrowseHistory.peek().mPosition = pos;
					break;
				}
			}
		}
		mListView.setSelectionFromTop(
				mBrowseHistory.peek().mPosition,
				mBrowseHistory.peek().mOffset);
	}

	/**
	 * Returns the token of the started operation; a negative token is never cancelled.
	 */
	protected abstract int doRemoteQuery(String udn, String objectId);

	//
	// for no update hack
	//
	private Runnable mDoHackForNoUpdate = new Runnable() {
		@Override
		public void run() {
			if (mAdapter.getCount() == 0)
				mAdapter.notifyDataSetChanged();
		}
	};


	/**
	 * A cursor adapter whose subclasses build and bind rows by position instead of by cursor.
	 * getView replaces the cursor-based path, which returns null here.
	 */
	protected abstract static class Adapter extends CursorAdapter {
		protected Context mContext;
		protected float mThumbnailWidth;
		protected float mThumbnailHeight;

		private static final int TOKEN_QUERY = 42;
		private AsyncQueryHandler mQueryHandler;
		private boolean mRunningQuery;
		/**
		 * Hears changes from when a query is sent until its cursor is set, which only then hears
		 * them itself; a change in between runs the query again.
		 */
		private final ContentObserver mQueryObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				onContentChanged();
			}
		};

		public Adapter(Context context) {
			super(context, null, true);
			mContext = context;
			mThumbnailWidth = context.getResources().getDimension(R.dimen.thumbnail_width);
			mThumbnailHeight = context.getResources().getDimension(R.dimen.thumbnail_height);
			// Empty until the first cursor arrives, so no id is cached.
			mIds = new long[0];
		}

		public abstract void startQuery(String serverUdn, String objectId);

		@Override
		final public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// should not be called
			return null;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
		}

		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			// One slot per row, each set to -1 to mean the id has not been read yet.
			if (cursor != null)
				mIds = new long[cursor.getCount()];
			else
				mIds = new long[0];
			Arrays.fill(mIds, -1);
		}

		private long mIds[];

		@Override
		public long getItemId(int position) {
			// Any cached value of 0 or less is read again; for example, -1 becomes the cursor's
			// id, say 17, which later calls return directly.
			if (0 >= mIds[position])
				mIds[position] = super.getItemId(position);
			return mIds[position];
		}

		protected abstract int getNewViewId(Context context, int position);
		protected abstract View newView(Context context, int position, ViewGroup parent);
		protected abstract void bindView(View view, Context context, int position);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled view is reused only if its id matches the view id the subclass wants for
			// this position.
			if (v == null || v.getId() != getNewViewId(mContext, position))
				v = newView(mContext, position, parent);
			bindView(v, mContext, position);
			return v;
		}

		private AsyncQueryListener mRefreshListener;
		public void setOnRefreshListener(AsyncQueryListener l) {
			mRefreshListener = l;
		}

		protected void onQueryBegin(boolean newQuery) {
			LogUtil.IN();
			if (mRefreshListener != null)
				mRefreshListener.onQueryBegin(newQuery);
		}

		protected void onQueryFinished() {
			LogUtil.IN();
			if (mRefreshListener != null)
				mRefreshListener.onQueryFinished();
		}

		protected final void queryAsync(
				Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder, boolean newQuery) {
			LogUtil.IN(uri.toString());
			if (mQueryHandler == null)
				mQueryHandler =	new AsyncContentQueryHandler();

			// cancel ongoing query (for consistency
			// and also we don't want the outdated ones)
			synchronized (mQueryHandler) {
				if (mRunningQuery) {
					LogUtil.d("cancel ongoing query");
					mQueryHandler.cancelOperation(TOKEN_QUERY);
				}
			}
			// From here until the cursor is set, the observer watches the URI and its descendants;
			// a change in that window calls onContentChanged.
			mRunningQuery = true;
			mContext.getContentResolver().unregisterContentObserver(mQueryObserver);
			mContext.getContentResolver().registerContentObserver(uri, true, mQueryObserver);
			// newQuery travels as the cookie and comes back in onQueryComplete.
			mQueryHandler.startQuery(
					TOKEN_QUERY, newQuery, uri, projection, selection, selectionArgs, sortOrder);
		}

		private class AsyncContentQueryHandler extends AsyncQueryHandler {
			public AsyncContentQueryHandler() {
				super(mContext.getContentResolver());
			}

			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				super.onQueryComplete(token, cookie, cursor);
				// onQueryBegin and onQueryFinished both run here, back to back, when the result
				// arrives; the cookie passed to onQueryBegin is the newQuery flag.
				onQueryFinished(token, cookie, cursor);
			}
		}

		private void onQueryFinished(int token, Object cookie, Cursor cursor) {
			if (TOKEN_QUERY == token) {
				onQueryBegin((Boolean)cookie);
				synchronized (mQueryHandler) {
					mRunningQuery = false;
					// Swapping cursors also resets the id cache for the new row count.
					changeCursor(cursor);
				}
				mContext.getContentResolver().unregisterContentObserver(mQueryObserver);
				onQueryFinished();
			}
		}

		/**
		 * Lets subclasses make a result cursor report changes under the given URI.
		 */
		protected void setNotificationUri(Cursor cursor, Uri uri) {
			if (cursor != null)
				cursor.setNotificationUri(mContext.getContentResolver(), uri);
		}

		protected abstract void requery(boolean newQuery);

		/**
		 * Instead of CursorAdapter's own requery, a content change runs the subclass query again
		 * with newQuery set to false.
		 */
		@Override
		protected void onContentChanged() {
			requery(false);
		}

		/**
		 * Stops listening and cancels a query still in progress; the current cursor is left in
		 * place.
		 */
		public void finish() {
			mContext.getContentResolver().unregisterContentObserver(mQueryObserver);
			if (mQueryHandler != null) {
				synchronized (mQueryHandler) {
					if (mRunningQuery)
						mQueryHandler.cancelOperation(TOKEN_QUERY);
				}
			}
		}
	}
}
