package com.zendanor.CocoonLib.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The contract between the local data provider and applications. Contains
 * definitions for the supported URIs and columns.
 */
public final class LocalData {
	/** The content provider authority for local contents provider. */
	public static final String AUTHORITY = "com.zendanor.CocoonLib.localdata";

	/** The base content URI. */
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	/** Radio Station table. */
	public static final class RadioStation implements BaseColumns {
		/**
		 * Column names only; this table declares no value types. DEFAULT_SORT_ORDER below is the
		 * literal "_id", the same value as BaseColumns._ID used by the other tables.
		 */
		public static final String PRESET_ID = "preset_id";
		public static final String STATION_ID = "station_id";
		public static final String FORMAT = "fomat";
		public static final String MIME_TYPE = "mime_type";
		public static final String NAME = "name";
		public static final String LOCATION = "location";
		public static final String DESCRIPTION = "description";
		public static final String HAS_SCHEDULE = "has_schedule";
		public static final String HAS_PODCAST = "has_podcast";
		public static final String BOOKMARK = "bookmark";
		public static final String IS_SPONSORED = "sponsored";
		public static final String STATION_LOGO = "station_logo";
		public static final String STATION_URL = "station_url";
		public static final String WEBSITE_URL = "website_url";
		/**
		 * LOCATION and STATION_LOCATION are separate columns, "location" and "station_location".
		 */
		public static final String STATION_LOCATION = "station_location";

		/** Path part for the content URI */
		static final String PATH = "radio_station";

		/** The content URI for this table. Type: Cursor Dir */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, PATH);

