/*
 * Inserts playlist entries in the background, one for each requested object ID that has a matching
 * row in a supplied cursor. It first indexes the cursor by object_id, then walks the IDs in the
 * order given. Each match becomes a ContentValues row, numbered consecutively from the starting
 * count. Rows go to the content resolver in batches of up to BULK_INSERT_LIMIT, and ContentValues
 * objects already sent are pooled for reuse. The cursor is read here but never closed.
 */
package com.zendanor.Cocoon.localcontents;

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
    /**
     * Columns copied into each entry. The cursor must contain every one of them, because
     * getColumnIndex results are used without a check.
     */
    public static final String[] PROJECTION = {
        "server_udn",
        "object_id",
        "title",
        "artist",
        "album",
        "artwork_uri",
        "duration",
    };

    private final ContentValues[] DUMMY = new ContentValues[0];
    private final int BULK_INSERT_LIMIT = 100;
    private Uri mInsertUri;
    private Context mContext;
    private Cursor mCursor;
    private String[] mObjectIds;
    private int mCount;
    /**
     * mTmpAddings holds the batch not yet inserted; mUnusedAddingValues is a pool of already
     * inserted objects that are cleared and refilled rather than newly allocated.
     */
    private LinkedList<ContentValues> mTmpAddings = new LinkedList<ContentValues>();
    private LinkedList<ContentValues> mUnusedAddingValues = new LinkedList<ContentValues>();

    public PlaylistRegistTask(Context context, long playlistId, Cursor cursor, String[] objectIds, int count) {
        mInsertUri = LocalData.LocalContentsPlaylist.Entry.createUriFromPlaylistId(playlistId);
        mContext = context;
        mCursor = cursor;
        mObjectIds = objectIds;
        mCount = count;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // get cursor stored objectIds into hashmap
        int index = mCursor.getColumnIndex("object_id");
        // Maps each object ID to its cursor row; if the cursor repeats an ID, the last row wins.
        HashMap<String, Integer> cursorPisitionMap = new HashMap<String, Integer>();
        mCursor.moveToPosition(-1);
        while(mCursor.moveToNext())
            cursorPisitionMap.put(mCursor.getString(index), mCursor.getPosition());

        // objectIds parameter is null, use all object ids in the cursor
        if (mObjectIds == null) {
            // With no explicit IDs, entries follow the cursor's own row order.
            mObjectIds = new String[mCursor.getCount()];
            mCursor.moveToPosition(-1);
            while(mCursor.moveToNext())
                mObjectIds[mCursor.getPosition()] = mCursor.getString(index);
        }

        int entryNumber = mCount;
        mUnusedAddingValues.addAll(mTmpAddings);
        mTmpAddings.clear();
        ContentResolver resolver = mContext.getContentResolver();
        // IDs absent from the cursor are skipped without using an entry number, so numbering has
        // no gaps. An ID listed twice is inserted twice. For example, count 5 and IDs a, x, b with
        // x missing gives a=5 and b=6.
        for (String id : mObjectIds)
            if (cursorPisitionMap.containsKey(id)) {
                mCursor.moveToPosition(cursorPisitionMap.get(id));
                ContentValues values = null;
                if (mUnusedAddingValues.isEmpty())
                    values = new ContentValues();
                else
                    values = mUnusedAddingValues.removeFirst();
                values.clear();
                // Of these columns only duration appears in the integer list, so it is read with
                // getInt and all the others as strings.
                for (String key : PROJECTION)
                    if ("type".equals(key) ||
                        "duration".equals(key) ||
                        "track_number".equals(key) ||
                        "is_container".equals(key) ||
                        "has_resource".equals(key) ||
                        "pause_and_seek".equals(key))
                        values.put(key, mCursor.getInt(mCursor.getColumnIndex(key)));
                    else
                        values.put(key, mCursor.getString(mCursor.getColumnIndex(key)));
                values.put("entry_number", entryNumber++);
                mTmpAddings.add(values);
                // With a limit of 100, 250 matches give inserts of 100 and 100, then the remaining
                // 50 in the final flush after the loop.
                if (BULK_INSERT_LIMIT <= mTmpAddings.size()) {
                    resolver.bulkInsert(mInsertUri, mTmpAddings.toArray(DUMMY));
                    mUnusedAddingValues.addAll(mTmpAddings);
                    mTmpAddings.clear();
                }
            }
        if (!mTmpAddings.isEmpty()) {
            resolver.bulkInsert(mInsertUri, mTmpAddings.toArray(DUMMY));
            mUnusedAddingValues.addAll(mTmpAddings);
            mTmpAddings.clear();
        }
        return null;
    }
}
