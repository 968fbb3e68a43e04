/*
 * Static helpers that read and write media-library data through the Android ContentResolver,
 * covering media servers, server content, search results, playlists, the playback list and cached
 * artwork thumbnails in the RemoteDataCache and LocalData providers. Most lookups open a cursor,
 * read at most its first row and close it in a finally block through closeCursor. When nothing
 * matches they return a sentinel such as -1, null, false or 0. addPlaybackContents uses getCount
 * to find how many playback rows exist, then appends new rows numbered after them.
 * deletePlaylistEntries deletes entries and then renumbers the survivors in one batch.
 */
package com.zendanor.Cocoon.medialibrary;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;

import com.zendanor.CocoonLib.provider.LocalData;
import com.zendanor.CocoonLib.provider.RemoteDataCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds only static methods and projection constants, so there is no instance state to share
 * between calls.
 */
public class Utility {

    /**
     * Number of rows sent per bulkInsert call; 650 matching rows are inserted as batches of 300,
     * 300 and 50.
     */
    private static final int ADD_PLAYBACK_LIST_LIMIT = 300;

    /**
     * Projection that asks the provider for a row count in column 0, which getCount reads as an
     * int.
     */
    private static final String[] GET_COUNT = {
        "_count"
    };

    private static final String[] RESOLVE_SERVER_NAME = {
        "friendly_name"
    };

    /**
     * Read by index in this order; a server counts as searchable only when all three values are
     * nonzero.
     */
    private static final String[] SERVER_CONTENT_SEARCHABLE = {
        "search_by_title",
        "search_by_artist",
        "search_by_album"
    };

    private static final String[] GET_OBJECT_ID = {
        "object_id"
    };

    private static final String[] GET_CONTENT_TYPE_PROJECTION = {
        "type"
    };

    private static final String[] ADD_PLAYBACK_LIST = {
        "server_udn",
        "object_id"
    };

    private static final String[] RESOLVE_PLAYLIST_TITLE = {
        "title"
    };

    /**
     * Column 0 is the row id used in the update selection, and column 1 is the current entry
     * number compared against the running count.
     */
    private static final String[] DELETE_PLAYLIST_ENTRIES = {
        "_id",
        "entry_number"
    };

    /**
     * Index 0 is read in normal mode and index 1 in shuffle mode by getPlaybackListOrders.
     */
    private static final String[] PLAYBACK_LIST_ORDERS = {
        "play_order",
        "shuffled_order"
    };

    private static final String[] ARTWORK_THUMBNAIL = {
        "data"
    };

    /**
     * Returns the count from the first row of the _count query. It returns -1 when the provider
     * gives null or no row, so callers must tell -1 apart from a real count of zero.
     */
    public static int getCount(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            c = resolver.query(contentUri, GET_COUNT, selection, selectionArgs, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } finally {
            closeCursor(c);
        }
        return -1;
    }

    /**
     * Accepts null so every finally block can call it even when a query returned no cursor.
     */
    private static void closeCursor(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    /**
     * Returns the friendly name of the server whose udn matches, or null when no server row
     * exists.
     */
    public static String resolveServerName(Context context, String udn) {
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            c = resolver.query(
                RemoteDataCache.MediaServer.CONTENT_URI,
                RESOLVE_SERVER_NAME,
                "udn=?",
                new String[] {udn},
                null
            );
            if (c.getCount() != 0 && c.moveToFirst()) {
                return c.getString(0);
            }
        } finally {
            closeCursor(c);
        }
        return null;
    }

