/*
 * Static helpers that read and write Android content providers for media-server metadata, local
 * playlist entries, the media-library playback list and cached artwork thumbnails. Each public
 * method gets a cursor from the context's ContentResolver and either reads the first matching row
 * or walks every row, then closes the cursor in a finally block through closeCursor.
 * addPlaybackContents uses getCount to find where new playback-list orders start, and
 * deletePlaylistEntries renumbers the surviving entries after its delete. The only state shared
 * between calls is the constant projection arrays.
 */
package com.zendanor.Cocoon.localcontents;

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

public class Utility {

	private static final String[] RESOLVE_SERVER_NAME = new String[] {
		"friendly_name",
	};

	/**
	 * Column order matters: deletePlaylistEntries reads _id at index 0 and entry_number at index
	 * 1.
	 */
	private static final String[] DELETE_PLAYLIST_ENTRIES = new String[] {
		"_id",
		"entry_number",
	};

	/**
	 * getPlaybackListOrders reads index 0 for the normal order and index 1 for the shuffled order.
	 */
	private static final String[] PLAYBACK_LIST_ORDERS = new String[] {
		"play_order",
		"shuffled_order",
	};

	private static final String[] ARTWORK_THUMBNAIL = new String[] {
		"data",
	};

	/**
	 * Returns the friendly_name of the first media server row whose udn matches, or null when no
	 * row matches.
	 */
	public static String resolveServerName(Context context, String udn) {
		Cursor c = null;
		String ret = null;
		try {
			c = context.getContentResolver().query(
				RemoteDataCache.MediaServer.CONTENT_URI,
				RESOLVE_SERVER_NAME,
				"udn=?",
				new String[]{udn},
				null
			);

			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
			}
		} finally {
			closeCursor(c);
		}
		return ret;
	}

	/**
	 * Returns the _count value from the provider's first row, or -1 when the query gives no cursor
	 * or no row.
	 */
	public static int getCount(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor c = null;
		int ret = -1;
		try {
			c = context.getContentResolver().query(
				uri,
				GET_COUNT,
				selection,
				selectionArgs,
				null
			);
			if (c != null) {
				if (c.moveToFirst()) {
					ret = c.getInt(0);
				}
			}
		} finally {
			closeCursor(c);
		}
		return ret;
	}

	/**
	 * Declared below its user, but static initialization finishes before any method runs, so
	 * getCount always sees it filled.
	 */
	private static final String[] GET_COUNT = new String[] {
		"_count",
	};

	private static void closeCursor(Cursor c) {
		if (c != null) {
			c.close();
		}
	}

	private static final String[] SERVER_CONTENT_SEARCHABLE = new String[] {
		"search_by_title",
		"search_by_artist",
		"search_by_album",
	};

	/**
	 * Returns true only when all three search flags in the first matching row are nonzero; flags
	 * of 1, 1 and 0 give false, and so does an unknown udn.
	 */
	public static boolean isMediaServerContentSearchable(Context context, String udn) {
		Cursor c = null;
		boolean ret = false;
		try {
			c = context.getContentResolver().query(
				RemoteDataCache.MediaServer.CONTENT_URI,
				SERVER_CONTENT_SEARCHABLE,
				"udn=?",
				new String[]{udn},
				null
			);

			if (c.getCount() != 0) {
				if (c.moveToFirst()) {
					ret = ((c.getInt(0) != 0) && (c.getInt(1) != 0) && (c.getInt(2) != 0));
				}
			}
		} finally {
			closeCursor(c);
		}
		return ret;

	}

	/**
	 * Copies the projected columns of the row with this _id into cv; when no row is found, cv is
	 * left as it was.
	 */
	public static void fillMediaServerContentValues(Context context, Uri uri, long id, String[] projection, ContentValues cv) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, projection, "_id="+id, null, null);

			if (c != null) {
				if (c.moveToFirst()) {
					fillMediaServerContentValues(projection, c, cv);
				}
			}
		} finally {
			closeCursor(c);
		}
	}

	/**
	 * Looks in three tables in order (browsed content, search results, raw playlist entries), and
	 * the first one with a matching row wins. Each cursor that finds nothing is closed before the
	 * next query, so only one stays open.
	 */
	public static void fillMediaServerContentValues(Context context, String udn, String oid, String[] projection, ContentValues cv) {
		Cursor c = null;
		try {
			String where = "server_udn=? AND object_id=?";
			String[] whereParams = {udn, oid};

			ContentResolver cr = context.getContentResolver();
			c = cr.query(RemoteDataCache.MediaServerContent.CONTENT_URI, projection, where, whereParams, null);
			if ((c == null) || (!c.moveToFirst())) {
				closeCursor(c);
				c = cr.query(RemoteDataCache.MediaServerSearchResult.CONTENT_URI, projection, where, whereParams, null);
				if ((c == null) || (!c.moveToFirst())) {
					closeCursor(c);
					c = cr.query(LocalData.LocalContentsPlaylist.Entry.RAW_URI, projection, where, whereParams, null);
					if (c != null) {
						c.moveToFirst();
					}
				}
			}

			fillMediaServerContentValues(projection, c, cv);
		} finally {
			closeCursor(c);
		}
	}

	/**
	 * Clears cv first so values from an earlier call don't linger. Listed numeric columns are
	 * stored as Integer and all others as String; for a projection of title and duration, title
	 * goes in as a String and duration as an Integer.
	 */
	private static void fillMediaServerContentValues(String[] projection, Cursor c, ContentValues cv) {
		cv.clear();
		for (String col : projection) {
			if ("type".equals(col) ||
					"duration".equals(col) ||
						"track_number".equals(col) ||
							"is_container".equals(col) ||
								"has_resource".equals(col) ||
									"pause_and_seek".equals(col)) {
				cv.put(col, c.getInt(c.getColumnIndex(col)));
			} else {
				cv.put(col, c.getString(c.getColumnIndex(col)));
            }
		}
	}

	private static final String[] GET_OBJECT_ID = new String[] {
		"object_id",
	};

	/**
	 * Returns the object_id of the row with this _id, or null when there is no such row.
	 */
	public static String getMediaServerObjectId(Context context, Uri uri, long id) {
		Cursor c = null;
		String ret = null;
		try {
			c = context.getContentResolver().query(uri, GET_OBJECT_ID, "_id="+id, null, null);

			if (c != null) {
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
			}
		} finally {
			closeCursor(c);
		}

		return ret;
	}

	private static final String[] GET_CONTENT_TYPE_PROJECTION = new String[] {
		"type",
	};

	/**
	 * Searches browsed content and then search results, but not playlist entries, and returns 0
	 * when neither has a row.
	 */
	public static int getContentType(Context context, String udn, String oid) {
		String where = "server_udn=? AND object_id=?";
		String[] whereParams = {udn, oid};

		Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();
			c = cr.query(RemoteDataCache.MediaServerContent.CONTENT_URI, GET_CONTENT_TYPE_PROJECTION, where, whereParams, null);
			if ((c == null) || (!c.moveToFirst())) {
				closeCursor(c);
				c = cr.query(RemoteDataCache.MediaServerSearchResult.CONTENT_URI, GET_CONTENT_TYPE_PROJECTION, where, whereParams, null);
				if ((c == null) || (!c.moveToFirst())) {
					// The finally block still closes the second cursor on this early return.
					return 0;
				}
			}

			return c.getInt(0);
		} finally {
			closeCursor(c);
		}
	}

	public static boolean isAlbumContainer(Context context, String udn, String oid) {
		return (RemoteDataCache.MediaServerContent.TYPE_CONTAINER_ALBUM
				== getContentType(context, udn, oid));
	}

	public static boolean isPlaylistContainer(Context context, String udn, String oid) {
		return (RemoteDataCache.MediaServerContent.TYPE_CONTAINER_PLAYLIST
				== getContentType(context, udn, oid));
	}

	private static final String[] ADD_PLAYBACK_LIST = new String[] {
		"server_udn",
		"object_id",
	};

	/**
	 * Number of rows sent to each bulkInsert call.
	 */
	private static final int ADD_PLAYBACK_LIST_LIMIT = 300;
	/**
	 * Appends every row of the query to the playback list. play_order continues on from the list's
	 * current row count, and shuffled_order is a random permutation of that same range.
	 */
	public static void addPlaybackContents(Context context, Uri uri, String selection, String[] selectionArgs, String sortOrder) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		try {
			c = cr.query(uri, ADD_PLAYBACK_LIST, selection, selectionArgs, sortOrder);
			if ((c != null) && (c.getCount() != 0)) {
				// The existing row count becomes the first new order, so new rows come after the
				// entries already in the list.
				int topOrder = getCount(context, LocalData.MediaLibraryPlaybackList.CONTENT_URI, null, null);

				ArrayList<Integer> shuffledOrders = new ArrayList<Integer>(c.getCount());
				// With topOrder 5 and three rows, the list becomes {5, 6, 7} before it is
				// shuffled.
				for (int i = topOrder, count = i + c.getCount(); i < count; i++) {
					shuffledOrders.add(i);
				}
				Collections.shuffle(shuffledOrders);

				// Moves the cursor before the first row so the moveToNext loop visits every row.
				c.moveToPosition(-1);

				// The empty array only gives toArray its element type; toArray allocates a
				// correctly sized array.
				ContentValues[] cvs = new ContentValues[0];
				LinkedList<ContentValues> list = new LinkedList<ContentValues>();
				// Holds ContentValues that have already gone through bulkInsert, so later rows
				// reuse them instead of allocating new ones.
				LinkedList<ContentValues> cache = new LinkedList<ContentValues>();

				ContentValues value = null;
				int playOrder = topOrder;
				while (c.moveToNext()) {
					if (cache.isEmpty()) {
						value = new ContentValues();
					} else {
						value = cache.removeFirst();
					}

					value.clear();
					value.put("server_udn", c.getString(0));
					value.put("object_id", c.getString(1));
					value.put("play_order", playOrder);

					// The shuffled order is topOrder plus this playOrder's position in the
					// shuffled list. With topOrder 5 and a shuffled list {7, 5, 6}, playOrder 5
					// sits at index 1 and gets 6, and playOrder 7 gets 5. indexOf scans the list,
					// so this step takes time quadratic in the row count.
					value.put("shuffled_order", topOrder + shuffledOrders.indexOf(playOrder));

					list.add(value);
					// Flushes once the batch reaches 300 rows, then moves those values to the
					// reuse cache.
					if (ADD_PLAYBACK_LIST_LIMIT <= list.size()) {
						cr.bulkInsert(LocalData.MediaLibraryPlaybackList.CONTENT_URI, list.toArray(cvs));

						cache.addAll(list);
						list.clear();
					}

					playOrder++;
				}

				// Inserts the leftover rows, fewer than the limit.
				if (!list.isEmpty()) {
					cr.bulkInsert(LocalData.MediaLibraryPlaybackList.CONTENT_URI, list.toArray(cvs));
				}
			}
		} finally {
			closeCursor(c);
		}
	}

	private static final String[] RESOLVE_PLAYLIST_TITLE = new String[] {
		"title",
	};

	/**
	 * Returns the title of the playlist with this _id, or throws InternalError when no such
	 * playlist exists.
	 */
	public static String resolvePlaylistTitle(Context context, long id) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
				LocalData.LocalContentsPlaylist.CONTENT_URI,
				RESOLVE_PLAYLIST_TITLE,
				"_id="+ id,
				null,
				null
			);

			if ((c == null) || (!c.moveToFirst())) {
				throw new InternalError();
			}

			return c.getString(0);
		} finally {
			closeCursor(c);
		}
	}

	/**
	 * Returns the row count from the delete, not from the renumbering. The remaining entries are
	 * then renumbered 0, 1, 2 and so on, keeping their existing order. For example, surviving
	 * numbers 0, 2 and 5 get two updates, 2 to 1 and 5 to 2.
	 */
	public static int deletePlaylistEntries(Context context, Uri uri, String where, String[] whereParams) {
		ContentResolver cr = context.getContentResolver();
		int ret = cr.delete(uri, where, whereParams);

		//	再割り振りします
		Cursor c = null;
		try {
			//　再割り振りすべきエントリーの取得　
			c = cr.query(
				uri,
				DELETE_PLAYLIST_ENTRIES,
				null,
				null,
				"entry_number"
			);

			//　再割り振り処理　
			if ((c != null) && (c.getCount() > 0)) {
				ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
				int index = 0;
				while (c.moveToNext()) {
					// Only rows whose number is already wrong get an update operation.
					if (index != c.getInt(1)) {
						cpos.add(
							ContentProviderOperation.newUpdate(uri)
								.withSelection("_id="+ c.getLong(0), null)
								.withValue("entry_number", index)
								.build()
						);
					}

					index++;
				}

				// All updates go in one batch. A RemoteException or OperationApplicationException
				// is only printed, and the delete count is still returned.
				cr.applyBatch(LocalData.AUTHORITY, cpos);
			}
		} catch (RemoteException re) {
			re.printStackTrace();
		} catch (OperationApplicationException oae) {
			oae.printStackTrace();
		} finally {
			closeCursor(c);
		}

		return ret;
	}

	/**
	 * A null selection deletes every row of the playback list.
	 */
	public static void clearPlaybackList(Context context) {
		context.getContentResolver().delete(
			LocalData.MediaLibraryPlaybackList.CONTENT_URI,
			null,
			null
		);
	}

	/**
	 * Returns play_order, or shuffled_order when isShuffle is true, for the first row with this
	 * object_id, and -1 when none matches.
	 */
	public static int getPlaybackListOrders(Context context, String oid, boolean isShuffle) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
				LocalData.MediaLibraryPlaybackList.CONTENT_URI,
				PLAYBACK_LIST_ORDERS,
				"object_id=?",
				new String[]{oid},
				null
			);
			if ((c == null) || (!c.moveToFirst())) {
				return -1;
			}

			return isShuffle ? c.getInt(1) : c.getInt(0);
		} finally {
			closeCursor(c);
		}
	}

	/**
	 * Decodes the image blob cached for this uri and usage, and returns null when no row exists;
	 * usage is joined into the selection as a number.
	 */
	public static Bitmap getCachedArtworkThumbnail(Context context, String uri, int usage) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
				RemoteDataCache.ArtworkThumbnail.CONTENT_URI,
				ARTWORK_THUMBNAIL,
				"uri=? AND usage="+ usage,
				new String[]{uri},
				null
			);
			if ((c == null) || (!c.moveToFirst())) {
				return null;
			}

			byte[] image = c.getBlob(0);
			// BitmapFactory returns null when the bytes can't be decoded as an image.
			return BitmapFactory.decodeByteArray(image, 0, image.length);
		} finally {
			closeCursor(c);
		}
	}
}
