package com.zendanor.CocoonLib.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** Container of content data (tracks or photos or etc.). */
public class ContentInfo implements Serializable, Parcelable {

	/**
	 * Content type is unknown
	 */
	public static final int TYPE_UNKNOWN = 0;

	/**
	 * Content type is music.
	 */
	public static final int TYPE_MUSIC = 1;

	/**
	 * Content type is photo.
	 */
	public static final int TYPE_PHOTO = 2;

	/**
	 * Content type is video.
	 */
	public static final int TYPE_VIDEO = 3;

	/**
	 * Content type is artist container.
	 */
	public static final int TYPE_ARTIST_CONTAINER = 4;

	/**
	 * Content type is album container.
	 */
	public static final int TYPE_ALBUM_CONTAINER = 5;

	/**
	 * Content type is playlist container.
	 */
	public static final int TYPE_PLAYLIST_CONTAINER = 6;

	/**
	 * Content type is like root container.
	 */
	public static final int TYPE_NO_CLASS = 7;
	
	/**
	 * Content type is placeHolder.
	 */
	public static final int TYPE_PLACEHOLDER = 999;


	/**
	 * Parcels carry the serialized form, so reading data written by a build with a different
	 * serialVersionUID fails.
	 */
	private static final long serialVersionUID = 1L;
	
	public static final Parcelable.Creator<ContentInfo> CREATOR = new Parcelable.Creator<ContentInfo>() {
		
		@Override
		public ContentInfo createFromParcel(Parcel parcel) {
			// Reads back the whole object that writeToParcel wrote with Java serialization, so the
			// two methods must change together. The cast fails if the parcel holds a different
			// Serializable.
			return (ContentInfo)parcel.readSerializable();
		}

		@Override
		public ContentInfo[] newArray(int arg) {
			return new ContentInfo[arg];
		}
	};

	private String mObjectId;

	/**
	 * Not set by the constructor; it stays null until setServerUdn is called.
	 */
	private String mServerUdn;

	private String mTitle;

	private String mAlbumName;

	private String mArtistName;

	private int mTotalTime;

	private int mTrackNumber;

	private String mArtworkUri;

	private boolean mIsContainer;

	private int mType;

	private String mExtension;

	/**
	 * Serialized with the object, so a large thumbnail enlarges every parcel and can exceed the
	 * Binder transaction limit.
	 */
	private byte[] mThumbnail;
	
	private boolean mHasResource;
	
	/**
	 * Defaults to true. The constructor never sets it; only setSeekAndPause changes it.
	 */
	private boolean mCanSeekAndPause = true;

	/** Construct this object by given all properties. */
	public ContentInfo(String id, String title, String album, String artist,
			int totalTime, int trackNumber, String artworkUri,
			boolean isContainer, int type, String extension,
			boolean hasResource) {
		mObjectId = id;
		mTitle = title;
		mAlbumName = album;
		mArtistName = artist;
		mTotalTime = totalTime;
		mTrackNumber = trackNumber;
		mArtworkUri = artworkUri;
		mIsContainer = isContainer;
		mType = type;
		mExtension = extension;
		mThumbnail = null;
		mHasResource = hasResource;
	}

	/** Get catalog ID of this content. */
	public String getObjectId() {
		return mObjectId;
	}

	/** Get the name of this content. */
	public String getTitle() {
		return mTitle;
	}

	/** Get the name of album. */
	public String getAlbumName() {
		return mAlbumName;
	}

	/** Get the name of artist. */
	public String getArtistName() {
		return mArtistName;
	}

	/** Get total time of track. */
	public int getTotalTime() {
		return mTotalTime;
	}

	/**
	 * Get URI of the artwork image.
	 */
	public String getArtworkUri() {
		return mArtworkUri;
	}

	/**
	 * Get content type. See <code>TYPE_XXX</code>
	 */
	public int getType() {
		return mType;
	}

	/**
	 * Check whether or not this content is container. _Container_ means
	 * contents list not album. _Album_ (root folder which contains image files
	 * or etc.), not _Contents in album_.
	 */
	public boolean isContainer() {
		return mIsContainer;
	}

	/** get track number of track. */
	public int getTrackNumber() {
		return mTrackNumber;
	}

	/** set track number of track. */
	public void setTrackNumber(int trackNumber) {
		mTrackNumber = trackNumber;
	}

	/** Get file extension for this content. */
	public String getExtension() {
		return mExtension;
	}

	/** Get thumbnail rawdata of object. */
	public byte[] getThumbnail() {
		return mThumbnail;
	}

	/** Set thumbnail rawdata of object. */
	public void setThumbnail(byte[] data) {
		mThumbnail = data;
	}
	
	/** get server UDN which this content includes.*/
	public String getServerUdn() {
		return mServerUdn;
	}
	
	public boolean getSeekAndPause() {
		return mCanSeekAndPause;
	}/** set server UDN which this content includes.*/
	public void setServerUdn(String serverUdn) {
		mServerUdn = serverUdn;
	}

	public void setSeekAndPause(boolean flag) {
		mCanSeekAndPause = flag;
	}
	
	public boolean hasResource() {
		return mHasResource;
	}

	@Override
	public int describeContents() {
		
		// No file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// flags is ignored; the same serialized form is written for return values and arguments.
		parcel.writeSerializable(this);
	}
}
