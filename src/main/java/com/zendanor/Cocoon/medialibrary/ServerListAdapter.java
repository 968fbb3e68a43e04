/*
 * Adapts the cached media-server rows behind RemoteDataCache.MediaServer's content URI, ordered by
 * _id, into list items showing each friendly name. startQuery queries synchronously on the calling
 * thread and swaps the cursor in with changeCursor, which closes the previous one. Because the
 * cursor's notification URI is set, changes to that data reach onContentChanged, which re-queries
 * and brackets the work with the listener's onQueryBegin and onQueryFinished calls.
 */
package com.zendanor.Cocoon.medialibrary;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.widget.ListItemWithHeaderView;
import com.zendanor.Cocoon.widget.TextResizeView;
import com.zendanor.CocoonLib.provider.RemoteDataCache;

public class ServerListAdapter extends CursorAdapter {

	/**
	 * The COLUMN_ indices are positions in PROJECTION, so the two must change together.
	 */
	public static final class Query {
		public static final String SORT_ORDER = "_id";
		
		public static final int COLUMN_ID = 0;
		public static final int COLUMN_FRIENDLY_NAME = 1;
		public static final int COLUMN_UDN = 2;
		public static final int COLUMN_MODEL_NAME = 3;

		private static final Uri URI = RemoteDataCache.MediaServer.CONTENT_URI;
		private static final String[] PROJECTION = { "_id", "friendly_name",
				"udn", "model_name", };
	}
	
	private Context mContext;
	private Cursor mCursor;
	private AsyncQueryListener mListener;
	
	static final String SKIN_ACTION_ICON = "btn_arrowdetail";
	
	public ServerListAdapter(Context context, boolean autoRequery) {
		// Starts without a cursor; rows appear only after startQuery.
		super(context, null, autoRequery);
		mContext = context;
	}
	
	public void setAsyncQueryListener(AsyncQueryListener listener) {
		mListener = listener;
	}
	
	public void startQuery() {
		ContentResolver cr = mContext.getContentResolver();
		// A null result is passed on to changeCursor, which leaves the list empty.
		mCursor = cr.query(Query.URI, Query.PROJECTION, null, null, Query.SORT_ORDER);
		if (mCursor != null) {
			// Registers the cursor for change notifications on the URI, which is what drives
			// onContentChanged.
			mCursor.setNotificationUri(cr, Query.URI);
		}
		changeCursor(mCursor);
	}
	
	public void finish() {
		// Closes the current cursor through changeCursor and drops the reference.
		changeCursor(null);
		mCursor = null;
	}
	
	@Override
	protected void onContentChanged() {
		if (mListener != null) {
			mListener.onQueryBegin(false);
		}
		startQuery();
		if (mListener != null) {
			mListener.onQueryFinished();
		}
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// newView always inflates a ListItemWithHeaderView, so rows it created take this branch;
		// the ViewHolder branch covers other view types.
		if (view instanceof ListItemWithHeaderView) {
			final ListItemWithHeaderView listView = (ListItemWithHeaderView) view;
			listView.getMainTextView().setText(cursor.getString(Query.COLUMN_FRIENDLY_NAME));
		} else {
			final ViewHolder listView = (ViewHolder) view.getTag();
			listView.mText.setText(cursor.getString(Query.COLUMN_FRIENDLY_NAME));
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final ListItemWithHeaderView view = (ListItemWithHeaderView) inflater.inflate(R.layout.list_item_with_header, parent, false);
		final ViewHolder holder = new ViewHolder();
		holder.mText = view.getMainTextView();
		view.setSkinForImage(view.getActionImageView(), SKIN_ACTION_ICON);
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		public TextResizeView mText;
	}
}
