package com.zendanor.CocoonLib.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The contract between the remote data cache provider and applications.
 * Contains definitions for the supported URIs and columns.
 */
public final class RemoteDataCache {
	/** The content provider authority for the cache of remote data. */
	public static final String AUTHORITY = "com.zendanor.CocoonLib.remotecache";

	/** The base content URI. */
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * Columns shared by device tables. Interface constants are implicitly public static final.
	 * MediaServer gets UDN, MODEL_NAME, FRIENDLY_NAME and IS_DEMO by implementing this interface
	 * alongside BaseColumns.
	 */
	public interface DeviceColumns {
		/**
		 * The UDN (Unique Device Name) which distinguishes one device form
		 * others. Type: TEXT NOT NULL
		 */
		public static final String UDN = "udn";

		/**
		 * The model name in plain English. Type: TEXT NOT NULL
		 */
		public static final String MODEL_NAME = "model_name";

		/**
		 * The render name shown on display. Type: TEXT NOT NULL
		 */
		public static final String FRIENDLY_NAME = "friendly_name";

		/**
		 * Specify whether or not this device is demo mode. Type: INTEGER
		 */
		public static final String IS_DEMO = "demo";
	}

	/** Media server table. */
	public static final class MediaServer implements BaseColumns,
			DeviceColumns {
		/** The media server feature that it can search media by title. */
		public static final String SEARCHABLE_BY_TITLE = "search_by_title";

		/** The media server feature that it can search media by artist. */
		public static final String SEARCHABLE_BY_ARTIST = "search_by_artist";

		/** The media server feature that it can search media by album. */
		public static final String SEARCHABLE_BY_ALBUM = "search_by_album";

		/** Path part for the content URI */
		static final String PATH = "media_server";

		/** The content URI for this table. Type: Cursor Dir */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, PATH);

		/** The default sort order for this table. */
		public static final String DEFAULT_SORT_ORDER = _ID;

