/*
 * Copies media-server rows from a cursor into a local playlist's entry table on a background
 * thread. The caller passes the playlist id, a cursor with the PROJECTION columns, the object ids
 * to add in the wanted order, and the first entry number. doInBackground maps each object id to
 * its cursor row and turns each matched row into ContentValues with an added entry_number. It then
 * bulk-inserts these at the playlist's entry URI in batches. ContentValues objects move between
 * mTmpAddings and a reuse pool, mUnusedAddingValues, so later batches reuse earlier objects.
 */
package com.zendanor.Cocoon.medialibrary;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.zendanor.CocoonLib.provider.LocalData;

import java.util.HashMap;
import java.util.LinkedList;

public class PlaylistRegistTask extends AsyncTask<Void, Void, Boolean> {

	public static final String[] PROJECTION = {
			"server_udn",
			"object_id",
			"title",
			"artist",
			"album",
			"artwork_uri",
			"duration",
	};
	
	/**
	 * Empty array passed to toArray only to give the result the ContentValues[] type.
	 */
	private final ContentValues[] DUMMY = new ContentValues[0];

	private final int BULK_INSERT_LIMIT = 100;

	private Uri mInsertUri;

	private Context mContext;

	private Cursor mCursor;

	private String[] mObjectIds;

	private int mCount;

	private LinkedList<ContentValues> mTmpAddings = new LinkedList<ContentValues>();

	private LinkedList<ContentValues> mUnusedAddingValues = new LinkedList<ContentValues>();

	public PlaylistRegistTask(Context context, long id, Cursor cursor, String[] objectIds, int count) {
		mInsertUri = LocalData.MediaLibraryPlaylist.Entry.createUriFromPlaylistId(id);
		mContext = context;
		mCursor = cursor;
		mObjectIds = objectIds;
		mCount = count;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// Maps each object_id to its cursor row; if an id appears twice, its last row wins.
		int idx = mCursor.getColumnIndex("object_id");
		HashMap<String, Integer> objectIdMap = new HashMap<String, Integer>();

		mCursor.moveToPosition(-1);
		while (mCursor.moveToNext()) {
			String objId = mCursor.getString(idx);
			int pos = mCursor.getPosition();
			objectIdMap.put(objId, pos);
		}

		// When no ids are given, every cursor row is added, in cursor order.
		if (mObjectIds == null) {

			mObjectIds = new String[mCursor.getCount()];
			mCursor.moveToPosition(-1);
			while (mCursor.moveToNext()) {
				String objId = mCursor.getString(idx);
				mObjectIds[mCursor.getPosition()] = objId;
			}
		}

		// Entry numbers continue from mCount: with mCount 5 and three matched ids, the rows get 5,
		// 6 and 7.
		int entryNumber = mCount;

		// Objects left from an earlier run go back to the pool before this run starts.
		mUnusedAddingValues.addAll(mTmpAddings);
		mTmpAddings.clear();

		ContentResolver cr = mContext.getContentResolver();

		// Rows are inserted in mObjectIds order; ids not found in the cursor are skipped and use
		// no entry number.
		for (String objId : mObjectIds) {
			if (objectIdMap.containsKey(objId)) {

				int position = objectIdMap.get(objId);

				mCursor.moveToPosition(position);

				ContentValues values;
				if (mUnusedAddingValues.isEmpty()) {
					values = new ContentValues();
				}
				else {
					values = mUnusedAddingValues.removeFirst();
				}
				// A pooled object still holds the previous row's columns, so it is cleared before
				// reuse.
				values.clear();
				
				// Of the PROJECTION columns, only duration is in the integer list, so it is stored
				// as an int and the rest as strings.
				for (String name : PROJECTION) {
					if ("duration".equals(name) || "track_number".equals(name) ||
							"is_container".equals(name) || "has_resource".equals(name) ||
							"pause_and_seek".equals(name) || "type".equals(name)) {
						values.put(name, mCursor.getInt(mCursor.getColumnIndex(name)));
					}
					else {
						values.put(name, mCursor.getString(mCursor.getColumnIndex(name)));
					}
				}
				values.put("entry_number", entryNumber++);

				mTmpAddings.add(values);

				if (BULK_INSERT_LIMIT <= mTmpAddings.size()) {

					cr.bulkInsert(mInsertUri, mTmpAddings.toArray(DUMMY));

					// After bulkInsert returns, the sent objects go back to the pool for the next
					// rows.
					mUnusedAddingValues.addAll(mTmpAddings);
					mTmpAddings.clear();
				}
			}
		}

		// Sends the last, partial batch, for example 30 rows after 230 matches.
		if (!mTmpAddings.isEmpty()) {
			cr.bulkInsert(mInsertUri, mTmpAddings.toArray(DUMMY));
			mUnusedAddingValues.addAll(mTmpAddings);
			mTmpAddings.clear();
		}

		return null;
	}

}