		/** The default sort order for this table. */
		public static final String DEFAULT_SORT_ORDER = "_id";
	}

	/** MediaLibrary Playlist table. */
	public static final class MediaLibraryPlaylist implements BaseColumns {
		/** The maximum number of playlist that can be saved. Type: INTEGER */
		public static final int MAX_COUNT = 100;

		/** The playlist title. Type: TEXT */
		public static final String TITLE = "title";

		/**
		 * Stored as column "demo", the same name used by LocalContentsPlaylist and
		 * RemoteDataCache.DeviceColumns.
		 */
		public static final String IS_DEMO = "demo";

		/** Path part for the content URI */
		static final String PATH = "medialibrary_playlist";

		/** The content URI for this table. Type: Cursor Dir */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, PATH);

		/** The default sort order for this table. */
		public static final String DEFAULT_SORT_ORDER = _ID;

		/** MediaLibrary Playlist Entry table. */
		public static final class Entry implements BaseColumns {
			/** The maximum number of tracks in one playlist. Type: INTEGER */
			public static final int MAX_COUNT = 1000;

			/**
			 * The playlist ID. Type: INTEGER NOT NULL
			 * 
			 * @see #_ID
			 */
			public static final String PLAYLIST_ID = "playlist_id";

			/** The entry number. Type: INTEGER NOT NULL */
			public static final String ENTRY_NUMBER = "entry_number";

			/**
			 * The title of the media. Type: TEXT
			 */
			public static final String TITLE = "title";

			/**
			 * The name of the artist. Type: TEXT
			 */
			public static final String ARTIST = "artist";

			/**
			 * The name of the album. Type: TEXT
			 */
			public static final String ALBUM = "album";

			/**
			 * The artwork URI for album art when getting information from media
			 * server.
			 */
			public static final String ARTWORK_URI = "artwork_uri";

			/**
			 * The track duration in milliseconds. Type: INTEGER NOT NULL
			 */
			public static final String DURATION = "duration";

			/**
			 * The catalog id of this track Type: TEXT NOT NULL
			 */
			public static final String OBJECT_ID = "object_id";

			/**
			 * The UDN of the server which this track is from Type: TEXT
			 */
			public static final String SERVER_UDN = "server_udn";

			/** Path part for the raw URI */
			static final String DIR = "entry";

			/**
			 * The raw URI to this table, not nested under a playlist ID.
			 * 
			 * Type: Cursor Dir
			 * 
			 * @see Entry#createUriFromPlaylistId(long)
			 */
			public static final Uri RAW_URI = CONTENT_URI.buildUpon()
					.appendPath(DIR).build();

			/** The default sort order for this table. */
			public static final String DEFAULT_SORT_ORDER = ENTRY_NUMBER;

			/**
			 * Create a content URI which use playlist ID as context instead of
			 * nested column.
			 * 
			 * @param playlist
			 *            playlist ID
			 * @return Created content URI for this table.
			 */
			public static Uri createUriFromPlaylistId(long playlist) {
				return ContentUris
						.appendId(CONTENT_URI.buildUpon(), playlist)
						.appendPath(DIR).build();
			}

			/**
			 * The MAX_COUNT values are declarations only; nothing here enforces them. Together
			 * with the playlist limit they allow at most 100 x 1000 = 100,000 entries in this
			 * table.
			 */
			private Entry() {
				// can not instantiate this class
			}
		}

		private MediaLibraryPlaylist() {
			// can not instantiate this class
		}
	}

	/** MediaServer Playback List table. */
	public static final class MediaLibraryPlaybackList implements BaseColumns {
		/**
		 * The catalog id of this track Type: TEXT NOT NULL
		 */
		public static final String OBJECT_ID = "object_id";

		/**
		 * The UDN of the server which this track is from Type: TEXT
		 */
		public static final String SERVER_UDN = "server_udn";

		/**
		 * The playing order of this track Type: INTEGER NOT NULL
		 */
		public static final String PLAY_ORDER = "play_order";

		/** The default sort order for this table. */
		public static final String DEFAULT_SORT_ORDER = PLAY_ORDER;

		/** Shuffled order of play list. */
		public static final String SHUFFLED_ORDER = "shuffled_order";

		/** Path part for the content URI */
		static final String PATH = "medialibrary_playback";

		/** The content URI for this table. Type: Cursor Dir */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, PATH);
	}

	/** Playlist table. */
	public static final class LocalContentsPlaylist implements BaseColumns {
		/** The maximum number of playlist that can be saved. Type: INTEGER */
		public static final int MAX_COUNT = 100;

		/** The playlist title. Type: TEXT */
		public static final String TITLE = "title";

		/**
		 * This class repeats MediaLibraryPlaylist's columns, limits and Entry layout. Only PATH
		 * differs, so both tables share the authority but never a URI.
		 */
		public static final String IS_DEMO = "demo";

		/** Path part for the content URI */
		static final String PATH = "localcontents_playlist";

		/** The content URI for this table. Type: Cursor Dir */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, PATH);

		/** The default sort order for this table. */
		public static final String DEFAULT_SORT_ORDER = _ID;

		/** Playlist Entry table. */
		public static final class Entry implements BaseColumns {
			/** The maximum number of tracks in one playlist. Type: INTEGER */
			public static final int MAX_COUNT = 1000;

			/**
			 * The playlist ID. Type: INTEGER NOT NULL
			 * 
			 * @see #_ID
			 */
			public static final String PLAYLIST_ID = "playlist_id";

			/** The entry number. Type: INTEGER NOT NULL */
			public static final String ENTRY_NUMBER = "entry_number";

			/**
			 * The title of the media. Type: TEXT
			 */
			public static final String TITLE = "title";

			/**
			 * The name of the artist. Type: TEXT
			 */
			public static final String ARTIST = "artist";

			/**
			 * The name of the album. Type: TEXT
			 */
			public static final String ALBUM = "album";

			/**
			 * The artwork URI for album art when getting information from media
			 * server.
			 */
			public static final String ARTWORK_URI = "artwork_uri";

			/**
			 * The track duration in milliseconds. Type: INTEGER NOT NULL
			 */
			public static final String DURATION = "duration";

			/**
			 * The catalog id of this track Type: TEXT NOT NULL
			 */
			public static final String OBJECT_ID = "object_id";

			/**
			 * The UDN of the server which this track is from Type: TEXT
			 */
			public static final String SERVER_UDN = "server_udn";

			/** Path part for the raw URI */
			static final String DIR = "entry";

			/**
			 * The raw URI to this table, not nested under a playlist ID.
			 * 
			 * Type: Cursor Dir
			 * 
			 * @see Entry#createUriFromPlaylistId(long)
			 */
			public static final Uri RAW_URI = CONTENT_URI.buildUpon()
					.appendPath(DIR).build();

			/** The default sort order for this table. */
			public static final String DEFAULT_SORT_ORDER = ENTRY_NUMBER;

			/**
			 * Create a content URI which use playlist ID as context instead of
			 * nested column.
			 * 
			 * @param playlist
			 *            playlist ID
			 * @return Created content URI for this table.
			 */
			public static Uri createUriFromPlaylistId(long playlist) {
				return ContentUris
						.appendId(CONTENT_URI.buildUpon(), playlist)
						.appendPath(DIR).build();
			}

			private Entry() {
				// can not instantiate this class
			}
		}

		private LocalContentsPlaylist() {
			// can not instantiate this class
		}
	}

	/** Alarm table. */
	public static final class Alarm implements BaseColumns {
		/**
		 * Alarm declares no DEFAULT_SORT_ORDER and no value types, so a caller that needs a fixed
		 * order must pass one in the query.
		 */
		public static final String ALARM_TIME = "alarm_time";

		public static final String ALARM_ENABLE = "alarm_enable";

		public static final String ALARM_STATUS = "alarm_status";

		/**
		 * The stored column is "repeat". Queries must use this constant, because the constant name
		 * and the column name differ.
		 */
		public static final String REPEAT_FLAG = "repeat";

		public static final String TYPE = "type";

		public static final String END_VOLUME = "end_volume";

		public static final String START_VOLUME = "start_volume";

		public static final String INTERVAL_TIME = "interval_time";

		public static final String SNOOZE_TIME = "snooze_time";

		public static final String SOURCE_TYPE = "source_type";

		public static final String NOTE = "note";

		public static final String IRADIO_ID = "iradio_id";

		public static final String LAST_UPDATE_TIME = "last_update_time";

		public static final String LAST_SNOOZE = "last_snooze";

		/** Path part for the content URI */
		static final String PATH = "alarm";

		/** The content URI for this table. Type: Cursor Dir */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, PATH);
	}
}