		private MediaServer() {
			// can not instantiate this class
		}
	}

	/** Media server contents column definition. */
	public interface MediaServerContentColumns {
		/** Used to change the row limit in queryHandle. */
		public static final String EXTRA_LIMIT_COUNT = "limit";

		/** Extra key for the insert count in queryHandle. */
		public static final String EXTRA_INSERT_COUNT = "insert";

		/**
		 * When this extra value is true in queryHandle, instead of actual data
		 * placeholders with section headers are returned as the result.
		 */
		public static final String EXTRA_SECTION_HEADERS = "section_headers";

		/**
		 * The placeholder object ID. This ID is used when result is returned
		 * with section headers.
		 */
		public static final String PLACEHOLDER_OBJECT_ID = "*NOW LOADING*";

		/**
		 * When section headers are returned in queryHandle, sections and
		 * counts are added in the result Bundle.
		 * 
		 * String array which contains headers of sections.
		 */
		public static final String BUNDLE_SECTION_HEADERS = "sections";

		/**
		 * When section headers are returned in queryHandle, sections and
		 * counts are added in the result Bundle.
		 * 
		 * Integer array which contains counts of each section.
		 */
		public static final String BUNDLE_SECTION_COUNTS = "counts";

		// The following are common columns used in various classes of media
		// server.

		/**
		 * The UDN of the server which this data is from Type: TEXT NOT NULL
		 */
		public static final String SERVER_UDN = "server_udn";

		/**
		 * The catalog id of this content. This information is obtained from the
		 * server. Type: TEXT NOT NULL
		 */
		public static final String OBJECT_ID = "object_id";

		/**
		 * The catalog id of parent of this tracks. Type: TEXT
		 */
		public static final String PARENT_ID = "parent_id";

		/** The type of media format */
		public static final String TYPE = "type";

		/**
		 * Values of the TYPE column. The numbering matches ContentInfo's TYPE_ constants one for
		 * one: audio/music 1, image/photo 2, video 3, containers 4 to 6, no class 7, placeholder
		 * 999. ContentInfo.TYPE_UNKNOWN (0) has no counterpart here. Renumbering one side alone
		 * breaks that match.
		 */
		public static final int TYPE_AUDIO = 1;

		public static final int TYPE_IMAGE = 2;

		public static final int TYPE_VIDEO = 3;

		/**
		 * Placeholder rows go with PLACEHOLDER_OBJECT_ID when section headers are requested.
		 * Because 999 lies outside 1 to 7, MediaServerSearchResult's default order
		 * "type,sort_title" sorts placeholders after every real type.
		 */
		public static final int TYPE_PLACEHOLDER = 999;

		public static final int TYPE_CONTAINER_ARTIST = 4;

		public static final int TYPE_CONTAINER_ALBUM = 5;

		public static final int TYPE_CONTAINER_PLAYLIST = 6;

		public static final int TYPE_NO_CLASS = 7;

		/**
		 * * The title of the media. Type: TEXT
		 */
		public static final String TITLE = "title";

		/** The sorting title of the media. Type: TEXT */
		public static final String SORT_TITLE = "sort_title";

		/**
		 * The name of artist. Type: TEXT
		 */
		public static final String ARTIST = "artist";

		/**
		 * The name of album. Type: TEXT
		 */
		public static final String ALBUM = "album";

		/**
		 * The duration of the track in milliseconds. Only for media tracks.
		 * Type: INTEGER
		 */
		public static final String DURATION = "duration";

		/**
		 * The number of this track in album or playlist. Only for media tracks.
		 * Type: INTEGER
		 */
		public static final String TRACK_NUMBER = "track_number";

		/**
		 * The artwork URI for album art. Type: TEXT
		 */
		public static final String ARTWORK_URI = "artwork_uri";

		/**
		 * Whether pause and seek is allowed Type: INTEGER
		 */
		public static final String CAN_PAUSE_AND_SEEK = "pause_and_seek";

		/**
		 * Indicate whether or not this data has resource. If its value is
		 * greater than 0, this data has a resource. Type: INTEGER
		 */
		public static final String HAS_RESOURCE = "has_resource";

		/**
		 * Indicate whether or not this data has children data. If its value is
		 * greater than 0, this data has children data. Type: INTEGER
		 */
		public static final String IS_CONTAINER = "is_container";
	}

	/** Media server contents table. */
	public static final class MediaServerContent implements BaseColumns,
			MediaServerContentColumns {
		/** The default sort order for this table. */
		public static final String DEFAULT_SORT_ORDER = SORT_TITLE;

		/** Path part for the content URI */
		static final String PATH = "media_server_content";

		/** The content URI for this table. Type: Cursor Dir */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, PATH);

		/**
		 * MediaServerContent sorts by SORT_TITLE alone, so tracks and containers are mixed.
		 * MediaServerSearchResult groups by TYPE first, so audio (1) comes before artist
		 * containers (4).
		 */
		private MediaServerContent() {
			// can not instantiate this class
		}
	}

	/** Media server search result table. */
	public static final class MediaServerSearchResult implements BaseColumns,
			MediaServerContentColumns {
		/**
		 * The search text used to get data in this table. Type: TEXT NOT NULL
		 */
		public static final String SEARCH_TEXT = "search_text";

		/** Path part for the content URI */
		static final String PATH = "media_server_search_result";

		/** The content URI for this table. Type: Cursor Dir */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, PATH);

		/** The default sort order for this table. */
		public static final String DEFAULT_SORT_ORDER = "type,sort_title";

		/**
		 * SEARCH_TEXT is the only column this table adds to MediaServerContentColumns and
		 * BaseColumns.
		 */
		private MediaServerSearchResult() {
			// can not instantiate this class
		}
	}

	/** Artwork thumbnail table. */
	public static final class ArtworkThumbnail implements BaseColumns {
		/** The URI of original data. Type: TEXT NOT NULL */
		public static final String ORIGIN_URI = "uri";

		/** The thumbnail data. Type: BLOB NOT NULL */
		public static final String DATA = "data";

		/**
		 * The use type of saved data. See also <code>USAGE_XXX</code> Type:
		 * INTEGER NOT NULL
		 */
		public static final String USAGE = "usage";

		/** Use this artwork on list view. */
		public static final int USAGE_LIST = 0;

		/** Use this artwork on playback view. */
		public static final int USAGE_PLAYBACK = 1;

		/** Path part for the content URI */
		static final String PATH = "artwork_thumbnail";

		/** The content URI for this table. Type: Cursor Dir */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				AUTHORITY_URI, PATH);

		/**
		 * USAGE holds USAGE_LIST (0) or USAGE_PLAYBACK (1). ORIGIN_URI is stored under the column
		 * name "uri".
		 */
		private ArtworkThumbnail() {
			// can not instantiate this class
		}
	}

	/**
	 * Contract class only: it and its nested tables hold constants and URIs, no state.
	 */
	private RemoteDataCache() {
		// can not instantiate this class
	}
}
