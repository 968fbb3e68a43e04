/*
 * Turns object IDs into MediaStore queries for audio, video and images, and returns each page of
 * results as ContentInfo entries. Object IDs are content URIs under the "dandmlcds" authority,
 * optionally prefixed with the device's Android ID. getContents lists one level of the hierarchy,
 * and searchContents adds a LIKE filter on title, artist or album. Both match the ID with the
 * UriMatcher built in the constructor and pass a SQL selection to a get* method; the methods that
 * read MediaStore page through the shared query helper. Tracks, files, buckets and video artists
 * get their container's ID plus "/" plus a row ID, bucket ID or name, so returned IDs can be
 * passed straight back in. File paths become HTTP URLs under the address and port given to the
 * constructor, and getLastContentListCount reports the full list size behind the last call.
 */
package com.zendanor.CocoonLib.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class LocalContentDirectory {
	
	private static final String TAG = LocalContentDirectory.class.getSimpleName();
	
	/**
	 * Upper bound on rows per call; both getContents and searchContents clamp requestCount to it,
	 * so a request for 500 gets at most 100 rows, while a negative count passes through Math.min
	 * unchanged.
	 */
	private static final int GET_CONTENTS_COUNT_MAX = 100;
	
	/**
	 * Authority of every object ID; the matcher patterns and makeId both use it, so changing it
	 * changes every ID handed out and IDs issued before stop matching.
	 */
	public static final String AUTH = "dandmlcds";
	
	public static final Uri AUTH_URI = Uri.parse("content://" + AUTH);
	
	private static final boolean SHOW_VIDEO_AND_IMAGE = false;
	
	/**
	 * Path segment names shared by the matcher patterns and makeId; renaming one changes the IDs
	 * produced and the IDs accepted together.
	 */
	private static final String DIR_AUDIO = "audio";
	private static final String DIR_VIDEO = "video";
	private static final String DIR_IMAGE = "image";
	
	private static final String DIR_ARTIST = "artist";
	private static final String DIR_ALBUM = "album";
	private static final String DIR_TRACK = "track";
	private static final String DIR_PLAYLIST = "playlist";
	private static final String DIR_BUCKET = "bucket";
	private static final String DIR_FILE = "file";
	
	/**
	 * Two-segment paths whose slash is literal, which is why makeId adds them with
	 * appendEncodedPath instead of appendPath.
	 */
	private static final String DIR_AUDIO_ARTIST = DIR_AUDIO + "/" + DIR_ARTIST;
	private static final String DIR_AUDIO_ALBUM = DIR_AUDIO + "/" + DIR_ALBUM;
	private static final String DIR_AUDIO_TRACK = DIR_AUDIO + "/" + DIR_TRACK;
	private static final String DIR_AUDIO_PLAYLIST = DIR_AUDIO + "/" + DIR_PLAYLIST;
	
	private static final String DIR_VIDEO_ARTIST = DIR_VIDEO + "/" + DIR_ARTIST;
	private static final String DIR_VIDEO_BUCKET = DIR_VIDEO + "/" + DIR_BUCKET;
	private static final String DIR_VIDEO_FILE = DIR_VIDEO + "/" + DIR_FILE;
	
	private static final String DIR_IMAGE_BUCKET = DIR_IMAGE + "/" + DIR_BUCKET;
	private static final String DIR_IMAGE_FILE = DIR_IMAGE + "/" + DIR_FILE;
	
	/**
	 * Match codes: the number of digits equals the number of path segments after the authority,
	 * ignoring the device prefix, e.g. audio 1, audio/album 11, audio/album/# 110, audio/album/#/#
	 * 1100. URI_ROOT also serves as the matcher's no-match code, so the bare root and any unknown
	 * ID both come back as 0.
	 */
	private static final int URI_ROOT = 0;
	
	private static final int URI_AUDIO = 1;
	private static final int URI_AUDIO_ARTISTS = 10;
	private static final int URI_AUDIO_ALBUMS = 11;
	private static final int URI_AUDIO_TRACKS = 12;
	private static final int URI_AUDIO_PLAYLISTS = 13;
	
	private static final int URI_AUDIO_ARTIST_TRACKS = 100;
	private static final int URI_AUDIO_ARTIST_TRACK = 1000;
	
	private static final int URI_AUDIO_ALBUM_TRACKS = 110;
	private static final int URI_AUDIO_ALBUM_TRACK = 1100;
	
	private static final int URI_AUDIO_TRACK = 120;
	
	private static final int URI_AUDIO_PLAYLIST_TRACKS = 130;
	private static final int URI_AUDIO_PLAYLIST_TRACK = 1300;
	
	private static final int URI_VIDEO = 2;
	private static final int URI_VIDEO_ARTISTS = 21;
	private static final int URI_VIDEO_BUCKETS = 20;
	private static final int URI_VIDEO_FILES = 22;
	
	private static final int URI_VIDEO_BUCKET_FILES = 200;
	private static final int URI_VIDEO_BUCKET_FILE = 2000;
	
	private static final int URI_VIDEO_ARTIST_FILES = 210;
	private static final int URI_VIDEO_ARTIST_FILE = 2100;
	
	private static final int URI_VIDEO_FILE = 220;
	
	private static final int URI_IMAGE = 3;
	private static final int URI_IMAGE_BUCKETS = 30;
	private static final int URI_IMAGE_FILES = 31;

	private static final int URI_IMAGE_BUCKET_FILES = 300;
	private static final int URI_IMAGE_BUCKET_FILE = 3000;
	
	private static final int URI_IMAGE_FILE = 310;
	
	/**
	 * Built once in the constructor and only read afterwards; maps an object ID to one of the
	 * URI_* codes that getContents and searchContents switch on.
	 */
	private UriMatcher mMatcher;
	
	/**
	 * Separator used in the matcher patterns and when a child's row ID is appended to its parent's
	 * ID.
	 */
	private static final char DS = '/';
	
	/**
	 * UriMatcher wildcards: '*' matches any one segment and is used for bucket and video artist
	 * segments, '#' matches only a segment of digits and is used for row IDs.
	 */
	private static final char WC = '*';
	private static final char WCID = '#';
	
	/**
	 * The count query in query() only needs the number of rows, so it fetches a single column.
	 */
	private static final String[] PROJECTION_LIST_COUNT = { BaseColumns._ID };
	
	// LIKE文でユーザー入力文字の%や_をエスケープするための特殊文字
	private static final String LIKE_WC_ESCAPE = String.valueOf((char)0xfe30);
	
	/**
	 * Flat extension/MIME pairs read two at a time by initMimeMap; ".mp4" appears twice here and
	 * only its first type, audio/x-m4a, is kept.
	 */
	private static final String[] MIME_TYPE_AUDIO = new String[] {
		".mp3" , "audio/mpeg" ,
		".mpa" , "audio/MPA" ,
		".wma" , "audio/x-ms-wma" ,
		".aac" , "audio/x-aac" ,
		".apl" , "audio/x-aac" ,
		".ac3" , "audio/x-ac3" ,
		".lpcm" , "audio/L16" ,
		".pcm" , "audio/L16" ,
		".wav" , "audio/x-wav" ,
		".m3u" , "audio/x-mpegurl" ,
		".m4a" , "audio/x-m4a" ,
		".mp4" , "audio/x-m4a" ,
		".3gp" , "audio/x-m4a" ,
		".m4b" , "audio/x-m4a" ,
		".aif" , "audio/x-aiff" ,
		".aiff" , "audio/x-aiff" ,
		".flac" , "audio/x-flac" ,
		".ogg" , "application/ogg" ,
		".mp2" , "audio/x-mpeg" ,
		".mp1" , "audio/mp1" ,
		".mp4" , "audio/x-m4s" ,
	};
	/**
	 * Same pair layout; ".m4v" is listed twice and the first entry wins, so it maps to video/mp4.
	 */
	private static final String[] MIME_TYPE_VIDEO = new String[] {
		".avi" , "video/x-msvideo" ,
		".divx" , "video/x-msvideo" ,
		".asf" , "video/x-ms-asf" ,
		".mpg" , "video/mpeg" ,
		".mpe" , "video/mpeg" ,
		".m1v" , "video/mpeg" ,
		".vob" , "video/mpeg" ,
		".mts" , "video/mpeg" ,
		".m2ts" , "video/mpeg" ,
		".m2t" , "video/mpeg" ,
		".mpeg" , "video/mpeg2" ,
		".mpeg2" , "video/mpeg2" ,
		".vdr" , "video/mpeg2" ,
		".spts" , "video/mpeg2" ,
		".tp" , "video/mpeg2" ,
		".ts" , "video/mpeg2" ,
		".3gp" , "video/mp4" ,
		".mov" , "video/mp4" ,
		".m4v" , "video/mp4" ,
		".wmv" , "video/x-ms-wmv" ,
		".dvr-ms" , "video/x-ms-dvr" ,
		".xvid" , "video/x-xvid" ,
		".mp4" , "video/mp4" ,
		".m4v" , "video/x-m4v" ,
	};
	private static final String[] MIME_TYPE_IMAGE = new String[] {
		".jpg" , "image/jpeg" ,
		".jpeg" , "image/jpeg" ,
		".gif" , "image/gif" ,
		".png" , "image/png" ,
		".tif" , "image/tiff" ,
		".tiff" , "image/tiff" ,
		".yuv" , "image/x-ycbcr-yuv420" ,
		".bmp" , "image/bmp" ,
	};
	
	/**
	 * Extension-to-MIME maps filled once in the static initializer below; keys include the leading
	 * dot.
	 */
	private static final HashMap<String,String> sAudioExtMimeMap;
	private static final HashMap<String,String> sVideoExtMimeMap;
	private static final HashMap<String,String> sImageExtMimeMap;
	static {
		sAudioExtMimeMap = new HashMap<String,String>();
		initMimeMap(sAudioExtMimeMap, MIME_TYPE_AUDIO);
		sVideoExtMimeMap = new HashMap<String,String>();
		initMimeMap(sVideoExtMimeMap, MIME_TYPE_VIDEO);
		sImageExtMimeMap = new HashMap<String,String>();
		initMimeMap(sImageExtMimeMap, MIME_TYPE_IMAGE);
	}
	
	/**
	 * Cache of album ID to artwork path used by getArtworkPath; misses are stored as "" too, and
	 * nothing is ever removed, so artwork that appears after the first lookup of an album is not
	 * seen by this instance.
	 */
	private HashMap<Long,String> mArtworkPathCache = new HashMap<Long,String>();
	
	/**
	 * Treats even indexes as keys and odd ones as values; a trailing unpaired key is skipped
	 * because i + 1 must be in range, and the containsKey check keeps the first value of a
	 * repeated key.
	 */
	private static void initMimeMap(HashMap<String,String> map, String... keyValues) {
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (!map.containsKey(keyValues[i])) map.put(keyValues[i], keyValues[i + 1]);
		}
	}
	
	/**
	 * Looks up a MIME type by extension with its dot. A photo, video or music type searches only
	 * that map; any other type tries audio, then video, then image. No hit gives "image/jpeg", so
	 * (TYPE_MUSIC, ".png") yields "image/jpeg" while (other type, ".png") yields "image/png".
	 */
	@SuppressWarnings("unused")
	private static String assumeMimetype(int type, String ext) {
		HashMap<String,String> extMap = null;
		if (ContentInfo.TYPE_PHOTO == type) extMap = sImageExtMimeMap;
		else if (ContentInfo.TYPE_VIDEO == type) extMap = sVideoExtMimeMap;
		else if (ContentInfo.TYPE_MUSIC == type) extMap = sAudioExtMimeMap;
		String ret = null;
		if (extMap != null) {
			if (extMap.containsKey(ext)) ret = extMap.get(ext);
		} else {
			if (sAudioExtMimeMap.containsKey(ext)) ret = sAudioExtMimeMap.get(ext);
			else if (sVideoExtMimeMap.containsKey(ext)) ret = sVideoExtMimeMap.get(ext);
			else if (sImageExtMimeMap.containsKey(ext)) ret = sImageExtMimeMap.get(ext);
		}
		if (TextUtils.isEmpty(ret)) ret = "image/jpeg";
		return ret;
	}
	
	/**
	 * Device identifier read once here; it is the first path segment of every ID from makeId and
	 * the prefix of the second set of matcher patterns.
	 */
	public String mAndroidID;
	
	private String mBaseUri;
	/**
	 * Storage path removed from file paths by makeUri, so URLs are relative to it; paths on other
	 * volumes keep their full path.
	 */
	private String mServerRoot;
	
	private Context mContext;
	
	public LocalContentDirectory(Context procCtx, String ipAddress, short port) {
		mContext = procCtx;
		mBaseUri = "http://" + ipAddress + ":" + port;
		mServerRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		mAndroidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		mMatcher = new UriMatcher(URI_ROOT);
		// audio
		mMatcher.addURI(AUTH, DIR_AUDIO, URI_AUDIO);
		mMatcher.addURI(AUTH, DIR_AUDIO_ARTIST, URI_AUDIO_ARTISTS);
		mMatcher.addURI(AUTH, DIR_AUDIO_ARTIST + DS + WCID, URI_AUDIO_ARTIST_TRACKS);
		mMatcher.addURI(AUTH, DIR_AUDIO_ARTIST + DS + WCID + DS + WCID, URI_AUDIO_ARTIST_TRACK);
		mMatcher.addURI(AUTH, DIR_AUDIO_ALBUM, URI_AUDIO_ALBUMS);
		mMatcher.addURI(AUTH, DIR_AUDIO_ALBUM + DS + WCID, URI_AUDIO_ALBUM_TRACKS);
		mMatcher.addURI(AUTH, DIR_AUDIO_ALBUM + DS + WCID + DS + WCID, URI_AUDIO_ALBUM_TRACK);
		mMatcher.addURI(AUTH, DIR_AUDIO_TRACK, URI_AUDIO_TRACKS);
		mMatcher.addURI(AUTH, DIR_AUDIO_TRACK + DS + WCID, URI_AUDIO_TRACK);
		mMatcher.addURI(AUTH, DIR_AUDIO_PLAYLIST, URI_AUDIO_PLAYLISTS);
		mMatcher.addURI(AUTH, DIR_AUDIO_PLAYLIST + DS + WCID, URI_AUDIO_PLAYLIST_TRACKS);
		mMatcher.addURI(AUTH, DIR_AUDIO_PLAYLIST + DS + WCID + DS + WCID, URI_AUDIO_PLAYLIST_TRACK);
		// video
		mMatcher.addURI(AUTH, DIR_VIDEO, URI_VIDEO);
		mMatcher.addURI(AUTH, DIR_VIDEO_BUCKET, URI_VIDEO_BUCKETS);
		mMatcher.addURI(AUTH, DIR_VIDEO_BUCKET + DS + WC, URI_VIDEO_BUCKET_FILES);
		mMatcher.addURI(AUTH, DIR_VIDEO_BUCKET + DS + WC + DS + WCID, URI_VIDEO_BUCKET_FILE);
		mMatcher.addURI(AUTH, DIR_VIDEO_ARTIST, URI_VIDEO_ARTISTS);
		mMatcher.addURI(AUTH, DIR_VIDEO_ARTIST + DS + WC, URI_VIDEO_ARTIST_FILES);
		mMatcher.addURI(AUTH, DIR_VIDEO_ARTIST + DS + WC + DS + WCID, URI_VIDEO_ARTIST_FILE);
		mMatcher.addURI(AUTH, DIR_VIDEO_FILE, URI_VIDEO_FILES);
		mMatcher.addURI(AUTH, DIR_VIDEO_FILE + DS + WCID, URI_VIDEO_FILE);
		// image
		mMatcher.addURI(AUTH, DIR_IMAGE, URI_IMAGE);
		mMatcher.addURI(AUTH, DIR_IMAGE_BUCKET, URI_IMAGE_BUCKETS);
		mMatcher.addURI(AUTH, DIR_IMAGE_BUCKET + DS + WC, URI_IMAGE_BUCKET_FILES);
		mMatcher.addURI(AUTH, DIR_IMAGE_BUCKET + DS + WC + DS + WCID, URI_IMAGE_BUCKET_FILE);
		mMatcher.addURI(AUTH, DIR_IMAGE_FILE, URI_IMAGE_FILES);
		mMatcher.addURI(AUTH, DIR_IMAGE_FILE + DS + WCID, URI_IMAGE_FILE);
		// content by android id
		// audio
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_AUDIO, URI_AUDIO);
		// Device-prefixed copies of the patterns above, in the same order and with the same codes.
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_AUDIO_ARTIST, URI_AUDIO_ARTISTS);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_AUDIO_ARTIST + DS + WCID, URI_AUDIO_ARTIST_TRACKS);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_AUDIO_ARTIST + DS + WCID + DS + WCID, URI_AUDIO_ARTIST_TRACK);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_AUDIO_ALBUM, URI_AUDIO_ALBUMS);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_AUDIO_ALBUM + DS + WCID, URI_AUDIO_ALBUM_TRACKS);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_AUDIO_ALBUM + DS + WCID + DS + WCID, URI_AUDIO_ALBUM_TRACK);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_AUDIO_TRACK, URI_AUDIO_TRACKS);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_AUDIO_TRACK + DS + WCID, URI_AUDIO_TRACK);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_AUDIO_PLAYLIST, URI_AUDIO_PLAYLISTS);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_AUDIO_PLAYLIST + DS + WCID, URI_AUDIO_PLAYLIST_TRACKS);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_AUDIO_PLAYLIST + DS + WCID + DS + WCID, URI_AUDIO_PLAYLIST_TRACK);
		// video
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_VIDEO, URI_VIDEO);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_VIDEO_BUCKET, URI_VIDEO_BUCKETS);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_VIDEO_BUCKET + DS + WC, URI_VIDEO_BUCKET_FILES);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_VIDEO_BUCKET + DS + WC + DS + WCID, URI_VIDEO_BUCKET_FILE);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_VIDEO_ARTIST, URI_VIDEO_ARTISTS);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_VIDEO_ARTIST + DS + WC, URI_VIDEO_ARTIST_FILES);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_VIDEO_ARTIST + DS + WC + DS + WCID, URI_VIDEO_ARTIST_FILE);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_VIDEO_FILE, URI_VIDEO_FILES);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_VIDEO_FILE + DS + WCID, URI_VIDEO_FILE);
		// image
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_IMAGE, URI_IMAGE);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_IMAGE_BUCKET, URI_IMAGE_BUCKETS);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_IMAGE_BUCKET + DS + WC, URI_IMAGE_BUCKET_FILES);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_IMAGE_BUCKET + DS + WC + DS + WCID, URI_IMAGE_BUCKET_FILE);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_IMAGE_FILE, URI_IMAGE_FILES);
		mMatcher.addURI(AUTH, mAndroidID + DS + DIR_IMAGE_FILE + DS + WCID, URI_IMAGE_FILE);
	}
	
	public ContentInfo[] getContents(String objID, int startIndex, int requestCount, String sortCriteria) {
		// Clamped before dispatch so every branch below receives at most GET_CONTENTS_COUNT_MAX
		// rows.
		requestCount = Math.min(requestCount, GET_CONTENTS_COUNT_MAX);
		ContentInfo[] results = null;
		switch (mMatcher.match(Uri.parse(objID))) {
		case URI_AUDIO:
			results = getAudioContainer(startIndex);
			break;
		case URI_AUDIO_ARTISTS:
			results = getAudioArtistContainer(startIndex, requestCount, null);
			break;
		case URI_AUDIO_ARTIST_TRACKS:
			// For .../audio/artist/42, parseId reads the last segment, giving the selection
			// artist_id=42; each track then gets .../audio/artist/42/<track id>, which matches
			// URI_AUDIO_ARTIST_TRACK on a later call.
			results = getAudioTracks(objID, startIndex, requestCount, MediaStore.Audio.Media.ARTIST_ID + "=" + ContentUris.parseId(Uri.parse(objID)));
			break;
		case URI_AUDIO_ALBUMS:
			results = getAudioAlbumContainer(startIndex, requestCount, null);
			break;
		case URI_AUDIO_ALBUM_TRACKS:
			results = getAudioTracks(objID, startIndex, requestCount, MediaStore.Audio.Media.ALBUM_ID + "=" + ContentUris.parseId(Uri.parse(objID)));
			break;
		case URI_AUDIO_TRACKS:
			results = getAudioTracks(objID, startIndex, requestCount, null);
			break;
		// Single-track IDs: the track ID is the last segment and the text before the last '/' is
		// the parent, so .../audio/track/15 gives parent .../audio/track and _id=15.
		// getAudioTracks rebuilds the item's ID as parent + "/" + 15, the same string that was
		// asked for. startIndex still goes into the limit, so any value above 0 skips the only
		// row.
		case URI_AUDIO_ARTIST_TRACK:
		case URI_AUDIO_TRACK:
		case URI_AUDIO_ALBUM_TRACK:
		case URI_AUDIO_PLAYLIST_TRACK:
			// For a playlist track the last segment is the member's AUDIO_ID, so the lookup reads
			// the main audio table by _ID rather than the playlist.
			long trackId = ContentUris.parseId(Uri.parse(objID));
			results = getAudioTracks(objID.substring(0, objID.lastIndexOf(DS)), startIndex, requestCount, MediaStore.Audio.Media._ID + "=" + trackId);
			break;
		case URI_AUDIO_PLAYLISTS:
			results = getAudioPlaylistContainer(startIndex, requestCount);
			break;
		case URI_AUDIO_PLAYLIST_TRACKS:
			// The playlist ID is needed twice: for the members URI inside getAudioPlaylistMembers
			// and for the selection.
			long audPlaylistId = ContentUris.parseId(Uri.parse(objID));
			results = getAudioPlaylistMembers(objID, startIndex, requestCount, audPlaylistId, MediaStore.Audio.Playlists.Members.PLAYLIST_ID + "=" + audPlaylistId);
			break;
		case URI_VIDEO:
			results = getVideoContainer(startIndex, requestCount);
			break;
		case URI_VIDEO_BUCKETS:
			results = getVideoBuckets(objID, startIndex, requestCount);
			break;
		case URI_VIDEO_BUCKET_FILES: {
			// parseId reads the bucket segment as a long, which becomes a bucket_id selection.
			long bucketId = ContentUris.parseId(Uri.parse(objID));
			results = getVideoFiles(objID, startIndex, requestCount, MediaStore.Video.Media.BUCKET_ID + "=" + bucketId);
			break;
		}
		case URI_VIDEO_BUCKET_FILE: {
			long fileId = ContentUris.parseId(Uri.parse(objID));
			results = getVideoFiles(objID.substring(0, objID.lastIndexOf(DS)), startIndex, requestCount, MediaStore.Video.Media._ID + "=" + fileId);
			break;
		}
		case URI_VIDEO_ARTISTS:
			results = getVideoArtists(objID, startIndex, requestCount);
			break;
		case URI_VIDEO_ARTIST_FILES: {
			// The artist segment is taken verbatim after the last '/', and single quotes are
			// doubled for the SQL string literal, so Rock'n becomes 'Rock''n'.
			String artist = objID.substring(objID.lastIndexOf(DS) + 1);
			String quotedArtist = artist.replace("'", "''");
			results = getVideoFiles(objID, startIndex, requestCount, MediaStore.Video.Media.ARTIST + "=" + "'" + quotedArtist + "'");
			break;
		}
		case URI_VIDEO_ARTIST_FILE: {
			// Pattern is '*' then '#': the file ID is the last segment and the artist path before
			// it becomes the parent, keeping the item's ID equal to objID.
			long fileId = ContentUris.parseId(Uri.parse(objID));
			results = getVideoFiles(objID.substring(0, objID.lastIndexOf(DS)), startIndex, requestCount, MediaStore.Video.Media._ID + "=" + fileId);
			break;
		}
		case URI_VIDEO_FILES:
			results = getVideoFiles(objID, startIndex, requestCount, null);
			break;
		case URI_VIDEO_FILE: {
			long fileId = ContentUris.parseId(Uri.parse(objID));
			results = getVideoFiles(objID.substring(0, objID.lastIndexOf(DS)), startIndex, requestCount, MediaStore.Video.Media._ID + "=" + fileId);
			break;
		}
		case URI_IMAGE:
			results = getImageContainer(startIndex, requestCount);
			break;
		case URI_IMAGE_BUCKETS:
			results = getImageBuckets(objID, startIndex, requestCount);
			break;
		case URI_IMAGE_BUCKET_FILES: {
			long bucketId = ContentUris.parseId(Uri.parse(objID));
			results = getImageFiles(objID, startIndex, requestCount, MediaStore.Images.Media.BUCKET_ID + "=" + bucketId);
			break;
		}
		case URI_IMAGE_BUCKET_FILE: {
			long fileId = ContentUris.parseId(Uri.parse(objID));
			results = getImageFiles(objID.substring(0, objID.lastIndexOf(DS)), startIndex, requestCount, MediaStore.Images.Media._ID + "=" + fileId);
			break;
		}
		case URI_IMAGE_FILES:
			results = getImageFiles(objID, startIndex, requestCount, null);
			break;
		case URI_IMAGE_FILE: {
			long fileId = ContentUris.parseId(Uri.parse(objID));
			results = getImageFiles(objID.substring(0, objID.lastIndexOf(DS)), startIndex, requestCount, MediaStore.Images.Media._ID + "=" + fileId);
			break;
		}
		default:
			// the root and unknown IDs show the audio container
			results = getAudioContainer(startIndex);
			break;
		}
		return results;
	}
	
	/**
	 * @param keyword 含まれるものを検索する
	 * @param searchType 1=title 2=image title 3=video title 4=artist 5=album
	 */
	public ContentInfo[] searchContents(String objID, int startIndex, int requestCount, String sortCriteria, String keyword, int searchType) {
		// keyword must be non-null, since replace is called on it. Rows are clamped as in
		// getContents, and results start as an empty array, so any ID and searchType pair with no
		// branch returns no items rather than null.
		requestCount = Math.min(requestCount, GET_CONTENTS_COUNT_MAX);
		ContentInfo[] results = new ContentInfo[0];
		// Each % and _ in the keyword gets the single-character LIKE_WC_ESCAPE in front so it
		// matches literally, and quotes are doubled. Writing E for that character, 50%_off's
		// becomes 50E%E_off''s and conditionLike is LIKE '%50E%E_off''s%' ESCAPE 'E', a substring
		// match.
		String escapedKeyword = keyword.replace("%", LIKE_WC_ESCAPE + "%").replace("_", LIKE_WC_ESCAPE + "_").replace("'", "''");
		String conditionLike = " LIKE " + "'%" + escapedKeyword + "%'" + " ESCAPE '" + LIKE_WC_ESCAPE + "'";
		switch (mMatcher.match(Uri.parse(objID))) {
		case URI_AUDIO:
			if (4 == searchType) results = getAudioArtistContainer(startIndex, requestCount, MediaStore.Audio.Artists.ARTIST + conditionLike);
			else if (5 == searchType) results = getAudioAlbumContainer(startIndex, requestCount, MediaStore.Audio.Albums.ALBUM + conditionLike);
			else if (1 == searchType) results = getAudioTracks(makeId(DIR_AUDIO_TRACK, mContext), startIndex, requestCount, MediaStore.Audio.Media.TITLE + conditionLike);
			break;
		case URI_AUDIO_ARTISTS:
			if (4 == searchType) results = getAudioArtistContainer(startIndex, requestCount, MediaStore.Audio.Artists.ARTIST + conditionLike);
			break;
		case URI_AUDIO_ARTIST_TRACKS:
			// The container's own restriction is ANDed with the title filter, and getAudioTracks
			// then wraps the whole condition in parentheses after is_music=1.
			if (1 == searchType) {
				final String condition = MediaStore.Audio.Media.ARTIST_ID + "=" + ContentUris.parseId(Uri.parse(objID));
				results = getAudioTracks(objID, startIndex, requestCount, condition + " AND " + MediaStore.Audio.Media.TITLE + conditionLike);
			}
			break;
		case URI_AUDIO_ALBUMS:
			if (5 == searchType) results = getAudioAlbumContainer(startIndex, requestCount, MediaStore.Audio.Albums.ALBUM + conditionLike);
			break;
		case URI_AUDIO_ALBUM_TRACKS:
			if (1 == searchType) {
				final String condition = MediaStore.Audio.Media.ALBUM_ID + "=" + ContentUris.parseId(Uri.parse(objID));
				results = getAudioTracks(objID, startIndex, requestCount, condition + " AND " + MediaStore.Audio.Media.TITLE + conditionLike);
			}
			break;
		case URI_AUDIO_TRACKS:
			if (1 == searchType) results = getAudioTracks(objID, startIndex, requestCount, MediaStore.Audio.Media.TITLE + conditionLike);
			break;
		// Playlist names are not searched; the empty array is returned.
		case URI_AUDIO_PLAYLISTS:
			break;
		case URI_AUDIO_PLAYLIST_TRACKS:
			if (1 == searchType) {
				long plId = ContentUris.parseId(Uri.parse(objID));
				final String condition = MediaStore.Audio.Playlists.Members.PLAYLIST_ID + "=" + plId;
				// Filters on the member TITLE column within the playlist's members URI.
				results = getAudioPlaylistMembers(objID, startIndex, requestCount, plId, condition + " AND " + MediaStore.Audio.Playlists.Members.TITLE + conditionLike);
			}
			break;
		case URI_VIDEO:
			// From the video level, the bucket list, the artist list and the all-files list, a
			// type 3 search covers every video title, with hits given IDs under the requesting ID.
			if (3 == searchType) results = getVideoFiles(objID, startIndex, requestCount, MediaStore.Video.Media.TITLE + conditionLike);
			break;
		case URI_VIDEO_BUCKETS:
			if (3 == searchType) results = getVideoFiles(objID, startIndex, requestCount, MediaStore.Video.Media.TITLE + conditionLike);
			break;
		case URI_VIDEO_BUCKET_FILES:
			if (3 == searchType) {
				final String condition = MediaStore.Video.Media.BUCKET_ID + "=" + ContentUris.parseId(Uri.parse(objID));
				results = getVideoFiles(objID, startIndex, requestCount, condition + " AND " + MediaStore.Video.Media.TITLE + conditionLike);
			}
			break;
		case URI_VIDEO_ARTISTS:
			if (3 == searchType) results = getVideoFiles(objID, startIndex, requestCount, MediaStore.Video.Media.TITLE + conditionLike);
			break;
		case URI_VIDEO_ARTIST_FILES:
			if (3 == searchType) {
				final String artist = objID.substring(objID.lastIndexOf(DS) + 1);
				final String quotedArtist = artist.replace("'", "''");
				final String condition = MediaStore.Video.Media.ARTIST + "=" + "'" + quotedArtist + "'";
				results = getVideoFiles(objID, startIndex, requestCount, condition + " AND " + MediaStore.Video.Media.TITLE + conditionLike);
			} else if (2 == searchType) results = getImageFiles(objID, startIndex, requestCount, MediaStore.Images.Media.TITLE + conditionLike);
			break;
		case URI_VIDEO_FILES:
			if (3 == searchType) results = getVideoFiles(objID, startIndex, requestCount, MediaStore.Video.Media.TITLE + conditionLike);
			break;
		case URI_IMAGE:
			// As with video, a type 2 search from any image list level covers every image title.
			if (2 == searchType) results = getImageFiles(objID, startIndex, requestCount, MediaStore.Images.Media.TITLE + conditionLike);
			break;
		case URI_IMAGE_BUCKETS:
			if (2 == searchType) results = getImageFiles(objID, startIndex, requestCount, MediaStore.Images.Media.TITLE + conditionLike);
			break;
		case URI_IMAGE_BUCKET_FILES:
			if (2 == searchType) {
				final String condition = MediaStore.Images.Media.BUCKET_ID + "=" + ContentUris.parseId(Uri.parse(objID));
				results = getImageFiles(objID, startIndex, requestCount, condition + " AND " + MediaStore.Images.Media.TITLE + conditionLike);
			}
			break;
		case URI_IMAGE_FILES:
			if (2 == searchType) results = getImageFiles(objID, startIndex, requestCount, MediaStore.Images.Media.TITLE + conditionLike);
			break;
		default:
			// the root, single items and unknown IDs search the whole audio library
			if (4 == searchType) results = getAudioArtistContainer(startIndex, requestCount, MediaStore.Audio.Artists.ARTIST + conditionLike);
			else if (5 == searchType) results = getAudioAlbumContainer(startIndex, requestCount, MediaStore.Audio.Albums.ALBUM + conditionLike);
			else if (1 == searchType) results = getAudioTracks(makeId(DIR_AUDIO_TRACK, mContext), startIndex, requestCount, MediaStore.Audio.Media.TITLE + conditionLike);
			break;
		}
		return results;
	}
	
	/**
	 * Size of the full list behind the most recent call, for paging. query() sets it to the whole
	 * match count before the limit applies, and the fixed containers set 3 or 2. Every call
	 * overwrites it, so read it right after the call it belongs to; a search that takes no branch
	 * leaves the previous value.
	 */
	private int mLastContentListCount;
	public int getLastContentListCount() {
		return mLastContentListCount;
	}
	
	/**
	 * Fixed three-entry list with simulated paging: startIndex 0 or less gives all three, 1 gives
	 * video and photo, 2 photo only, 3 or more nothing. Once one entry is added the rest follow;
	 * the total is always reported as 3.
	 */
	private ContentInfo[] getRootContainer(int startIndex) {
		ArrayList<LocalContentInfo> list = new ArrayList<LocalContentInfo>();
		if (0 >= startIndex) list.add(new LocalContentInfo(makeId(DIR_AUDIO, mContext), mContext.getString(R.string.audio)));
		if (!list.isEmpty() || 1 >= startIndex) list.add(new LocalContentInfo(makeId(DIR_VIDEO, mContext), mContext.getString(R.string.video)));
		if (!list.isEmpty() || 2 >= startIndex) list.add(new LocalContentInfo(makeId(DIR_IMAGE, mContext), mContext.getString(R.string.photo)));
		mLastContentListCount = 3;
		return list.toArray(new ContentInfo[list.size()]);
	}
	
	/**
	 * Same paging scheme for artists, albums and songs; no entry here points to the playlist list,
	 * which is reached by its ID.
	 */
	private ContentInfo[] getAudioContainer(int startIndex) {
		ArrayList<LocalContentInfo> list = new ArrayList<LocalContentInfo>();
		if (0 >= startIndex) list.add(new LocalContentInfo(makeId(DIR_AUDIO_ARTIST, mContext), mContext.getString(R.string.I01_tab_artists)));
		if (!list.isEmpty() || 1 >= startIndex) list.add(new LocalContentInfo(makeId(DIR_AUDIO_ALBUM, mContext), mContext.getString(R.string.I01_tab_albums)));
		if (!list.isEmpty() || 2 >= startIndex) list.add(new LocalContentInfo(makeId(DIR_AUDIO_TRACK, mContext), mContext.getString(R.string.I01_tab_songs)));
		mLastContentListCount = 3;
		return list.toArray(new ContentInfo[list.size()]);
	}
	
	/**
	 * sqlWhere may be null to list all artists. Each artist becomes a container with ID
	 * <androidID>/audio/artist/<artist id>, which getContents turns into an artist_id selection.
	 */
	private ContentInfo[] getAudioArtistContainer(int startIndex, int requestCount, String sqlWhere) {
		ContentInfo[] results = null;
		final String[] PROJECTION = new String[] {
			MediaStore.Audio.Artists._ID,
			MediaStore.Audio.Artists.ARTIST,
		};
		Cursor c = null;
		try {
			c = query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, PROJECTION, sqlWhere, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER, startIndex, requestCount);
			// The array is sized from the cursor's row count, which the limit has already cut to
			// the page.
			results = new ContentInfo[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				results[i] = new LocalContentInfo(makeId(DIR_AUDIO_ARTIST, mContext, c.getLong(0)),
						c.getString(1), ContentInfo.TYPE_ARTIST_CONTAINER);
			}
		} finally {
			// Closed in finally so the cursor is released even if building an entry throws.
			if (c != null) c.close();
		}
		return results;
	}
	
	/**
	 * ALBUM_ART paths are checked on disk; an empty path or a missing file becomes "", which
	 * makeUri turns into an empty URL, so that album gets no artwork link.
	 */
	private ContentInfo[] getAudioAlbumContainer(int startIndex, int requestCount, String sqlWhere) {
		ContentInfo[] results = null;
		final String[] PROJECTION = new String[] {
			MediaStore.Audio.Albums._ID,
			MediaStore.Audio.Albums.ALBUM,
			MediaStore.Audio.Albums.ALBUM_ART,
		};
		Cursor c = null;
		try {
			c = query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, PROJECTION, sqlWhere, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER, startIndex, requestCount);
			results = new ContentInfo[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				String artPath = c.getString(2);
				if (!TextUtils.isEmpty(artPath)) {
					File artFile = new File(artPath);
					if (!artFile.exists()) artPath = "";
				} else artPath = "";
				String artUri = makeUri(artPath);
				LocalContentInfo content = new LocalContentInfo(
						makeId(DIR_AUDIO_ALBUM, mContext, c.getLong(0)), c.getString(1),
						artUri, artPath, ContentInfo.TYPE_ALBUM_CONTAINER);
				results[i] = content;
			}
		} finally {
			if (c != null) c.close();
		}
		return results;
	}
	
	/**
	 * The column indexes used below follow PROJECTION order (6 album ID, 7 file path, 8 MIME type,
	 * 9 year, 10 size), so reordering the array means changing every getter.
	 */
	private ContentInfo[] getAudioTracks(String id, int startIndex, int requestCount, String sqlWhere) {
		ContentInfo[] results = null;
		final String[] PROJECTION = new String[] {
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.TRACK,
			MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.MIME_TYPE,
			MediaStore.Audio.Media.YEAR,
			MediaStore.Audio.Media.SIZE,
		};
		// Only rows flagged as music are listed; the caller's selection is parenthesised so an OR
		// inside it cannot bypass the test: artist_id=42 becomes is_music=1 AND (artist_id=42).
		String where = MediaStore.Audio.Media.IS_MUSIC + "=" + "1";
		if (!TextUtils.isEmpty(sqlWhere)) where += " AND (" + sqlWhere + ")";
		Cursor c = null;
		try {
			c = query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, where, MediaStore.Audio.Media.DEFAULT_SORT_ORDER, startIndex, requestCount);
			results = new ContentInfo[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				// Artwork goes through the per-album cache, so tracks sharing an album cost one
				// extra query in total. That query uses the resolver directly and leaves
				// mLastContentListCount alone.
				final String artworkPath = getArtworkPath(c.getLong(6));
				final String path = c.getString(7);
				ContentValues optional = new ContentValues();
				optional.put(LocalContentInfo.KEY_ARTWORK_FILEPATH, artworkPath);
				// KEY_DATE carries only the year, as a string.
				optional.put(LocalContentInfo.KEY_DATE, String.valueOf(c.getInt(9)));
				optional.put(LocalContentInfo.KEY_FILESIZE, c.getLong(10));
				// The values passed, in order: child ID, title, album, artist, duration, track
				// number, artwork URL, type, an empty string, parent ID, media URL, file path,
				// MIME type and extras.
				LocalContentInfo content = new LocalContentInfo(
						id + DS + c.getLong(0), c.getString(1), c.getString(2), c.getString(3),
						c.getInt(4), c.getInt(5), makeUri(artworkPath), ContentInfo.TYPE_MUSIC,
						"", id, makeUri(path), path, translateMimeType(c.getString(8)), optional);
				results[i] = content;
			}
		} finally {
			if (c != null) c.close();
		}
		return results;
	}
	
	/**
	 * Lists playlists by name; each gets <androidID>/audio/playlist/<id>, which getContents reads
	 * back as URI_AUDIO_PLAYLIST_TRACKS.
	 */
	private ContentInfo[] getAudioPlaylistContainer(int startIndex, int requestCount) {
		ContentInfo[] results = null;
		Cursor c = null;
		try {
			String[] PROJECTION = new String[] {
				MediaStore.Audio.Playlists._ID,
				MediaStore.Audio.Playlists.NAME,
			};
			c = query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, PROJECTION, null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER, startIndex, requestCount);
			results = new ContentInfo[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				LocalContentInfo content = new LocalContentInfo(
						makeId(DIR_AUDIO_PLAYLIST, mContext, c.getLong(0)), c.getString(1), 5);
				results[i] = content;
			}
		} finally {
			if (c != null) c.close();
		}
		return results;
	}
	
	/**
	 * Child IDs use AUDIO_ID rather than the member row ID, so they resolve against the main audio
	 * table, and PLAY_ORDER fills the track-number slot.
	 */
	private ContentInfo[] getAudioPlaylistMembers(String id, int startIndex, int requestCount, long playlistID, String sqlWhere) {
		ContentInfo[] results = null;
		final String[] PROJECTION = new String[] {
			MediaStore.Audio.Playlists.Members.AUDIO_ID,
			MediaStore.Audio.Playlists.Members.TITLE,
			MediaStore.Audio.Playlists.Members.ALBUM,
			MediaStore.Audio.Playlists.Members.ARTIST,
			MediaStore.Audio.Playlists.Members.DURATION,
			MediaStore.Audio.Playlists.Members.PLAY_ORDER,
			MediaStore.Audio.Playlists.Members.ALBUM_ID,
			MediaStore.Audio.Playlists.Members.DATA,
			MediaStore.Audio.Playlists.Members.MIME_TYPE,
			MediaStore.Audio.Playlists.Members.YEAR,
			MediaStore.Audio.Playlists.Members.SIZE,
		};
		Cursor c = null;
		try {
			// "external" selects the external volume, the same volume as the EXTERNAL_CONTENT_URI
			// queries elsewhere.
			final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
			c = query(uri, PROJECTION, sqlWhere, MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER, startIndex, requestCount);
			results = new ContentInfo[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				final String artworkPath = getArtworkPath(c.getLong(6));
				final String path = c.getString(7);
				ContentValues optional = new ContentValues();
				optional.put(LocalContentInfo.KEY_ARTWORK_FILEPATH, artworkPath);
				optional.put(LocalContentInfo.KEY_DATE, String.valueOf(c.getInt(9)));
				optional.put(LocalContentInfo.KEY_FILESIZE, c.getLong(10));
				LocalContentInfo content = new LocalContentInfo(
						id + DS + c.getLong(0), c.getString(1), c.getString(2), c.getString(3),
						c.getInt(4), c.getInt(5), makeUri(artworkPath), ContentInfo.TYPE_MUSIC,
						"", id, makeUri(path), path, translateMimeType(c.getString(8)), optional);
				results[i] = content;
			}
		} finally {
			if (c != null) c.close();
		}
		return results;
	}
	
	/**
	 * Fixed three-entry list paged like the root container, with literal English labels instead of
	 * string resources.
	 */
	private ContentInfo[] getVideoContainer(int startIndex, int requestCount) {
		ArrayList<LocalContentInfo> list = new ArrayList<LocalContentInfo>();
		if (0 >= startIndex) list.add(new LocalContentInfo(makeId(DIR_VIDEO_BUCKET, mContext), "Buckets"));
		if (!list.isEmpty() || 1 >= startIndex) list.add(new LocalContentInfo(makeId(DIR_VIDEO_ARTIST, mContext), "Artists"));
		if (!list.isEmpty() || 2 >= startIndex) list.add(new LocalContentInfo(makeId(DIR_VIDEO_FILE, mContext), "All Videos")); // all videos
		mLastContentListCount = 3;
		return list.toArray(new ContentInfo[list.size()]);
	}
	
	/**
	 * The distinct=1 parameter asks MediaStore for unique bucket ID and name pairs instead of one
	 * row per video. The bucket ID is read as a string and appended to the requesting ID, giving
	 * .../video/bucket/<bucket id>.
	 */
	private ContentInfo[] getVideoBuckets(String id, int startIndex, int requestCount) {
		ContentInfo[] results = null;
		final String[] PROJECTION = new String[] {
			MediaStore.Video.Media.BUCKET_ID,
			MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
		};
		String orderBy = MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
		Cursor c = null;
		try {
			Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("distinct", "1").build();
			c = query(uri, PROJECTION, null, orderBy, startIndex, requestCount);
			results = new ContentInfo[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				LocalContentInfo content = new LocalContentInfo(id + DS + c.getString(0), c.getString(1));
				results[i] = content;
			}
		} finally {
			if (c != null) c.close();
		}
		return results;
	}
	
	/**
	 * Same distinct query on the artist column. Names are appended unencoded, and getContents
	 * later takes everything after the last '/' as the name and matches it with '='.
	 */
	private ContentInfo[] getVideoArtists(String id, int startIndex, int requestCount) {
		ContentInfo[] results = null;
		final String[] PROJECTION = new String[] {
			MediaStore.Video.Media.ARTIST,
		};
		String orderBy = MediaStore.Video.Media.ARTIST;
		Cursor c = null;
		try {
			Uri artistUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("distinct", "1").build();
			c = query(artistUri, PROJECTION, null, orderBy, startIndex, requestCount);
			results = new ContentInfo[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				String curArtist = c.getString(0);
				LocalContentInfo content = new LocalContentInfo(id + DS + curArtist, curArtist);
				results[i] = content;
			}
		} finally {
			if (c != null) c.close();
		}
		return results;
	}
	
	/**
	 * Rows with is_private 0 or NULL are listed, with the caller's condition ANDed in parentheses,
	 * and results are sorted by title.
	 */
	private ContentInfo[] getVideoFiles(String id, int startIndex, int requestCount, String sqlWhere) {
		ContentInfo[] results = null;
		final String[] PROJECTION = new String[] {
			MediaStore.Video.Media._ID,
			MediaStore.Video.Media.TITLE,
			MediaStore.Video.Media.ALBUM,
			MediaStore.Video.Media.ARTIST,
			MediaStore.Video.Media.DURATION,
			MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.MIME_TYPE,
			MediaStore.Video.Media.DATE_TAKEN,
			MediaStore.Video.Media.SIZE,
			MediaStore.Video.Media.RESOLUTION,
		};
		String orderBy = MediaStore.Video.Media.TITLE;
		String where = "(" + MediaStore.Video.Media.IS_PRIVATE + "=" + "0"
				+ " OR " + MediaStore.Video.Media.IS_PRIVATE + " IS NULL" + ")";
		if (!TextUtils.isEmpty(sqlWhere)) where += " AND (" + sqlWhere + ")";
		Cursor c = null;
		try {
			c = query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, where, orderBy, startIndex, requestCount);
			results = new ContentInfo[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				// One uncached thumbnail query per row, so a full page of 100 videos issues 100
				// extra queries. An empty result leaves the artwork key out of the extras.
				final String artworkPath = getVideoThumbnailPath(c.getLong(0));
				final String path = c.getString(5);
				ContentValues optionalProperty = new ContentValues();
				if (!TextUtils.isEmpty(artworkPath)) {
					optionalProperty.put(LocalContentInfo.KEY_ARTWORK_FILEPATH, artworkPath);
				}
				// DATE_TAKEN becomes a year-month-day string through makeDateFromDateTaken.
				optionalProperty.put(LocalContentInfo.KEY_DATE, makeDateFromDateTaken(c.getInt(7)));
				optionalProperty.put(LocalContentInfo.KEY_FILESIZE, c.getLong(8));
				optionalProperty.put(LocalContentInfo.KEY_RESOLUTION, c.getString(9));
				// -1 fills the track-number slot.
				LocalContentInfo content = new LocalContentInfo(id + DS + c.getLong(0), c.getString(1),
						c.getString(2), c.getString(3), c.getInt(4), -1,
						makeUri(artworkPath), ContentInfo.TYPE_VIDEO, "", id,
						makeUri(path), path, c.getString(6), optionalProperty);
				results[i] = content;
			}
		} finally {
			if (c != null) c.close();
		}
		return results;
	}
	
	/**
	 * Two fixed entries paged like the root: startIndex 0 or less gives both, 1 only All Images, 2
	 * or more nothing; the total is reported as 2.
	 */
	private ContentInfo[] getImageContainer(int startIndex, int requestCount) {
		ArrayList<LocalContentInfo> list = new ArrayList<LocalContentInfo>();
		if (0 >= startIndex) list.add(new LocalContentInfo(makeId(DIR_IMAGE_BUCKET, mContext), "Buckets"));
		if (!list.isEmpty() || 1 >= startIndex) list.add(new LocalContentInfo(makeId(DIR_IMAGE_FILE, mContext), "All Images"));
		mLastContentListCount = 2;
		return list.toArray(new ContentInfo[list.size()]);
	}
	
	/**
	 * Image counterpart of getVideoBuckets, with the same distinct query and
	 * .../image/bucket/<bucket id> child IDs.
	 */
	private ContentInfo[] getImageBuckets(String id, int startIndex, int requestCount) {
		ContentInfo[] results = null;
		final String[] PROJECTION = new String[] {
			MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		};
		String orderBy = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
		Cursor c = null;
		try {
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("distinct", "1").build();
			c = query(uri, PROJECTION, null, orderBy, startIndex, requestCount);
			results = new ContentInfo[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				LocalContentInfo content = new LocalContentInfo(id + DS + c.getString(0), c.getString(1));
				results[i] = content;
			}
		} finally {
			if (c != null) c.close();
		}
		return results;
	}
	
	private ContentInfo[] getImageFiles(String id, int startIndex, int requestCount, String sqlWhere) {
		ContentInfo[] results = null;
		final String[] PROJECTION = new String[] {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.TITLE,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.MIME_TYPE,
			MediaStore.Images.Media.DATE_TAKEN,
			MediaStore.Images.Media.SIZE,
		};
		// Sorted by bucket name, so images of one folder are adjacent, with no secondary order
		// inside a folder.
		String orderBy = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
		String where = "(" + MediaStore.Images.Media.IS_PRIVATE + "=" + "0"
				+ " OR " + MediaStore.Images.Media.IS_PRIVATE + " IS NULL" + ")";
		if (!TextUtils.isEmpty(sqlWhere)) where += " AND (" + sqlWhere + ")";
		Cursor c = null;
		try {
			c = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, where, orderBy, startIndex, requestCount);
			results = new ContentInfo[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				String thumbnailPath = getImageThumbnailPath(c.getLong(0));
				final String path = c.getString(2);
				// With no existing thumbnail, the full image path is used as artwork, so every
				// image gets an artwork link.
				if (TextUtils.isEmpty(thumbnailPath)) thumbnailPath = path;
				ContentValues optional = new ContentValues();
				optional.put(LocalContentInfo.KEY_ARTWORK_FILEPATH, thumbnailPath);
				optional.put(LocalContentInfo.KEY_DATE, makeDateFromDateTaken(c.getInt(4)));
				optional.put(LocalContentInfo.KEY_FILESIZE, c.getLong(5));
				LocalContentInfo content = new LocalContentInfo(
						id + DS + c.getLong(0), c.getString(1), "", "", -1, -1, makeUri(thumbnailPath),
						ContentInfo.TYPE_PHOTO, "", id, makeUri(path), path, c.getString(3),
						optional);
				results[i] = content;
			}
		} finally {
			if (c != null) c.close();
		}
		return results;
	}
	
	/**
	 * Runs two queries. The first counts the whole selection on the given URI, with no limit and
	 * no order, and sets mLastContentListCount. The second fetches the page with
	 * limit=startIndex,requestCount added, e.g. 20 and 10 give "limit=20,10", rows 21 to 30. The
	 * caller owns the returned cursor and must close it.
	 */
	private Cursor query(Uri uri, String[] columns, String where, String orderBy, int startIndex, int requestCount) {
		Uri limitUri = uri.buildUpon()
				.appendQueryParameter("limit", String.valueOf(startIndex) + "," + String.valueOf(requestCount))
				.build();
		Cursor queryCountCursor = null;
		try {
			queryCountCursor = mContext.getContentResolver().query(uri, PROJECTION_LIST_COUNT, where, null, null);
			// The count is read before the finally block closes the cursor.
			mLastContentListCount = queryCountCursor.getCount();
			LogUtil.d("uri=\"" + uri.toString() + "\" selection=\"" + where + "\" count=" + mLastContentListCount + " " + queryCountCursor.getCount());
		} finally {
			if (queryCountCursor != null) queryCountCursor.close();
		}
		return mContext.getContentResolver().query(limitUri, columns, where, null, orderBy);
	}
	
	/**
	 * Returns the first ALBUM_ART path for the album whose file exists, or "" when none does. The
	 * result, empty or not, is cached by album ID so later tracks of the album skip the query.
	 */
	private String getArtworkPath(long albumID) {
		// キャッシュ
		final String[] ARTWORK_PROJECTION = new String[] {
			MediaStore.Audio.Albums.ALBUM_ART,
		};
		String uri = "";
		if (mArtworkPathCache.containsKey(albumID)) {
			uri = mArtworkPathCache.get(albumID);
		} else {
			Uri albumUri = ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumID);
			Cursor c = mContext.getContentResolver().query(albumUri, ARTWORK_PROJECTION, null, null, null);
			try {
				if (c != null) {
					while (c.moveToNext()) {
						uri = c.getString(0);
						if (!TextUtils.isEmpty(uri)) {
							File uriFile = new File(uri);
							if (uriFile.exists()) {
								break;
							}
						}
						// Reached only when this row's path was empty or missing, so the next row
						// gets a chance, and a scan that finds nothing ends with "".
						uri = "";
					}
				}
			} finally {
				if (c != null) c.close();
			}
			mArtworkPathCache.put(albumID, uri);
		}
		return uri;
	}
	
	/**
	 * Same first-existing-file scan over video thumbnails for this video ID, without a cache;
	 * returns "" when none exists.
	 */
	private String getVideoThumbnailPath(long videoID) {
		final String[] VIDEO_THUMBNAIL_PROJECTION = new String[] {
			MediaStore.Video.Thumbnails.DATA,
		};
		String uri = "";
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, VIDEO_THUMBNAIL_PROJECTION, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoID, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					uri = c.getString(0);
					if (!TextUtils.isEmpty(uri)) {
						File uriFile = new File(uri);
						if (uriFile.exists()) {
							break;
						}
					}
					uri = "";
				}
			}
		} finally {
			if (c != null) c.close();
		}
		return uri;
	}
	
	/**
	 * Image counterpart of getVideoThumbnailPath, keyed by IMAGE_ID.
	 */
	private String getImageThumbnailPath(long imageID) {
		final String[] IMAGE_THUMBNAIL_PROJECTION = new String[] {
			MediaStore.Images.Thumbnails.DATA,
		};
		String uri = "";
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, IMAGE_THUMBNAIL_PROJECTION, MediaStore.Images.Thumbnails.IMAGE_ID + "=" + imageID, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					uri = c.getString(0);
					if (!TextUtils.isEmpty(uri)) {
						File uriFile = new File(uri);
						if (uriFile.exists()) {
							break;
						}
					}
					uri = "";
				}
			}
		} finally {
			if (c != null) c.close();
		}
		return uri;
	}
	
	/**
	 * Formats a millisecond timestamp in the default time zone as year-month-day with no zero
	 * padding; the month comes from Calendar.MONTH, which counts from 0.
	 */
	private static String makeDateFromDateTaken(int date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		return c.get(Calendar.YEAR) + "-"
				+ c.get(Calendar.MONTH) + "-"
				+ c.get(Calendar.DAY_OF_MONTH);
	}
	
	private static String makeId(String basePath, Context procCtx, long... idLong) {
		String androidID = Settings.Secure.getString(procCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
		String tmpId = androidID + DS + basePath;
		Uri.Builder b = AUTH_URI.buildUpon().appendEncodedPath(tmpId);
		for (long id : idLong) b.appendPath(String.valueOf(id));
		return b.build().toString();
	}
	
	/**
	 * Turns a file path into a URL under mBaseUri. Every occurrence of the storage root is
	 * removed, not only a leading one, and an empty or null path gives "" with no base added.
	 */
	private String makeUri(String uri) {
		if (TextUtils.isEmpty(uri)) return "";
		uri = uri.replace(mServerRoot, "");
		// Uri.encode escapes everything except letters, digits and _-!.~'()*, '/' included, so the
		// encoded slash is turned back into '/': with the root removed, /Music/a b.mp3 becomes
		// /Music/a%20b.mp3.
		uri = Uri.encode(uri).replace(Uri.encode(String.valueOf(DS)), String.valueOf(DS));
		uri = uri.replace("&", "amp"); // &は正式にはエスケープシーケンスではないけど……
		uri = uri.replace("<", "lt");
		uri = uri.replace(">", "gt");
		uri = uri.replace("\"", "quot");
		uri = uri.replace("'", "apos");
		return mBaseUri + uri;
	}
	
	/**
	 * Only audio/mp4 is rewritten, to audio/x-m4a; any other type passes through. mime must be
	 * non-null, since equals is called on it.
	 */
	private static String translateMimeType(String mime) {
		if (mime.equals("audio/mp4")) mime = "audio/x-m4a";
		return mime;
	}
	
}
