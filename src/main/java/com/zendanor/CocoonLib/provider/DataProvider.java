/*
 * Persists media-server cache data and local playlists, playback lists, radio stations and alarms
 * in one SQLite database, and serves them through ContentProvider calls. A static UriMatcher maps
 * paths under two authorities to integer codes, and each of query, insert, update and delete
 * switches on that code, either picking a table through getTable or calling a helper. Playlist
 * entry URIs carry the playlist id in their path, and it is added to selections or values when the
 * caller did not give one. Media-server content inserts derive a sort title and can insert one row
 * many times, and their queries can attach section header arrays to the returned cursor. Changed
 * URIs are collected per thread between onBeginTransaction and onEndTransaction, so
 * setNotifyChangeTo needs onBeginTransaction to have run first on the same thread.
 */
package com.zendanor.CocoonLib.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.LogUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * メディアサーバのキャッシュおよびローカルデータを永続化し、ContentProviderとしてのインタフェースを提供する。
 */
public class DataProvider extends NotifiableContentProvider {
    /**
     * Match codes returned by sMatcher. Every value differs from the root code 0 and from
     * UriMatcher.NO_MATCH (-1), so a URI that matches no path reaches the default branch of each
     * switch.
     */
    private static final int URI_MEDIA_SERVER = 0x100;
    private static final int URI_MEDIA_SERVER_CONTENT = 0x200;
    private static final int URI_MEDIA_SERVER_SEARCH_RESULT = 0x300;
    private static final int URI_ARTWORK_THUMB = 0x400;
    private static final int URI_MEDIA_LIBRARY_PLAYLIST = 0x500;
    private static final int URI_MEDIA_LIBRARY_PLAYLIST_ENTRY = 0x510;
    private static final int URI_MEDIA_LIBRARY_PLAYLIST_ENTRY_RAW = 0x520;
    private static final int URI_MEDIA_LIBRARY_PLAYBACK_LIST = 0x600;
    private static final int URI_RADIO_STATION = 0x700;
    private static final int URI_ALARM = 0x800;
    private static final int URI_LOCAL_CONTENTS_PLAYLIST = 0x900;
    private static final int URI_LOCAL_CONTENTS_PLAYLIST_ENTRY = 0x910;
    private static final int URI_LOCAL_CONTENTS_PLAYLIST_ENTRY_RAW = 0x920;

    /**
     * Built once in the static block and shared read-only by every call that dispatches on a URI.
     */
    private static final UriMatcher sMatcher;

    private static final boolean ENABLE_COLUMN_DUMP_AT_CLOSE = false;

    /**
     * One-column projection used wherever only row ids are needed, namely when deleting playlists
     * and when building the id list for a limited delete.
     */
    private static final String[] COLUMNS_DELETE_LIMIT = {
        "_id" // BaseColumns._ID
    };

    /**
     * insert 時に values をコピーして加工するための作業領域。
     */
    private ContentValues mCacheContentValues = new ContentValues();

    /**
     * Reused by the batch insert path, which maps a column index to its value, with Number values
     * in the first map and all others in the second.
     */
    private SparseArray<Integer> mCacheIndexMapInteger = new SparseArray<Integer>();
    private SparseArray<String> mCacheIndexMapString = new SparseArray<String>();

    /**
     * Holds a separate set for each thread, so concurrent transactions on different threads don't
     * mix their pending notifications.
     */
    private ThreadLocal<HashSet<Uri>> mChangedUriSet = new ThreadLocal<HashSet<Uri>>();

    /**
     * Matches a single ASCII letter. buildSortTitle uses it to decide whether a title gets the "#"
     * prefix.
     */
    private Pattern mSortTitlePattern = Pattern.compile("[a-zA-Z]");

