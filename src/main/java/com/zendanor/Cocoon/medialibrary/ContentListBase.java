/*
 * Base for screens that browse a media server's container tree in a ListView. A stack of history
 * items records each opened container and its scroll position. browseContainer, backContainer and
 * backToTop change that stack and then restart the remote query. The restart cancels any running
 * operation, starts the adapter's local query and has the subclass fetch from the server. The
 * nested Adapter runs its cursor query on an AsyncQueryHandler, reruns it on observed changes and
 * builds views per position through subclass hooks. initialize must come first.
 */
package com.zendanor.Cocoon.medialibrary;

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

import com.zendanor.Cocoon.MediaLibrary;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.RelativeLayoutEx;
import com.zendanor.CocoonLib.provider.LocalData;
import com.zendanor.CocoonLib.provider.RemoteDataCache;

import java.util.Arrays;
import java.util.Stack;

public abstract class ContentListBase extends RelativeLayoutEx implements MediaLibrary.Screen
{
	public static final String SERVER_ROOT_OBJECT_ID = "0";

	private static final String[] PROJECTION_IS_ALBUM = {
		"type",
		"artwork_uri",
		"title",
	};

	// View
	private ListView mListView;
	private Adapter mAdapter;

	// Data
	private MediaLibrary.ActivityController mController;
	private Stack<BrowseHistoryItem> mBrowseHistory = new Stack<BrowseHistoryItem>();
	private String mServerUdn;
	private Long mTopVisibleItemId;
	/**
	 * Handle returned by doRemoteQuery; -1 means there is nothing to cancel.
	 */
	private int mRunningOperationToken = -1;

