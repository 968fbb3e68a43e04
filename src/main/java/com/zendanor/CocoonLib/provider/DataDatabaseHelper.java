/*
 * Keeps an app's SQLite data in two places: a file-backed database for playlists, radio stations
 * and alarms, and an in-memory database attached under a schema name for media servers, browse and
 * search results, artwork thumbnails and the playback list. Callers share one helper from
 * getInstance. SQLiteOpenHelper runs onCreate for a new file, onUpgrade when the stored version is
 * below 6, and then onOpen when the connection opens. onOpen attaches an empty in-memory database
 * and builds the cache tables in it, so cached rows last only as long as that connection. Table
 * names come from the Tables interface, where names with the DB_ prefix carry the cache schema.
 */
package com.zendanor.CocoonLib.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The single helper shared across the process, built on first request and never cleared.
     */
    private static DataDatabaseHelper sInstance;

    /**
     * Synchronized so two threads calling at once cannot each build their own helper; the context
     * from the first call is the one kept, and contexts passed on later calls are ignored.
     */
    public synchronized static DataDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataDatabaseHelper(context, DB_NAME);
        }
        return sInstance;
    }

    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it makes
     * onUpgrade run with the stored value, so each new step needs a block there and a matching
     * change on the onCreate path.
     */
    private static final int DB_VERSION = 6;
    private static final String DB_NAME = "local_data.db";
    /**
     * Must match the "cache_data." prefix written into the DB_ names in Tables, because those
     * strings are used as-is in SQL.
     */
    private static final String MEM_DB_NAME = "cache_data";

    private DataDatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new file gets the full version-6 persistent schema directly, without replaying the
        // upgrade steps; the cache tables are not made here because onOpen builds them on every
        // open.
        createLocalDataTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Set when the alarm table was just created with all of its columns.
        boolean bTableCreated = false;
        // Each block moves oldVersion to the next version so the blocks after it also run; from
        // version 2, for example, the radio table, then the alarm table, then the local-contents
        // playlists are created in turn.
        if (oldVersion <= 1)
        {
            // Moves existing version-1 playlist rows under the names that Tables now uses, so they
            // are kept rather than recreated.
            db.execSQL("ALTER TABLE playlist RENAME TO medialibrary_playlist");
            db.execSQL("ALTER TABLE playlist_entry RENAME TO medialibrary_playlist_entry");
            oldVersion = 2;
        }
        if (oldVersion <= 2)
        {
            createRadioStationTable(db);
            oldVersion = 3;
        }
        if (oldVersion <= 3)
        {
            createAlarmTable(db);
            oldVersion = 4;
            bTableCreated = true;
        }
        if (oldVersion <= 4)
        {
            // From version 3 the alarm table was just built with alarm_enable and alarm_time, so
            // adding them again would fail with a duplicate-column error; from version 4 the table
            // already exists without them and both columns are added with default 0.
            if (!bTableCreated)
            {
                db.execSQL("ALTER TABLE alarm ADD COLUMN alarm_enable INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE alarm ADD COLUMN alarm_time INTEGER NOT NULL DEFAULT 0");
            }
            oldVersion = 5;
        }
        // Last step; no block follows, so oldVersion is left as it is.
        if (oldVersion <= 5)
        {
            createLocalContentsPlaylistTable(db);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Cache tables live in an in-memory database attached on every open.
        db.execSQL("ATTACH DATABASE ':memory:' AS " + MEM_DB_NAME + ";");
        // The attached database starts empty each time, which is why the plain CREATE TABLE
        // statements succeed here.
        createCacheTables(db);
    }

    /**
     * Tables are named with the DB_ constants so they land in the attached schema; a plain name
     * would put them in the file-backed database.
     */
    private void createCacheTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.DB_MEDIA_SERVER + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "udn TEXT NOT NULL," +
                "friendly_name TEXT," +
                "model_name TEXT," +
                "demo INTEGER NOT NULL DEFAULT 0," +
                "search_by_title INTEGER NOT NULL DEFAULT 0," +
                "search_by_artist INTEGER NOT NULL DEFAULT 0," +
                "search_by_album INTEGER NOT NULL DEFAULT 0" +
                ")");

        // SQLite takes the schema on the index name and requires the ON table to be unqualified
        // within that same schema, so each index uses the DB_ name for itself and the plain name
        // after ON.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.DB_MEDIA_SERVER + "_index_udn ON " +
                Tables.MEDIA_SERVER + " (udn)");

        // One row per item listed under a container, identified by server_udn, parent_id and
        // object_id; type defaults to 7, and sort_title uses Android's LOCALIZED collation for
        // locale-aware ordering.
        db.execSQL("CREATE TABLE " + Tables.DB_MEDIA_SERVER_CONTENT + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "server_udn TEXT NOT NULL," +
                "parent_id TEXT NOT NULL," +
                "object_id TEXT NOT NULL," +
                "type INTEGER NOT NULL DEFAULT " +
                    7 + "," +
                "sort_title TEXT NOT NULL COLLATE LOCALIZED," +
                "title TEXT NOT NULL," +
                "artist TEXT," +
                "album TEXT," +
                "artwork_uri TEXT," +
                "is_container INTEGER NOT NULL DEFAULT 0," +
                "has_resource INTEGER NOT NULL DEFAULT 0," +
                "pause_and_seek INTEGER NOT NULL DEFAULT 0," +
                "duration INTEGER NOT NULL DEFAULT -1," +
                "track_number INTEGER NOT NULL DEFAULT -1" +
                ")");

        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.DB_MEDIA_SERVER_CONTENT
                + "_index_id ON " + Tables.MEDIA_SERVER_CONTENT + " ("
                + "_id)");

        // Fits listing one container's children ordered by sort_title; the index repeats the
        // column's collation so a query ordering with that collation can use it.
        db.execSQL(
                "CREATE INDEX IF NOT EXISTS " + Tables.DB_MEDIA_SERVER_CONTENT + "_index_sort_title"
                + " ON " + Tables.MEDIA_SERVER_CONTENT + " ("
                + "server_udn"
                + ",parent_id"
                + ",sort_title COLLATE LOCALIZED"
                + ")");

        // Same server and container prefix, ordered by track_number instead; rows inserted without
        // a track number hold -1 and sort first.
        db.execSQL(
                "CREATE INDEX IF NOT EXISTS " + Tables.DB_MEDIA_SERVER_CONTENT + "_index_trackno"
                + " ON " + Tables.MEDIA_SERVER_CONTENT + " ("
                + "server_udn"
                + ",parent_id"
                + ",track_number"
                + ")");

        // Same columns as the content table plus search_text, which ties each row to the search
        // that produced it.
        db.execSQL("CREATE TABLE " + Tables.DB_MEDIA_SERVER_SEARCH_RESULT + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "server_udn TEXT NOT NULL," +
                "parent_id TEXT NOT NULL," +
                "object_id TEXT NOT NULL," +
                "type INTEGER NOT NULL DEFAULT " +
                    7 + "," +
                "sort_title TEXT NOT NULL COLLATE LOCALIZED," +
                "title TEXT NOT NULL," +
                "artist TEXT," +
                "album TEXT," +
                "artwork_uri TEXT," +
                "is_container INTEGER NOT NULL DEFAULT 0," +
                "has_resource INTEGER NOT NULL DEFAULT 0," +
                "pause_and_seek INTEGER NOT NULL DEFAULT 0," +
                "duration INTEGER NOT NULL DEFAULT -1," +
                "track_number INTEGER NOT NULL DEFAULT -1," +
                "search_text TEXT NOT NULL" +
                ")");

        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.DB_MEDIA_SERVER_SEARCH_RESULT
                + "_search_index_id ON " + Tables.MEDIA_SERVER_SEARCH_RESULT + " ("
                + "_id)");

        // Lets results for one server, container and search text be read grouped by type.
        db.execSQL(
                "CREATE INDEX IF NOT EXISTS " + Tables.DB_MEDIA_SERVER_SEARCH_RESULT
                + "_index_sort_order "
                + "ON " + Tables.MEDIA_SERVER_SEARCH_RESULT + " ("
                + "server_udn"
                + ",parent_id"
                + ",search_text COLLATE LOCALIZED"
                + ",type "
                + ")");

        // Thumbnail images keyed by uri; data may be null, and usage defaults to 0.
        db.execSQL("CREATE TABLE " + Tables.DB_ARTWORK_THUMBNAIL + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uri TEXT NOT NULL," +
                "usage INTEGER NOT NULL DEFAULT 0," +
                "data BLOB"
                + ")");

        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.DB_ARTWORK_THUMBNAIL
                + "_index_uri ON " + Tables.ARTWORK_THUMBNAIL + " ("
                + "uri)");

        // Each entry points at an item by server_udn and object_id, with separate play_order and
        // shuffled_order positions that default to -1 when not given.
        db.execSQL("CREATE TABLE " + Tables.DB_MEDIA_LIBRARY_PLAYBACK_LIST + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "server_udn TEXT NOT NULL," +
                "object_id TEXT NOT NULL," +
                "play_order INTEGER NOT NULL DEFAULT -1," +
                "shuffled_order INTEGER NOT NULL DEFAULT -1" +
                ")");

        // Finds an item's entry by server and object id; the second index walks the list in
        // play_order.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.DB_MEDIA_LIBRARY_PLAYBACK_LIST
                + "_index_udnid ON " + Tables.MEDIA_LIBRARY_PLAYBACK_LIST + " ("
                + "server_udn"
                + ",object_id)");

        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.DB_MEDIA_LIBRARY_PLAYBACK_LIST
                + "_index_order ON " + Tables.MEDIA_LIBRARY_PLAYBACK_LIST + " ("
                + "play_order)");
    }

    /**
     * Builds every persistent table at the current version, so it must stay in step with the
     * onUpgrade blocks for new and upgraded installs to end with the same schema.
     */
    private void createLocalDataTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.MEDIA_LIBRARY_PLAYLIST + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT NOT NULL," +
                "demo INTEGER NOT NULL DEFAULT 0" +
                ")");

        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.MEDIA_LIBRARY_PLAYLIST
                + "_index_demo ON " + Tables.MEDIA_LIBRARY_PLAYLIST + " ("
                + "demo)");

        // playlist_id is a plain integer with no foreign-key clause, so callers alone keep entries
        // tied to an existing playlist and remove them with it.
        db.execSQL("CREATE TABLE " + Tables.MEDIA_LIBRARY_PLAYLIST_ENTRY + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "playlist_id INTEGER NOT NULL," +
                "server_udn TEXT NOT NULL," +
                "object_id TEXT NOT NULL," +
                "entry_number INTEGER NOT NULL," +
                "title TEXT NOT NULL," +
                "artist TEXT," +
                "album TEXT," +
                "artwork_uri TEXT," +
                "duration INTEGER NOT NULL DEFAULT -1"
                + ")");

        // Reads a playlist's entries in entry_number order.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.MEDIA_LIBRARY_PLAYLIST_ENTRY
                + "_index_entryno ON " + Tables.MEDIA_LIBRARY_PLAYLIST_ENTRY + " ("
                + "playlist_id,"
                + "entry_number"
                + ")");

        createRadioStationTable(db);
        createAlarmTable(db);
        createLocalContentsPlaylistTable(db);
    }

    /**
     * Same layout as the media library playlist pair, in separate tables; called from onCreate and
     * from the version-5 upgrade step.
     */
    private void createLocalContentsPlaylistTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.LOCAL_CONTENTS_PLAYLIST + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT NOT NULL," +
                "demo INTEGER NOT NULL DEFAULT 0" +
                ")");

        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.LOCAL_CONTENTS_PLAYLIST
                + "_index_demo ON " + Tables.LOCAL_CONTENTS_PLAYLIST + " ("
                + "demo)");

        db.execSQL("CREATE TABLE " + Tables.LOCAL_CONTENTS_PLAYLIST_ENTRY + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "playlist_id INTEGER NOT NULL," +
                "server_udn TEXT NOT NULL," +
                "object_id TEXT NOT NULL," +
                "entry_number INTEGER NOT NULL," +
                "title TEXT NOT NULL," +
                "artist TEXT," +
                "album TEXT," +
                "artwork_uri TEXT," +
                "duration INTEGER NOT NULL DEFAULT -1"
                + ")");

        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.LOCAL_CONTENTS_PLAYLIST_ENTRY
                + "_index_entryno ON " + Tables.LOCAL_CONTENTS_PLAYLIST_ENTRY + " ("
                + "playlist_id,"
                + "entry_number"
                + ")");
    }

    /**
     * Called from onCreate and the version-2 upgrade step; every text column is NOT NULL with no
     * default, so each insert must supply all of them, and preset_id is the only nullable column.
     */
    private void createRadioStationTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.RADIO_STATION + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT NOT NULL," +
                "mime_type TEXT NOT NULL," +
                "fomat TEXT NOT NULL," +
                "location TEXT NOT NULL," +
                "description TEXT NOT NULL," +
                "bookmark TEXT NOT NULL," +
                "website_url TEXT NOT NULL," +
                "station_id TEXT NOT NULL," +
                "station_url TEXT NOT NULL," +
                "station_logo TEXT NOT NULL," +
                "station_location TEXT NOT NULL," +
                "has_schedule INTEGER NOT NULL DEFAULT 0," +
                "has_podcast INTEGER NOT NULL DEFAULT 0," +
                "sponsored INTEGER NOT NULL DEFAULT 0," +
                " preset_id INTEGER" +
                ")");

        db.execSQL("CREATE INDEX IF NOT EXISTS " + Tables.RADIO_STATION
                + "_index_id ON " + Tables.RADIO_STATION + " ("
                + "_id)");
    }

    /**
     * Built already including alarm_enable and alarm_time; onUpgrade relies on this through
     * bTableCreated when it jumps from version 3.
     */
    private void createAlarmTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Tables.ALARM + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "alarm_enable INTEGER NOT NULL DEFAULT 0," +
                "alarm_time INTEGER NOT NULL DEFAULT 0," +
                "source_type INTEGER NOT NULL DEFAULT -1," +
                "iradio_id INTEGER NOT NULL DEFAULT 0," +
                "repeat INTEGER NOT NULL DEFAULT 0," +
                "snooze_time INTEGER NOT NULL DEFAULT 0," +
                "note TEXT," +
                "start_volume INTEGER NOT NULL DEFAULT 0," +
                "end_volume INTEGER NOT NULL DEFAULT 0," +
                "interval_time INTEGER NOT NULL DEFAULT 0," +
                "alarm_status INTEGER NOT NULL DEFAULT 0," +
                "type INTEGER NOT NULL DEFAULT 0," +
                "last_snooze INTEGER NOT NULL DEFAULT 0," +
                " last_update_time INTEGER NOT NULL DEFAULT 0 " +
                ")");
    }

    /**
     * Cache tables have a DB_ name qualified with the attached schema, used for CREATE TABLE and
     * index names, and a plain name for ON clauses; names without a DB_ twin exist only in the
     * file-backed database.
     */
    interface Tables {
        public static final String DB_MEDIA_SERVER =
                "cache_data.media_server";
        public static final String MEDIA_SERVER =
                "media_server";

        static final String DB_MEDIA_SERVER_CONTENT =
                "cache_data.media_server_content";
        static final String MEDIA_SERVER_CONTENT =
                "media_server_content";

        static final String DB_MEDIA_SERVER_SEARCH_RESULT =
                "cache_data.media_server_search_result";
        static final String MEDIA_SERVER_SEARCH_RESULT =
                "media_server_search_result";

        public static final String DB_ARTWORK_THUMBNAIL =
                "cache_data.artwork_thumb";
        public static final String ARTWORK_THUMBNAIL =
                "artwork_thumb";

        public static final String DB_MEDIA_LIBRARY_PLAYBACK_LIST =
                "cache_data.medialibrary_playback";
        public static final String MEDIA_LIBRARY_PLAYBACK_LIST =
                "medialibrary_playback";

        public static final String MEDIA_LIBRARY_PLAYLIST =
                "medialibrary_playlist";
        public static final String MEDIA_LIBRARY_PLAYLIST_ENTRY =
                "medialibrary_playlist_entry";

        public static final String LOCAL_CONTENTS_PLAYLIST =
                "localcontents_playlist";
        public static final String LOCAL_CONTENTS_PLAYLIST_ENTRY =
                "localcontents_playlist_entry";

        public static final String RADIO_STATION =
                "radio_station";

        public static final String ALARM =
                "alarm";
    }

}