    static {
        // UriMatcher(0) sets the code of the root node. Paths not added below make match() return
        // NO_MATCH.
        UriMatcher matcher = new UriMatcher(0);
        matcher.addURI(RemoteDataCache.AUTHORITY,
                       "media_server",
                       URI_MEDIA_SERVER);
        matcher.addURI(RemoteDataCache.AUTHORITY,
                       "media_server_content",
                       URI_MEDIA_SERVER_CONTENT);
        matcher.addURI(RemoteDataCache.AUTHORITY,
                       "media_server_search_result",
                       URI_MEDIA_SERVER_SEARCH_RESULT);
        matcher.addURI(RemoteDataCache.AUTHORITY,
                       "artwork_thumbnail",
                       URI_ARTWORK_THUMB);
        matcher.addURI(LocalData.AUTHORITY,
                       "medialibrary_playlist",
                       URI_MEDIA_LIBRARY_PLAYLIST);
        // "#" matches only a numeric segment, so "medialibrary_playlist/12/entry" gets this code,
        // and "medialibrary_playlist/entry" cannot match it because "entry" is not a number.
        matcher.addURI(LocalData.AUTHORITY,
                       "medialibrary_playlist/#/entry",
                       URI_MEDIA_LIBRARY_PLAYLIST_ENTRY);
        // The RAW entry codes are handled only by query. Insert, update and delete send them to
        // their default branches, and getTable has no table for them.
        matcher.addURI(LocalData.AUTHORITY,
                       "medialibrary_playlist/entry",
                       URI_MEDIA_LIBRARY_PLAYLIST_ENTRY_RAW);
        matcher.addURI(LocalData.AUTHORITY,
                       "medialibrary_playback",
                       URI_MEDIA_LIBRARY_PLAYBACK_LIST);
        matcher.addURI(LocalData.AUTHORITY,
                       "radio_station",
                       URI_RADIO_STATION);
        matcher.addURI(LocalData.AUTHORITY,
                       "alarm",
                       URI_ALARM);
        matcher.addURI(LocalData.AUTHORITY,
                       "localcontents_playlist",
                       URI_LOCAL_CONTENTS_PLAYLIST);
        matcher.addURI(LocalData.AUTHORITY,
                "localcontents_playlist/#/entry",
                       URI_LOCAL_CONTENTS_PLAYLIST_ENTRY);
        matcher.addURI(LocalData.AUTHORITY,
                "localcontents_playlist/entry",
                       URI_LOCAL_CONTENTS_PLAYLIST_ENTRY_RAW);
        sMatcher = matcher;
    }

    @Override
    public boolean onCreate() {
        boolean success = false;

        try {
            // Short-circuit order matters: initialize runs only when the superclass set up
            // successfully. A RuntimeException from either call leaves success false, so the
            // provider reports that it failed to start.
            success = super.onCreate() && initialize();
        } catch (RuntimeException e) {
        }
        return success;
    }

    private boolean initialize() {
        // mHelper is inherited, since it is not declared in this class, and query reads it for
        // every request.
        mHelper = getOpenHelper(getContext());
        return true;
    }