    /**
     * Returns false for an unknown udn, and also when any of the three search flags is zero.
     */
    public static boolean isMediaServerContentSearchable(Context context, String udn) {
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            c = resolver.query(
                RemoteDataCache.MediaServer.CONTENT_URI,
                SERVER_CONTENT_SEARCHABLE,
                "udn=?",
                new String[] {udn},
                null
            );
            if (c.getCount() != 0 && c.moveToFirst()) {
                return c.getInt(0) != 0
                    && c.getInt(1) != 0
                    && c.getInt(2) != 0;
            }
        } finally {
            closeCursor(c);
        }
        return false;
    }

    /**
     * Copies the projected columns of the row with this _id into values. When no row matches, the
     * helper is never called, so values keeps its previous contents.
     */
    public static void fillMediaServerContentValues(Context context, Uri contentUri, long id, String[] projection, ContentValues values) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(contentUri, projection, "_id=" + id, null, null);
            if (c != null && c.moveToFirst()) {
                fillMediaServerContentValues(projection, c, values);
            }
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Tries the server content cache first, then search results, then raw playlist entries, and
     * the first table holding a row for this udn and object id supplies the values.
     */
    public static void fillMediaServerContentValues(Context context, String udn, String objectId, String[] projection, ContentValues values) {
        Cursor c = null;
        try {
            String[] selectionArgs = {udn, objectId};
            ContentResolver resolver = context.getContentResolver();
            // Look up the content in the server cache, then in search results, then in local playlists
            c = resolver.query(
                RemoteDataCache.MediaServerContent.CONTENT_URI,
                projection,
                "server_udn=? AND object_id=?",
                selectionArgs,
                null
            );
            if (c == null || !c.moveToFirst()) {
                // The cursor variable is about to be replaced, and finally closes only the last
                // cursor, so the earlier one is closed here.
                closeCursor(c);
                c = resolver.query(
                    RemoteDataCache.MediaServerSearchResult.CONTENT_URI,
                    projection,
                    "server_udn=? AND object_id=?",
                    selectionArgs,
                    null
                );
                if (c == null || !c.moveToFirst()) {
                    closeCursor(c);
                    c = resolver.query(
                        LocalData.MediaLibraryPlaylist.Entry.RAW_URI,
                        projection,
                        "server_udn=? AND object_id=?",
                        selectionArgs,
                        null
                    );
                    if (c != null) {
                        c.moveToFirst();
                    }
                }
            }
            // At this point c is the last cursor tried, positioned on its first row.
            fillMediaServerContentValues(projection, c, values);
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Clears values, then copies every projection column from the current row. The listed numeric
     * columns go in as Integer and all others as String, so a projection of {"title", "duration"}
     * yields a String title and an Integer duration.
     */
    private static void fillMediaServerContentValues(String[] projection, Cursor c, ContentValues values) {
        values.clear();
        for (String column: projection) {
            if ("type".equals(column)
                || "duration".equals(column)
                || "track_number".equals(column)
                || "is_container".equals(column)
                || "has_resource".equals(column)
                || "pause_and_seek".equals(column)
            ) {
                values.put(column, c.getInt(c.getColumnIndex(column)));
            } else {
                values.put(column, c.getString(c.getColumnIndex(column)));
            }
        }
    }

    /**
     * Returns the object_id of the row with this _id, or null when there is none.
     */
    public static String getMediaServerObjectId(Context context, Uri contentUri, long id) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(contentUri, GET_OBJECT_ID, "_id=" + id, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } finally {
            closeCursor(c);
        }
        return null;
    }

    /**
     * Looks up the content type in the server content cache and then in search results, but not in
     * playlist entries. Returns 0 when neither table has a row.
     */
    public static int getContentType(Context context, String udn, String objectId) {
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            String[] selectionArgs = {udn, objectId};
            c = resolver.query(
                RemoteDataCache.MediaServerContent.CONTENT_URI,
                GET_CONTENT_TYPE_PROJECTION,
                "server_udn=? AND object_id=?",
                selectionArgs,
                null
            );
            if (c == null || !c.moveToFirst()) {
                closeCursor(c);
                c = resolver.query(
                    RemoteDataCache.MediaServerSearchResult.CONTENT_URI,
                    GET_CONTENT_TYPE_PROJECTION,
                    "server_udn=? AND object_id=?",
                    selectionArgs,
                    null
                );
                if (c == null || !c.moveToFirst()) {
                    // Returning here still runs the finally block, which closes the second cursor.
                    return 0;
                }
            }
            return c.getInt(0);
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Compares the type found by getContentType against the album container constant.
     */
    public static boolean isAlbumContainer(Context context, String udn, String objectId) {
        return RemoteDataCache.MediaServerContent.TYPE_CONTAINER_ALBUM
                == getContentType(context, udn, objectId);
    }

    public static boolean isPlaylistContainer(Context context, String udn, String objectId) {
        return RemoteDataCache.MediaServerContent.TYPE_CONTAINER_PLAYLIST
                == getContentType(context, udn, objectId);
    }

    /**
     * Appends every row that matches where to the playback list, in orderBy order, storing each
     * row's server udn and object id together with a play order and a shuffled order.
     */
    public static void addPlaybackContents(Context context, Uri contentUri, String where, String[] selectionArgs, String orderBy) {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(
                contentUri,
                ADD_PLAYBACK_LIST,
                where,
                selectionArgs,
                orderBy
            );
            if (c == null || c.getCount() == 0) {
                return;
            }
            // New orders start at the current playback list size. For example, with 10 existing
            // rows and 3 new ones, play orders are 10, 11 and 12.
            int base = getCount(context, LocalData.MediaLibraryPlaybackList.CONTENT_URI, null, null);
            ArrayList<Integer> shuffledOrders = new ArrayList<Integer>(c.getCount());
            // One pass over the cursor only to collect the values base through base+n-1, which are
            // then shuffled.
            for (int index = base; c.moveToNext(); ++index) {
                shuffledOrders.add(index);
            }
            Collections.shuffle(shuffledOrders);
            // Rewinds to before the first row so the while loop's moveToNext starts again at row
            // 0.
            c.moveToPosition(-1);
            // Rows are inserted in batches; ContentValues of inserted batches are reused
            List<ContentValues> buffer = new LinkedList<ContentValues>();
            List<ContentValues> unused = new LinkedList<ContentValues>();
            // Empty array passed to toArray only to fix the element type.
            ContentValues[] typeArray = new ContentValues[0];
            ContentValues values;
            int index = base;
            while (c.moveToNext()) {
                values = unused.isEmpty() ? new ContentValues() : unused.remove(0);
                values.clear();
                values.put("server_udn", c.getString(0));
                values.put("object_id", c.getString(1));
                values.put("play_order", index);
                // The shuffled order is base plus the position of this play order in the shuffled
                // list. With base 10 and a shuffled list of [12, 10, 11], play order 10 gets 11,
                // play order 11 gets 12 and play order 12 gets 10, a permutation of the same
                // range.
                values.put("shuffled_order", base + shuffledOrders.indexOf(index));
                buffer.add(values);
                if (ADD_PLAYBACK_LIST_LIMIT <= buffer.size()) {
                    resolver.bulkInsert(LocalData.MediaLibraryPlaybackList.CONTENT_URI, buffer.toArray(typeArray));
                    // After a batch is inserted, its ContentValues objects are recycled through
                    // unused, and the clear call above wipes their old contents.
                    unused.addAll(buffer);
                    buffer.clear();
                }
                ++index;
            }
            // Inserts the final partial batch, which holds fewer than the batch limit.
            if (!buffer.isEmpty()) {
                resolver.bulkInsert(LocalData.MediaLibraryPlaybackList.CONTENT_URI, buffer.toArray(typeArray));
            }
        } finally {
            closeCursor(c);
        }
    }

    /**
     * Returns the title of the playlist with this _id and throws InternalError when no such row
     * exists, so callers must pass an existing id.
     */
    public static String resolvePlaylistTitle(Context context, long id) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                LocalData.MediaLibraryPlaylist.CONTENT_URI,
                RESOLVE_PLAYLIST_TITLE,
                "_id=" + id,
                null,
                null
            );
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } finally {
            closeCursor(c);
        }
        throw new InternalError();
    }

    /**
     * Deletes matching rows, then renumbers all remaining rows of contentUri by entry_number so
     * they run 0 to n-1. Entries 0, 1, 2, 3 with entry 1 deleted leave 0, 2, 3, which become 0, 1,
     * 2. Returns the delete count.
     */
    public static int deletePlaylistEntries(Context context, Uri contentUri, String where, String[] selectionArgs) {
        ContentResolver resolver = context.getContentResolver();
        int result = resolver.delete(contentUri, where, selectionArgs);
        Cursor c = null;
        try {
            c = resolver.query(
                contentUri,
                DELETE_PLAYLIST_ENTRIES,
                null,
                null,
                "entry_number"
            );
            // Renumber the remaining entries so that entry numbers stay contiguous
            if (c != null && 0 < c.getCount()) {
                ArrayList<ContentProviderOperation> updateList = new ArrayList<ContentProviderOperation>();
                int count = 0;
                for (; c.moveToNext(); ++count) {
                    // Only rows whose stored number differs from their position get an update, so
                    // rows before the first gap are left untouched.
                    if (count != c.getInt(1)) {
                        updateList.add(
                            ContentProviderOperation.newUpdate(contentUri)
                                .withSelection("_id=" + c.getLong(0), null)
                                .withValue("entry_number", count)
                                .build());
                    }
                }
                // All renumbering updates go to the LocalData authority as a single batch.
                resolver.applyBatch(LocalData.AUTHORITY, updateList);
            }
        } catch (RemoteException e) {
            // Batch failures are printed and swallowed, and the delete count is still returned.
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return result;
    }

    /**
     * Deletes every row of the playback list.
     */
    public static void clearPlaybackList(Context context) {
        context.getContentResolver().delete(LocalData.MediaLibraryPlaybackList.CONTENT_URI, null, null);
    }

    /**
     * Returns the play order, or in shuffle mode the shuffled order, of the first playback row
     * with this object id, or -1 when there is none. The query has no sort, so when an object id
     * appears more than once, which row comes first depends on the provider.
     */
    public static int getPlaybackListOrders(Context context, String objectId, boolean shuffleMode) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                LocalData.MediaLibraryPlaybackList.CONTENT_URI,
                PLAYBACK_LIST_ORDERS,
                "object_id=?",
                new String[] { objectId },
                null
            );
            if (c != null && c.moveToFirst()) {
                return shuffleMode
                    ? c.getInt(1)
                    : c.getInt(0);
            }
        } finally {
            closeCursor(c);
        }
        return -1;
    }

    /**
     * Returns the cached thumbnail for this uri and usage as a Bitmap, or null when nothing is
     * cached. The uri is bound as an argument, while usage is appended to the selection as an int.
     */
    public static Bitmap getCachedArtworkThumbnail(Context context, String uri, int usage) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                RemoteDataCache.ArtworkThumbnail.CONTENT_URI,
                ARTWORK_THUMBNAIL,
                "uri=? AND usage=" + usage,
                new String[] { uri },
                null
            );
            if (c != null && c.moveToFirst()) {
                byte[] blob = c.getBlob(0);
                // BitmapFactory returns null when the stored bytes cannot be decoded as an image.
                return BitmapFactory.decodeByteArray(blob, 0, blob.length);
            }
        } finally {
            closeCursor(c);
        }
        return null;
    }
}