	/*
	 *  リモート側からのコンテントリストの取得を開始する
	 */
	protected final void startRemoteQuery()
	{
		// クエリを停止する
		stopRemoteQuery();
		// クエリを発行する
		String objectId = getCurrentContainerId();
		// In demo mode the adapter query is delayed 250 ms on the first call and 0 ms afterwards,
		// while the remote operation still starts at once.
		if(mController.getServiceAdapter().isDemoMode())
		{
			// デモモードでは初回のみリスト取得を遅延させる
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mAdapter.startQuery(mServerUdn, objectId);
				}
			},  isFirstStartRemoteQuery? 250 : 0);
			isFirstStartRemoteQuery = false;
			mRunningOperationToken = doRemoteQuery(mServerUdn, objectId);
		}
		else
		{
			mAdapter.startQuery(mServerUdn, objectId);
			mRunningOperationToken = doRemoteQuery(mServerUdn, objectId);
		}

		// 件数が0のままの場合に備えて再描画を予約する
		postDelayed(mDoHackForNoUpdate, 1000);
	}

	/*
	 *  リモート側からのコンテントリストの取得を停止する
	 */
	protected void stopRemoteQuery()
	{
		removeCallbacks(mDoHackForNoUpdate);
		if(0 <= mRunningOperationToken)
		{
			mController.getServiceAdapter().cancelContentListOperation(mRunningOperationToken);
		}
		mRunningOperationToken = -1;
	}

	/**
	 * Cleared by the first demo-mode query, so only that query gets the 250 ms delay.
	 */
	protected boolean isFirstStartRemoteQuery = true;

	/**
	 * Adapterの件数が0の場合にAdapterのnotifyDataSetChangedを実行する。
	 */
	private Runnable mDoHackForNoUpdate = new Runnable()
	{
		@Override
		public void run()
		{
			if (mAdapter.getCount() == 0)
			{
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 再生リストの内容をログに出力する
	 */
	protected void dumpPlaybackContents()
	{
		// Logs every playback list row in play_order, one warning line per row with server, object
		// id and both orders.
		final String[] CONTENT_LIST_COLUMNS = new String[] {
			"server_udn",
			"object_id",
			"play_order",
			"shuffled_order"
		};

		Cursor cursor = null;
		try
		{
			cursor = getContext().getContentResolver().query(LocalData.MediaLibraryPlaybackList.CONTENT_URI, CONTENT_LIST_COLUMNS, null, null, "play_order");
			while(cursor.moveToNext())
			{
				LogUtil.w(
						"udn:" + cursor.getString(0) +
						" objid:" + cursor.getString(1) +
						" order:" + cursor.getInt(2) +
						" shuffled:" + cursor.getInt(3));
			}
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
	}

	/*
	 * ContentValues のインスタンス生成を回避するためのワーク
	 */
	private ContentValues mTmpIsAlbumValues = new ContentValues();

	/**
	 * アルバムのアートワークURIをデータベースより取得する
	 * @param serverUdn
	 * @param objectId
	 * @return String.アートワークURI
	 */
	protected String getShuffleRowArtworkUri(String serverUdn, String objectId)
	{
		String artworkUri = null;

		// IsAlbum データの取得
		mTmpIsAlbumValues.clear();
		// The server root, object id "0", is never looked up, which leaves the buffer empty and
		// the result null.
		if (!SERVER_ROOT_OBJECT_ID.equals(objectId))
		{
			Utility.fillMediaServerContentValues(getContext(),
					serverUdn,
					objectId,
					PROJECTION_IS_ALBUM,
					mTmpIsAlbumValues
					);
			// アルバム(type 5)の場合は ArtworkのURIを返す
			if (RemoteDataCache.MediaServerContent.TYPE_CONTAINER_ALBUM
					== mTmpIsAlbumValues.getAsInteger("type").intValue())
			{
				// Only an album container yields an artwork URI; any other type returns null.
				artworkUri = mTmpIsAlbumValues.getAsString("artwork_uri");
			}
		}

		return artworkUri;
	}

	/*
	 * Shuffleボタンの設定
	 */
	protected String updateShuffleViewArtwork(String serverUdn, String objectId, SingleArtworkLoadListener.ViewHolder holder)
	{
		// アルバムアートワークの設定
		holder.mArtworkView.setVisibility(View.GONE);
		// The artwork view starts hidden and only the URI goes on the holder. The returned title
		// comes from the buffer filled by this call, so for the root it is null.
		holder.mArtworkUri = getShuffleRowArtworkUri(serverUdn, objectId);

		// IsAlbumデータよりアルバムタイトルは取得されているので返却する
		return mTmpIsAlbumValues.getAsString("title");
	}

	/*
	 * .ブラウズ履歴を構築する
	 */
	protected void initHistory(String rootObjectId)
	{
		// Pushes the root container; getCurrentContainerId and the position methods need at least
		// one item on the stack.
		mBrowseHistory.push(new BrowseHistoryItem(rootObjectId));
	}

	/*
	 * .ブラウズ履歴をStateから復元する
	 */
	protected void restoreHistoryFromState(ContentListState state)
	{
		// Adopts the saved stack object itself, so later pushes and pops change the state's
		// history too.
		mBrowseHistory = state.mHistory;
	}

	/*
	 * .ブラウズ履歴をStateへ保存する
	 */
	protected void saveHistoryForState(ContentListState state)
	{
		state.setHistory(mBrowseHistory);
	}

	/*
	 * 指定相対コンテナをブラウズする
	 */
	protected void browseContainer(String relativeId)
	{
		// The current container's position is saved before the push so going back can restore it;
		// the new top starts at position 0, offset 0.
		saveListPosition();
		mBrowseHistory.push(new BrowseHistoryItem(relativeId));
		clearListPosition();
		startRemoteQuery();
	}

	/*
	 * ひとつ上の階層をブラウズする
	 */
	protected void backContainer()
	{
		// The parent's saved position is left on its item, ready for restoreListPosition.
		mBrowseHistory.pop();
		startRemoteQuery();
	}

	/**
	 * トップ階層をブラウズする
	 */
	protected void backToTop()
	{
		// Keeps only the first pushed item, with its saved position.
		BrowseHistoryItem root = mBrowseHistory.get(0);
		mBrowseHistory.clear();
		mBrowseHistory.push(root);
		startRemoteQuery();
	}

	/*
	 * 現在見ているコンテナのIDを取得する
	 */
	protected String getCurrentContainerId()
	{
		return !mBrowseHistory.isEmpty() ? mBrowseHistory.peek().mObjectId : null;
	}

	/*
	 * Viewにおける現在のリストポジションを取得する
	 */
	protected void saveListPosition()
	{
		// An empty list resets the position instead. Otherwise the first visible index, its row's
		// top offset and its item id are stored; index 12 with the row 30 px above the top gives
		// offset -30.
		if(mListView.getCount() != 0)
		{
			int index = mListView.getFirstVisiblePosition();
			View v = mListView.getChildAt(0);
			int offset = (v == null) ? 0 : v.getTop();
			mBrowseHistory.peek().mPosition = index;
			mBrowseHistory.peek().mOffset = offset;
			mTopVisibleItemId = mListView.getItemIdAtPosition(index);
		}
		else
		{
			clearListPosition();
		}
	}

	protected void clearListPosition()
	{
		// Also forgets the top item id, so restoreListPosition uses the stored index unchanged.
		mBrowseHistory.peek().mPosition = BrowseHistoryItem.DEFAULT_POSITION;
		mBrowseHistory.peek().mOffset = BrowseHistoryItem.DEFAULT_OFFSET;
		mTopVisibleItemId = null;
	}

	/*
	 * Viewにおける現在のリストポジションを復元する
	 */
	protected void restoreListPosition()
	{
		// From the saved index onward, the row with the saved item id becomes the new position, so
		// rows added above are skipped; if none matches, the saved index is used.
		if (mTopVisibleItemId != null)
		{
			int count = mListView.getCount();
			for(int i = mBrowseHistory.peek().mPosition; i < count; ++i)
			{
				long id = mListView.getItemIdAtPosition(i);
				if(id == mTopVisibleItemId)
				{
					mBrowseHistory.peek().mPosition = i;
					break;
				}
			}
		}
		mListView.setSelectionFromTop(mBrowseHistory.peek().mPosition, mBrowseHistory.peek().mOffset);
	}

	/*
	 * Constructor.
	 */
	public ContentListBase(Context context)
	{
		super(context);
	}

	public ContentListBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public  ContentListBase(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/*
	 * Initialize base.
	 */
	protected void initialize(MediaLibrary.ActivityController controller, String serverUdn, Adapter adapter, ListView listView)
	{
		mController = controller;
		mServerUdn = serverUdn;
		mAdapter = adapter;
		mListView = listView;
	}

	/*
	 * do query contents of specified server.
	 * derived class must implement.
	 * @return handle of action.
	 */
	protected abstract int doRemoteQuery(String serverUdn, String objectId);

	/*
	 * Adapter.
	 */
	protected static abstract class Adapter extends CursorAdapter
	{
		private static final int TOKEN_QUERY = 42;

		protected Context mContext;
		protected float mThumbnailWidth;
		protected float mThumbnailHeight;

		/**
		 * Created on the first queryAsync.
		 */
		private AsyncQueryHandler mQueryHandler;
		/**
		 * Hears changes from when a query is sent until its cursor is set, which only then hears
		 * them itself; a change in between runs the query again.
		 */
		private final ContentObserver mQueryObserver = new ContentObserver(new Handler())
		{
			@Override
			public void onChange(boolean selfChange)
			{
				onContentChanged();
			}
		};
		private AsyncQueryListener mRefreshListener;
		private boolean mRunningQuery;
		/**
		 * Item id per position, -1 until computed; rebuilt for each new cursor.
		 */
		private long[] mIds;

		public Adapter(Context context)
		{
			// Starts with no cursor; the true argument is CursorAdapter's auto-requery flag.
			super(context, null, true);

			mContext = context;
			mThumbnailWidth = context.getResources().getDimension(R.dimen.thumbnail_width);
			mThumbnailHeight = context.getResources().getDimension(R.dimen.thumbnail_height);
			mIds = new long[0];
		}

		@Override
		public void changeCursor(Cursor cursor)
		{
			super.changeCursor(cursor);
			if(cursor != null)
			{
				// One -1 slot per row, so ids from the previous cursor are never reused.
				mIds = new long[cursor.getCount()];
				Arrays.fill(mIds, -1);
			}
			else
			{
				mIds = new long[0];
			}
		}

		/*
		 * Reserved value, "newView" is NOT used in this.
		 */
		@Override
		public final View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// Views come from the position-based newView, which getView calls.
			return null;
		}

		/*
		 * Reserved method, "bindView" is NOT used in this.
		 */
		@Override
		public void bindView(View v, Context context, Cursor cursor)
		{

		}

		/*
		 * Derived class must implement.
		 */
		protected abstract int getNewViewId(Context context, int position);

		/*
		 * Derived class must implement.
		 */
		protected abstract View newView(Context context, int position, ViewGroup parent);

		/*
		 * Derived class must implement.
		 */
		protected abstract void bindView(View view, Context context, int position);

		/*
		 * Derived class must implement.
		 */
		public abstract void startQuery(String serverUdn, String objectId);

		/*
		 * Derived class must implement.
		 */
		protected abstract void requery(boolean newQuery);

		@Override
		public long getItemId(int position)
		{
			long id = mIds[position];
			// An id of 0 or less, including the -1 placeholder, is read from the cursor and
			// cached.
			if (0 >= id)
			{
				// アイテム毎のIDを算出する
				id = super.getItemId(position);
				mIds[position] = id;
			}
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = null;

			// A recycled view is reused only if its id equals the view id the subclass wants for
			// this position; otherwise a new one is made. Either view is then bound.
			if(convertView != null)
			{
				if(convertView.getId() == getNewViewId(mContext, position))
				{
					v = convertView;
				}
			}

			if (v == null)	// not matched
			{
				v = newView(mContext, position, parent);
			}

			bindView(v, mContext, position);

			return v;
		}

		public void setOnRefreshListener(AsyncQueryListener l)
		{
			mRefreshListener = l;
		}

		protected void onQueryBegin(boolean newQuery)
		{
			LogUtil.IN();
			if(mRefreshListener != null)
			{
				mRefreshListener.onQueryBegin(newQuery);
			}
		}

		protected void onQueryFinished()
		{
			LogUtil.IN();
			if(mRefreshListener != null)
			{
				mRefreshListener.onQueryFinished();
			}
		}

		private class AsyncContentQueryHandler extends AsyncQueryHandler
		{
			public AsyncContentQueryHandler()
			{
				super(mContext.getContentResolver());
			}

			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor c)
			{
				super.onQueryComplete(token, cookie, c);
				onQueryFinished(token, cookie, c);
			}
		};

		/**
		 * A running query is cancelled first. The observer moves to the new URI and its
		 * descendants before the query starts, so a change meanwhile reruns it. newQuery travels
		 * as the cookie.
		 */
		protected final void queryAsync(Uri uri, String[] projection, String selection, String[] selectionArgs,
										String sortOrder, boolean newQuery)
		{
			LogUtil.IN(uri.toString());
			if(mQueryHandler == null)
			{
				mQueryHandler = new AsyncContentQueryHandler();
			}

			synchronized(mQueryHandler)
			{
				if(mRunningQuery)
				{
					LogUtil.d("cancel ongoing query");
					mQueryHandler.cancelOperation(TOKEN_QUERY);
				}
			}
			mRunningQuery = true;
			mContext.getContentResolver().unregisterContentObserver(mQueryObserver);
			mContext.getContentResolver().registerContentObserver(uri, true, mQueryObserver);
			mQueryHandler.startQuery(TOKEN_QUERY, newQuery, uri, projection, selection, selectionArgs, sortOrder);
		}

		private void onQueryFinished(int token, Object cookie, Cursor c)
		{
			// Only TOKEN_QUERY results are applied. onQueryBegin fires when the result arrives,
			// then the cursor is swapped, the observer is dropped and onQueryFinished fires.
			if(TOKEN_QUERY == token)
			{
				// The cookie is the newQuery Boolean passed to startQuery in queryAsync.
				boolean newQuery = (Boolean) cookie;

				onQueryBegin(newQuery);
				synchronized(mQueryHandler)
				{
					mRunningQuery = false;
					changeCursor(c);
				}
				mContext.getContentResolver().unregisterContentObserver(mQueryObserver);
				onQueryFinished();
			}
		}

		protected void setNotificationUri(Cursor cur, Uri uri)
		{
			// A null cursor is ignored.
			if (cur != null)
			{
				cur.setNotificationUri(mContext.getContentResolver(), uri);
			}
		}

		@Override
		protected void onContentChanged()
		{
			// A content change re-runs the query, so it is not a new query.
			requery(false);
		}

		/**
		 * Stops observing and cancels an outstanding query; the current cursor is left in place.
		 */
		public void finish()
		{
			mContext.getContentResolver().unregisterContentObserver(mQueryObserver);
			if(mQueryHandler != null)
			{
				synchronized(mQueryHandler)
				{
					if(mRunningQuery)
					{
						mQueryHandler.cancelOperation(TOKEN_QUERY);
					}
				}
			}
		}
	};

	/*
	 * State
	 */
	protected static abstract class ContentListState extends TransitionManager.StateBase
	{
		/**
		 * Written by saveHistoryForState and read by restoreHistoryFromState.
		 */
		private Stack<BrowseHistoryItem> mHistory;

		public ContentListState(Bundle params)
		{
			super(params);
		}

		public void setHistory(Stack<BrowseHistoryItem> history)
		{
			mHistory = history;
		}
	};

	/*
	 * state holder.
	 */
	private static class BrowseHistoryItem
	{
		public static final int DEFAULT_POSITION = 0;
		public static final int DEFAULT_OFFSET = 0;

		/**
		 * Container id plus the first visible row's position and pixel offset when the container
		 * was left.
		 */
		public String mObjectId;
		public int mPosition;
		public int mOffset;

		public BrowseHistoryItem(String objectId, int position, int offset)
		{
			mObjectId = objectId;
			mPosition = position;
			mOffset = offset;
		}

		public BrowseHistoryItem(String objectId)
		{
			this(objectId, DEFAULT_POSITION, DEFAULT_OFFSET);
		}
	};
}