    @Override
    protected SQLiteOpenHelper getOpenHelper(Context context) {
        return DataDatabaseHelper.getInstance(context);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // All query branches, including the section header queries, run against this readable
        // handle.
        final SQLiteDatabase db = mHelper.getReadableDatabase();
        final int match = sMatcher.match(uri);

        switch (match) {
        case URI_MEDIA_SERVER:
        case URI_ARTWORK_THUMB:
        case URI_RADIO_STATION:
        case URI_ALARM: {
            // getTable returns a name for each of these four codes, so the null branch is not
            // reached through this case.
            final String table = getTable(match);
            final Cursor cursor = table != null
                ? db.query(table,
                           projection,
                           selection,
                           selectionArgs,
                           null,
                           null,
                           sortOrder)
                : null;
            return toResultCursor(cursor);
        }
        case URI_MEDIA_SERVER_CONTENT: {
            // The caller's sort order is rewritten so that titles starting with "#" sort after
            // letter titles. A null sortOrder stays null.
            String orderBy = buildOrderBySortTitle(sortOrder, "sort_title");
            final Cursor cursor = db.query("media_server_content",
                                           projection,
                                           selection,
                                           selectionArgs,
                                           null,
                                           null,
                                           orderBy);
            // Section headers are built only when the EXTRA_SECTION_HEADERS query parameter reads
            // as true, as getBooleanParameter defines it. Otherwise the plain cursor is returned
            // without extras.
            return toResultCursor(getBooleanParameter(uri,
                    RemoteDataCache.MediaServerContentColumns.EXTRA_SECTION_HEADERS)
                              ? bundleMediaServerContentSectionHeaders(cursor, selection, selectionArgs, orderBy)
                              : cursor);
        }
        case URI_MEDIA_SERVER_SEARCH_RESULT: {
            String orderBy = buildOrderBySortTitle(sortOrder, "sort_title");
            final Cursor cursor = db.query("media_server_search_result",
                                           projection,
                                           selection,
                                           selectionArgs,
                                           null,
                                           null,
                                           orderBy);
            // The search result variant groups rows by type instead of by first letter. It
            // receives the same rewritten orderBy that was used for the main query.
            return toResultCursor(getBooleanParameter(uri,
                    RemoteDataCache.MediaServerContentColumns.EXTRA_SECTION_HEADERS)
                              ? bundleMediaServerSearchResultSectionHeaders(cursor, selection, selectionArgs, orderBy)
                              : cursor);
        }
        case URI_MEDIA_LIBRARY_PLAYLIST:
            return toResultCursor(db.query("medialibrary_playlist",
                                           translateProjection(projection),
                                           selection,
                                           selectionArgs,
                                           null,
                                           null,
                                           sortOrder));
        // For "medialibrary_playlist/12/entry", the selection is limited to playlist_id=12 unless
        // it already names playlist_id.
        case URI_MEDIA_LIBRARY_PLAYLIST_ENTRY:
            return toResultCursor(db.query("medialibrary_playlist_entry",
                                           translateProjection(projection),
                                           appendPlaylistIdIfNotSpecified(uri, selection),
                                           selectionArgs,
                                           null,
                                           null,
                                           sortOrder));
        // The RAW path has no id segment, so the caller's selection is used unchanged and can span
        // all playlists.
        case URI_MEDIA_LIBRARY_PLAYLIST_ENTRY_RAW:
            return toResultCursor(db.query("medialibrary_playlist_entry",
                                           translateProjection(projection),
                                           selection,
                                           selectionArgs,
                                           null,
                                           null,
                                           sortOrder));
        case URI_MEDIA_LIBRARY_PLAYBACK_LIST: {
            final Cursor cursor = db.query("medialibrary_playback",
                                           translateProjection(projection),
                                           selection,
                                           selectionArgs,
                                           null,
                                           null,
                                           sortOrder);
            return toResultCursor(cursor);
        }
        case URI_LOCAL_CONTENTS_PLAYLIST:
            return toResultCursor(db.query("localcontents_playlist",
                                           translateProjection(projection),
                                           selection,
                                           selectionArgs,
                                           null,
                                           null,
                                           sortOrder));
        case URI_LOCAL_CONTENTS_PLAYLIST_ENTRY:
            return toResultCursor(db.query("localcontents_playlist_entry",
                                           translateProjection(projection),
                                           appendPlaylistIdIfNotSpecified(uri, selection),
                                           selectionArgs,
                                           null,
                                           null,
                                           sortOrder));
        case URI_LOCAL_CONTENTS_PLAYLIST_ENTRY_RAW:
            return toResultCursor(db.query("localcontents_playlist_entry",
                                           translateProjection(projection),
                                           selection,
                                           selectionArgs,
                                           null,
                                           null,
                                           sortOrder));
        // Unmatched URIs give a null cursor rather than an exception.
        default:
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports a null MIME type.
        return null;
    }

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values) {
        // The caller's values are passed to mDb.insert unchanged, except on the playlist entry and
        // media-server content paths.
        final int match = sMatcher.match(uri);
        long rowId = 0L;

        switch (match) {
        case URI_MEDIA_SERVER:
        case URI_ARTWORK_THUMB:
        case URI_MEDIA_LIBRARY_PLAYLIST:
        case URI_RADIO_STATION:
        case URI_ALARM:
        case URI_LOCAL_CONTENTS_PLAYLIST: {
            final String table = getTable(match);

            // getTable knows every code listed in this case, so this guard returns null only if
            // that mapping and this case list diverge.
            if (table == null) {
                return null;
            }
            rowId = mDb.insert(table, null, values);
            break;
        }
        case URI_MEDIA_SERVER_CONTENT:
            return insertMediaServerContent("media_server_content", uri, values);
        case URI_MEDIA_SERVER_SEARCH_RESULT:
            return insertMediaServerContent("media_server_search_result", uri, values);
        case URI_MEDIA_LIBRARY_PLAYLIST_ENTRY:
            // The caller's ContentValues are copied before the playlist id is added, so the
            // caller's object is left unchanged.
            mCacheContentValues.clear();
            mCacheContentValues.putAll(values);
            putPlaylistIdIfNotSpecified(uri, mCacheContentValues);
            rowId = mDb.insert("medialibrary_playlist_entry", null, mCacheContentValues);
            break;
        case URI_MEDIA_LIBRARY_PLAYBACK_LIST: {
            rowId = mDb.insert("medialibrary_playback", null, values);
            break;
        }
        case URI_LOCAL_CONTENTS_PLAYLIST_ENTRY:
            mCacheContentValues.clear();
            mCacheContentValues.putAll(values);
            putPlaylistIdIfNotSpecified(uri, mCacheContentValues);
            rowId = mDb.insert("localcontents_playlist_entry", null, mCacheContentValues);
            break;
        default:
            return null;
        }
        // The new row id is appended to the request URI, for example ".../radio_station" with id 7
        // becomes ".../radio_station/7". Whatever mDb.insert returned is appended, unlike
        // insertMediaServerContent, which returns null for ids of 0 or less.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table;
        final int match = sMatcher.match(uri);

        switch (match) {
        case URI_MEDIA_SERVER:
        case URI_MEDIA_SERVER_CONTENT:
        case URI_MEDIA_SERVER_SEARCH_RESULT:
        case URI_ARTWORK_THUMB:
        case URI_MEDIA_LIBRARY_PLAYLIST:
        case URI_MEDIA_LIBRARY_PLAYBACK_LIST:
        case URI_RADIO_STATION:
        case URI_ALARM:
        case URI_LOCAL_CONTENTS_PLAYLIST:
            // getTable has a name for every code in this case, so table is null only for codes
            // outside it.
            table = getTable(match);
            break;
        case URI_MEDIA_LIBRARY_PLAYLIST_ENTRY:
            // Scopes the update to the playlist id in the URI path unless the selection already
            // mentions playlist_id.
            selection = appendPlaylistIdIfNotSpecified(uri, selection);
            table = "medialibrary_playlist_entry";
            break;
        case URI_LOCAL_CONTENTS_PLAYLIST_ENTRY:
            selection = appendPlaylistIdIfNotSpecified(uri, selection);
            table = "localcontents_playlist_entry";
            break;
        // The RAW entry codes and unmatched URIs update nothing and return 0.
        default:
            return 0;
        }
        return table != null
                ? mDb.update(table, values, selection, selectionArgs)
                : 0;
    }

