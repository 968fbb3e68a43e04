// Stands in for the phone's media store: MediaStore's audio tables (authority "media": audio/media,
// audio/artists, audio/albums and audio/albums/<id>, external volume) over a folder of music,
// <root>/<Artist>/<Album>/<NN Title>.mp3 as MediaServer reads it (folder: system property
// stubs.music, else stubs/data/music). An SQLite database in memory holds the rows, so the app's
// selections, sort orders and "limit" query parameter ("offset,count") work as on the phone. Every
// track lasts MediaServer.SECONDS; no album has art. register() installs it, as Android would.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    public static File root() {
        return new File(System.getProperty("stubs.music", "stubs/data/music")).getAbsoluteFile();
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT, artist_key TEXT)");
        mDb.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_key TEXT,"
                + " artist TEXT, artist_key TEXT, album_art TEXT)");
        mDb.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT,"
                + " artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER,"
                + " album_key TEXT, duration INTEGER, track INTEGER, _data TEXT, mime_type TEXT,"
                + " year INTEGER, _size INTEGER, is_music INTEGER)");
        for (File artist : sorted(root())) {
            long artistId = insert("artists", "artist", artist.getName());
            for (File album : sorted(artist)) {
                long albumId = insert("albums", "album", album.getName(), "artist", artist.getName());
                for (File track : sorted(album)) {
                    java.util.regex.Matcher m = MediaServer.TRACK.matcher(track.getName());
                    if (!m.matches()) {
                        continue;
                    }
                    ContentValues v = new ContentValues();
                    v.put("artist_id", artistId);
                    v.put("album_id", albumId);
                    v.put("duration", MediaServer.SECONDS * 1000);
                    v.put("track", Integer.parseInt(m.group(1)));
                    v.put("_data", track.getAbsolutePath());
                    v.put("mime_type", "audio/mpeg");
                    v.put("year", 0);
                    v.put("_size", track.length());
                    v.put("is_music", 1);
                    insert(v, "media", "title", m.group(2), "artist", artist.getName(), "album",
                            album.getName());
                }
            }
        }
        return true;
    }

    private static List<File> sorted(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return List.of();
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private long insert(String table, String... names) {
        return insert(new ContentValues(), table, names);
    }

    /** Inserts with each name (artist, album, title) and its sort key. */
    private long insert(ContentValues v, String table, String... names) {
        for (int i = 0; i < names.length; i += 2) {
            v.put(names[i], names[i + 1]);
            // Sort keys are just the lower-cased names, unlike MediaStore, which builds them as
            // collation keys.
            v.put(names[i] + "_key", names[i + 1].toLowerCase());
        }
        return mDb.insert(table, null, v);
    }

    /** content://media/external/audio/{media,artists,albums[/id]}. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.size() < 3 ? "" : path.get(2);
        if (!List.of("media", "artists", "albums").contains(table)) {
            return null;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        if (path.size() > 3) {
            qb.appendWhere("_id=" + ContentUris.parseId(uri));
        }
        return qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder,
                uri.getQueryParameter("limit"));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where MediaStore names a MIME type for its tables.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes do nothing here: insert gives null, delete and update give 0, while MediaStore
        // changes its rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