    @Override
    protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
        // Playlist tables get dedicated helpers, so their entry rows are removed together with the
        // playlist. The other tables are deleted directly.
        String table;
        final int match = sMatcher.match(uri);

        switch (match) {
        case URI_MEDIA_SERVER:
        case URI_MEDIA_SERVER_CONTENT:
        case URI_MEDIA_SERVER_SEARCH_RESULT:
        case URI_ARTWORK_THUMB:
        case URI_MEDIA_LIBRARY_PLAYBACK_LIST:
        case URI_RADIO_STATION:
        case URI_ALARM:
            table = getTable(match);
            break;
        case URI_MEDIA_LIBRARY_PLAYLIST:
            // The playlist branch returns before the limit handling below, so EXTRA_LIMIT_COUNT
            // has no effect on it.
            return deletePlaylist(selection, selectionArgs);
        case URI_MEDIA_LIBRARY_PLAYLIST_ENTRY:
            selection = appendPlaylistIdIfNotSpecified(uri, selection);
            table = "medialibrary_playlist_entry";
            break;
        case URI_LOCAL_CONTENTS_PLAYLIST:
            return deleteLocalContentsPlaylist(selection, selectionArgs);
        case URI_LOCAL_CONTENTS_PLAYLIST_ENTRY:
            selection = appendPlaylistIdIfNotSpecified(uri, selection);
            table = "localcontents_playlist_entry";
            break;
        default:
            return 0;
        }
        // By default the caller's selection is used as is. It is replaced only when a limit
        // parameter is present.
        String buildLimit = selection;
        String limit = uri.getQueryParameter(
                RemoteDataCache.MediaServerContentColumns.EXTRA_LIMIT_COUNT);

        // With limit=3 and matching ids 4, 9, 11 and 15, the selection becomes "_id IN ( 4,9,11)",
        // so at most three rows are deleted. Integer.parseInt throws if the parameter is not a
        // number.
        if (!TextUtils.isEmpty(limit)) {
            buildLimit = buildLimitSelection(Integer.parseInt(limit),
                                             mDb,
                                             table,
                                             buildLimit,
                                             selectionArgs);
            // selectionArgs は buildLimit の作成時に使用されているので、
            // mDb.delete を呼び出す時点では機能しないようにする。
            selectionArgs = null;
        }
        return table != null
                ? mDb.delete(table, buildLimit, selectionArgs)
                : 0;
    }

    /**
     * Inserts a media-server content or search-result row, filling sort_title from title when it
     * is missing. The EXTRA_INSERT_COUNT parameter (default 1) sets how many copies of the row are
     * inserted.
     */
    private Uri insertMediaServerContent(final String table, final Uri uri, final ContentValues values) {
        // The shared work ContentValues and index maps are reused on every call, so they are
        // guarded by one lock for the whole method.
        synchronized (mCacheContentValues) {
            mCacheContentValues.clear();
            mCacheContentValues.putAll(values);
            // sort_title が指定されていなければ title から生成する。
            if (!mCacheContentValues.containsKey("sort_title")) {
                // getAsString("title") must give a non-null string, because buildSortTitle calls
                // length() on it.
                mCacheContentValues.put("sort_title",
                                        buildSortTitle(mCacheContentValues.getAsString("title")));
            }
            long rowId = -1;
            int count = getIntParameter(uri,
                    RemoteDataCache.MediaServerContentColumns.EXTRA_INSERT_COUNT, 1);

            // A count of 0 or less also takes the else branch. There the loop runs no times, rowId
            // stays -1, and the method returns null.
            if (count == 1) {
                rowId = mDb.insert(table, null, mCacheContentValues);
            } else {
                // InsertHelper compiles one insert statement and rebinds it on each pass, which
                // avoids building a new statement for each copy.
                DatabaseUtils.InsertHelper insHelper = new DatabaseUtils.InsertHelper(mDb, table);

                mCacheIndexMapInteger.clear();
                mCacheIndexMapString.clear();

                // Column indices are looked up once from the column names, then reused for every
                // copy.
                for (Map.Entry<String, Object> entry : mCacheContentValues.valueSet()) {
                    int columnIndex = insHelper.getColumnIndex(entry.getKey());
                    Object value = entry.getValue();

                    // Number values are cast to Integer, and every other value is cast to String
                    // before binding.
                    if (value instanceof Number) {
                        mCacheIndexMapInteger.append(columnIndex, (Integer)value);
                    } else {
                        mCacheIndexMapString.append(columnIndex, (String)value);
                    }
                }
                int intsCount = mCacheIndexMapInteger.size();
                int stringsCount = mCacheIndexMapString.size();

                // Each pass inserts an identical row. With count=5, five rows are added and rowId
                // keeps the id of the last one.
                for (int i = 0 ; i < count; i++) {
                    insHelper.prepareForInsert();

                    for(int k = 0 ; k < intsCount ; k++) {
                        insHelper.bind(mCacheIndexMapInteger.keyAt(k), mCacheIndexMapInteger.valueAt(k));
                    }
                    for(int k = 0 ; k < stringsCount ; k++) {
                        insHelper.bind(mCacheIndexMapString.keyAt(k), mCacheIndexMapString.valueAt(k));
                    }
                    // execute() returns the new row id, or -1 if the insert failed.
                    rowId = insHelper.execute();
                }
                insHelper.close();
            }

            Uri insUri = null;

            // Only a positive row id produces a URI. Otherwise the caller gets null.
            if (0 < rowId) {
                insUri = ContentUris.withAppendedId(uri, rowId);
            }
            return insUri;
        }
    }

    /**
     * Adds per-letter section names and row counts to the cursor's extras. It runs a second
     * grouped query over the same selection and order.
     */
    private Cursor bundleMediaServerContentSectionHeaders(Cursor orgCursor, String selection, String[] selectionArgs, String sortOrder) {
        // Sections are grouped by the first letter of sort_title, so they only make sense when the
        // rows are sorted by that column. Other orders return the cursor without extras.
        if (sortOrder == null || !sortOrder.contains("sort_title")) {
            return orgCursor;
        }
        // Gives one row per first character. For example, sort titles "APPLE", "AXE" and "#1999"
        // produce ("A", 2) and ("#", 1).
        StringBuilder buff = new StringBuilder()
            .append("SELECT ")
            .append("sort_title")
            .append(",")
            .append(" count(").append("_id").append(")")
            .append(" FROM ")
            .append("media_server_content")
            .append(" WHERE ").append(selection)
            .append(" GROUP BY substr(")
            .append("sort_title")
            .append(", 1, 1)");
        if (sortOrder != null) {
            buff.append(" ORDER BY ").append(sortOrder);
        }
        // The rows and their sections are read in one transaction, so that a write between the
        // two reads can't leave the sections describing other rows than the cursor holds.
        Cursor sectionCursor;
        mDb.beginTransaction();
        try {
            // getCount forces each cursor to run its query now, inside the transaction, instead of
            // lazily on first access.
            orgCursor.getCount();
            sectionCursor =  mDb.rawQuery(buff.toString(), selectionArgs);
            sectionCursor.getCount();
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }

        try {
            Bundle extras = new Bundle();

            if (sectionCursor != null) {
                // Both arrays are sized from the grouped row count, so sections[i] and counts[i]
                // describe the same group.
                String[] sections = new String[sectionCursor.getCount()];
                int[] counts = new int[sectionCursor.getCount()];
                int index = 0;
                while(sectionCursor.moveToNext()) {
                    // 先頭の1文字をセクション名とする。
                    sections[index] = sectionCursor.getString(0).substring(0, 1);
                    counts[index] = sectionCursor.getInt(1);
                    index++;
                }
                extras.putStringArray(
                        RemoteDataCache.MediaServerContentColumns.BUNDLE_SECTION_HEADERS, sections);
                extras.putIntArray(
                        RemoteDataCache.MediaServerContentColumns.BUNDLE_SECTION_COUNTS, counts);
            }
            // The wrapper keeps orgCursor's rows and adds the bundle as its extras.
            return bundleToCursor(orgCursor, extras);
        } finally {
            closeCursor(sectionCursor);
        }
    }

    /**
     * 検索結果の型ごとの件数と、各型を表す文字列を Bundle として Cursor に付与する。<br>
     * 2つの配列は同じ添字で参照出来る。
     */
    private Cursor bundleMediaServerSearchResultSectionHeaders(Cursor cursor,
                                                                        String selection,
                                                                        String[] selectionArgs,
                                                                        String sortOrder) {
        // Counts the matching search results for each type value, with one row per distinct type.
        StringBuilder buff = new StringBuilder()
                                .append("SELECT")
                                .append(" ")
                                .append("type")
                                .append(",")
                                .append(" count(").append("_id").append(")")
                                .append(" FROM ")
                                .append("media_server_search_result")
                                .append(" WHERE ").append(selection)
                                .append(" GROUP BY ").append("type");
        // sortOrder is appended as given, so the type groups come back in the caller's order.
        buff.append(" ORDER BY ").append(sortOrder);
        Cursor sectionCursor = mDb.rawQuery(buff.toString(), selectionArgs);

        try {
            Context context = getContext();
            Bundle extras = new Bundle();

            if (sectionCursor != null) {
                String[] sections = new String[sectionCursor.getCount()];
                int[] counts = new int[sectionCursor.getCount()];
                int index = 0;
                while(sectionCursor.moveToNext()) {
                    String str = "";
                    // Maps each type code to a localized string resource.
                    switch (sectionCursor.getInt(0)) {
                    case RemoteDataCache.MediaServerContentColumns.TYPE_AUDIO:
                        str = context.getString(R.string.I01_tab_songs);
                        break;
                    case RemoteDataCache.MediaServerContentColumns.TYPE_CONTAINER_ARTIST:
                        str = context.getString(R.string.I01_tab_artists);
                        break;
                    case RemoteDataCache.MediaServerContentColumns.TYPE_CONTAINER_ALBUM:
                        str = context.getString(R.string.I01_tab_albums);
                        break;
                    case RemoteDataCache.MediaServerContentColumns.TYPE_IMAGE:
                        str = context.getString(R.string.photo);
                        break;
                    case RemoteDataCache.MediaServerContentColumns.TYPE_VIDEO:
                        str = context.getString(R.string.video);
                        break;
                    case RemoteDataCache.MediaServerContentColumns.TYPE_CONTAINER_PLAYLIST:
                        str = context.getString(R.string.I01_tab_playlists);
                        break;
                    // Types outside the six listed keep the empty label, while their count is
                    // still recorded at the same index.
                    default:
                        break;
                    }
                    sections[index] = str;
                    counts[index] = sectionCursor.getInt(1);
                    index++;
                }
                extras.putStringArray(
                        RemoteDataCache.MediaServerContentColumns.BUNDLE_SECTION_HEADERS, sections);
                extras.putIntArray(
                        RemoteDataCache.MediaServerContentColumns.BUNDLE_SECTION_COUNTS, counts);
            }
            // The search cursor is returned wrapped with the bundle as extras, and sectionCursor
            // is closed in finally.
            return bundleToCursor(cursor, extras);
        } finally {
            closeCursor(sectionCursor);
        }
    }

    /**
     * Deletes the matching playlists one id at a time, together with their entries. It returns the
     * number of playlist rows removed, not counting entries.
     */
    private int deletePlaylist(String selection, String[] selectionArgs) {
        // Only the ids are read first, so each playlist can be deleted by _id and its entries
        // found by playlist_id.
        Cursor cursor = mDb.query("medialibrary_playlist",
                                  COLUMNS_DELETE_LIMIT, // having only 1 column, _id.
                                  selection,
                                  selectionArgs,
                                  null,
                                  null,
                                  null);
        int count = 0;

        if (cursor != null) {
            try {
                final String entrySelectionBase = "playlist_id=";
                while (cursor.moveToNext()) {
                    long rowId = cursor.getLong(0); // fetch _id.

                    // Java evaluates the left count before the compound assignment, so this
                    // compares the old total with the new one. It is true only when this delete
                    // removed a row, and only then are that playlist's entries deleted.
                    if (count != (count += mDb.delete("medialibrary_playlist",
                                                      "_id=" + rowId,
                                                      null))) {
                        mDb.delete("medialibrary_playlist_entry",
                                   entrySelectionBase + rowId,
                                   null);
                    }
                }
            } finally {
                closeCursor(cursor);
            }
        }
        // Entries removed along the way are not added to this count.
        return count;
    }

    private int deleteLocalContentsPlaylist(String selection, String[] selectionArgs) {
        // Same steps as deletePlaylist, applied to the local-contents playlist and entry tables.
        Cursor cursor = mDb.query("localcontents_playlist",
                                  COLUMNS_DELETE_LIMIT, // having only 1 column, _id.
                                  selection,
                                  selectionArgs,
                                  null,
                                  null,
                                  null);
        int count = 0;

        if (cursor != null) {
            try {
                final String entrySelectionBase = "playlist_id=";
                while (cursor.moveToNext()) {
                    long rowId = cursor.getLong(0); // fetch _id.

                    if (count != (count += mDb.delete("localcontents_playlist",
                                                      "_id=" + rowId,
                                                      null))) {
                        mDb.delete("localcontents_playlist_entry",
                                   entrySelectionBase + rowId,
                                   null);
                    }
                }
            } finally {
                closeCursor(cursor);
            }
        }
        return count;
    }

    /**
     * for playlist entry related.
     * This method appends the playlist id taken from the uri to the selection.
     * @param uri
     * @param selection
     * @return selection with the playlist id.
     */
    private String appendPlaylistIdIfNotSpecified(Uri uri, String selection) {
        // The selection already specifies the playlist id; return it as it is.
        if (!TextUtils.isEmpty(selection)?selection.contains("playlist_id"):false) {
            // Any selection containing the text "playlist_id" is treated as already scoped, even
            // if it only mentions the column in another condition.
            return selection;
        }
        // Take the playlist id from the uri and append it to the selection.
        List<String> segments = uri.getPathSegments();
        // The id is the second-to-last path segment. For "localcontents_playlist/42/entry" that is
        // "42". A non-numeric segment makes parseLong throw.
        final long playlistId = Long.parseLong(segments.get(segments.size() - 2));
        // For example, selection "position>3" with id 42 becomes "playlist_id=42 AND
        // (position>3)".
        return appendSelection(selection, "playlist_id=" + playlistId);
    }

    /**
     * for playlist entry related.
     * This method puts the playlist id taken from the uri to values.
     * @param uri
     * @param values
     */
    private void putPlaylistIdIfNotSpecified(Uri uri, ContentValues values) {
        // The playlist id is already put; nothing to do.
        if (values.containsKey("playlist_id")) {
            return;
        }
        // Take the playlist id from the uri.
        List<String> segments = uri.getPathSegments();
        // Uses the same second-to-last segment rule as appendPlaylistIdIfNotSpecified.
        final long playlistId = Long.parseLong(segments.get(segments.size() - 2));
        // Stored as a long, so the entry row gets the parent playlist id in its playlist_id
        // column.
        values.put("playlist_id", playlistId);
    }

    @Override
    protected void setNotifyChangeTo(Uri contentsUri) {
        Uri uri = contentsUri;
        String uriString = uri.toString();
        int pos = uriString.lastIndexOf('?');

        // A '?' at position 0, or no '?' at all, leaves the URI unchanged.
        if (0 < pos) {
            uri = Uri.parse(uriString.substring(0, pos));
        }
        // get() returns null unless onBeginTransaction has already run on this thread. Because the
        // set is a HashSet, repeated changes to one URI lead to a single notification.
        mChangedUriSet.get().add(uri);
    }

    @Override
    protected void onBeginTransaction() {
        super.onBeginTransaction();
        // Creates this thread's set on first use and reuses it afterwards.
        HashSet<Uri> set = mChangedUriSet.get();
        if (set == null) {
            set = new HashSet<Uri>();
            mChangedUriSet.set(set);
        }
        // Clearing at the start drops anything left in the set, so only this transaction's changes
        // are notified.
        set.clear();
    }

    @Override
    protected void onEndTransaction() {
        ContentResolver resolver = getContext().getContentResolver();
        HashSet<Uri> set = mChangedUriSet.get();

        // Each distinct URI is notified once, with no observer excluded and syncToNetwork set to
        // false.
        for (Uri uri : set) {
            LogUtil.d("Notifying change of " + uri.toString());
            resolver.notifyChange(uri, null, false);
        }
        // Clearing after notifying keeps the next transaction on this thread from repeating these
        // URIs.
        set.clear();
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    private static boolean getBooleanParameter(Uri uri, String param) {
        String str = uri.getQueryParameter(param);
        // A missing parameter is false. "false" in any letter case, or "0", is also false, and any
        // other present value is true.
        return str != null && !"false".equalsIgnoreCase(str) && !"0".equals(str);
    }

    private static int getIntParameter(Uri uri, String param, int defaultValue) {
        String str = uri.getQueryParameter(param);

        try {
            // A missing or unparseable value falls back to defaultValue, so "abc" gives the
            // default instead of throwing.
            return TextUtils.isEmpty(str) ? defaultValue : Integer.parseInt(str);
        } catch (NumberFormatException ignore) {
        }
        return defaultValue;
    }

    private String appendSelection(String baseSelection, String selectionToAppend) {
        if (TextUtils.isEmpty(baseSelection)) {
            return selectionToAppend;
        }
        // Puts the new condition first and wraps the base in parentheses, so an OR inside the base
        // cannot bypass the new condition.
        StringBuilder buff = new StringBuilder().append(selectionToAppend)
                                .append(" AND (")
                                .append(baseSelection)
                                .append(')');
        return buff.toString();
    }

    private Cursor bundleToCursor(Cursor cursor, final Bundle b) {
        // Every cursor call except getExtras is delegated to the wrapped cursor.
        return new CursorWrapper(cursor) {
            @Override
            public Bundle getExtras() {
                return b;
            }
        };
    }

    /**
     * Rewrites a "_count" column to "COUNT(*)" so callers can request a row count by name. A null
     * projection is returned as is.
     */
    private String[] translateProjection(final String[] projection) {
        if (projection == null) {
            return projection;
        }
        boolean needTrans = false;
        int count = -1;
        // The loop keeps overwriting count, so if "_count" appears more than once, only its last
        // position is recorded.
        for (int i = 0; i < projection.length; i++) {
            if ("_count".equals(projection[i])) {
                count = i;
            }
        }
        // With no "_count" column, the caller's array is returned unchanged.
        needTrans = 0 <= count;
        if (!needTrans) {
            return projection;
        }
        // need translate _count to COUNT(*).
        String[] translated = new String[projection.length];

        // The result is a new array, so the caller's projection is not modified. For example,
        // ["_id","_count"] becomes ["_id","COUNT(*)"].
        for (int i = 0; i < translated.length; i++) {
            if (count == i) {
                translated[i] = "COUNT(*)";
            } else {
                translated[i] = projection[i];
            }
        }
        return translated;
    }

    private static String buildOrderBySortTitle(final String org, final String column) {
        String orderBy = null;

        if (org != null) {
            // Ranks an exact "##" last (2), titles starting with "#" next (1), and all others
            // first (0), then sorts by the column itself.
            StringBuilder buff = new StringBuilder()
            .append("CASE WHEN ").append(column).append(" LIKE '##' THEN 2")
            .append(" WHEN ").append(column).append(" LIKE '#%' THEN 1")
            .append(" ELSE 0 END ASC,").append(column);
            // Only the first occurrence of the column name is replaced. "sort_title ASC" becomes
            // "CASE WHEN sort_title LIKE '##' THEN 2 WHEN sort_title LIKE '#%' THEN 1 ELSE 0 END
            // ASC,sort_title ASC". A sort order without the column comes back unchanged.
            orderBy = org.replaceFirst(column, buff.toString());
        }
        return orderBy;
    }

    private String buildSortTitle(String title) {
        String sortTitle = title;
        int titleLength = sortTitle.length();

        // A leading "A " or "THE " (any case) is removed only when text follows it. "The Beatles"
        // becomes "Beatles", while "A " on its own is kept.
        if ((2 < titleLength) &&
            sortTitle.substring(0, 2).equalsIgnoreCase("A ")) {
            sortTitle = sortTitle.substring(2);
        } else if ((4 < titleLength) && sortTitle.substring(0, 4).equalsIgnoreCase("THE ")) {
            sortTitle = sortTitle.substring(4);
        }
        // Looks for any ASCII letter anywhere in the remaining title.
        Matcher matcher = mSortTitlePattern.matcher(sortTitle);

        if (matcher.find()) {
            return sortTitle.toUpperCase(Locale.ENGLISH);
        }
        // Titles with no ASCII letter are marked with "#". For example, "The 1975" becomes
        // "#1975", which the "#%" rule in buildOrderBySortTitle sorts after letter titles.
        return "#" + sortTitle.toUpperCase(Locale.ENGLISH);
    }

    private String buildLimitSelection(int limit, SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        Cursor cursor = null;

        try {
            // Reads only _id values for rows matching the caller's selection and arguments. The
            // ids are taken in the order the query returns them, since no ORDER BY is given.
            cursor = db.query(table,
                              COLUMNS_DELETE_LIMIT,
                              selection,
                              selectionArgs,
                              null,
                              null,
                              null);
            if (cursor != null) {
                StringBuilder selectionBuilder = new StringBuilder();

                selectionBuilder.append("_id IN ( ");
                // Takes at most limit ids and stops early when the cursor runs out of rows.
                for (int i = 0; i < limit; i++) {
                    if (cursor.moveToNext()) {
                        selectionBuilder.append(cursor.getLong(0)).append(",");
                    } else {
                        break;
                    }
                }
                // Removes the final character, which is the trailing comma after the last id, so
                // ids 5 and 7 give "_id IN ( 5,7)".
                selectionBuilder.setLength(selectionBuilder.length()-1);
                selectionBuilder.append(")");
                return selectionBuilder.toString();
            }
        } finally {
            closeCursor(cursor);
        }
        // カーソルを取得できなかったケース。Limit は設定されない。
        LogUtil.w("!!!NO LIMIT!!!");
        // This point is reached only when db.query returned null. A warning is logged and an empty
        // selection is returned.
        return "";
    }

    private Cursor toResultCursor(Cursor cursor) {
        // Returns the cursor unchanged, so every query branch returns the raw database cursor or
        // its wrapper.
        return cursor;
    }

    private String getTable(final int intToken) {
        switch (intToken) {
        case URI_MEDIA_SERVER:
            return "media_server";
        case URI_MEDIA_SERVER_CONTENT:
            return "media_server_content";
        case URI_MEDIA_SERVER_SEARCH_RESULT:
            return "media_server_search_result";
        case URI_ARTWORK_THUMB:
            // The table name differs from the URI path "artwork_thumbnail".
            return "artwork_thumb";
        case URI_MEDIA_LIBRARY_PLAYLIST:
            return "medialibrary_playlist";
        case URI_MEDIA_LIBRARY_PLAYLIST_ENTRY:
            return "medialibrary_playlist_entry";
        case URI_MEDIA_LIBRARY_PLAYBACK_LIST:
            return "medialibrary_playback";
        case URI_RADIO_STATION:
            return "radio_station";
        case URI_ALARM:
            return "alarm";
        case URI_LOCAL_CONTENTS_PLAYLIST:
            return "localcontents_playlist";
        case URI_LOCAL_CONTENTS_PLAYLIST_ENTRY:
            return "localcontents_playlist_entry";
        // The RAW entry codes and unknown codes map to null, which callers treat as having no
        // table.
        default:
            return null;
        }
    }
}
