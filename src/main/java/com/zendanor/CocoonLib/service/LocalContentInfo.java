/*
 * Describes one local media item or one special entry, and renders it as a DIDL-Lite item for a
 * UPnP/DLNA content directory. The music constructor strips markup characters from title, artist
 * and album before handing them to ContentInfo. It also keeps the parent id, publish URI, file
 * path, MIME type and attribute map. getArtworkMimetype probes the artwork file lazily and sets
 * the DLNA profile that buildMetadataXml writes on albumArtURI. So that profile appears only if
 * the MIME type was asked for before the XML is first built. getMetadataXml builds the XML once
 * and caches it.
 */
package com.zendanor.CocoonLib.service;

import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.Locale;

public class LocalContentInfo extends ContentInfo {
    /**
     * Keys looked up in the attributes map: size, resolution, genre and date are copied into the
     * XML, and the artwork path is read by the music constructor.
     */
    public static final String KEY_FILESIZE = "size";
    public static final String KEY_RESOLUTION = "resolution";
    public static final String KEY_GENRE = "genre";
    public static final String KEY_DATE = "date";
    public static final String KEY_ARTWORK_FILEPATH = "artworkpath";

    /**
     * DLNA profile IDs chosen in getArtworkMimetype for JPEG and PNG artwork, in that order of
     * test.
     */
    private static final String PROFILE_JPG = "JPEG_TN";
    private static final String PROFILE_PNG = "PNG_TN";

    /**
     * Parent id, URI, path, MIME type and attributes are set only by the music constructor; the
     * special-content constructors leave them null.
     */
    private String mParentId;
    private String mContentUri;
    private String mFilepath;
    private String mMimetype;
    private String mArtworkProfile;
    private String mArtworkMimetype;
    private String mArtworkFilepath;
    private ContentValues mAttributes;
    /**
     * Cache for getMetadataXml; null until the first call.
     */
    private String mMetadataXml;

    /**
     * ミュージック/プレイリスト用
     * @param objectId         オブジェクトID
     * @param title            タイトル
     * @param artistName       アーティスト名
     * @param albumName        アルバム名
     * @param totalTime        再生時間
     * @param trackNumber      曲番号
     * @param artworkUri       アートワークURI（アートワークが無い場合は空文字）
     * @param type             コンテンツタイプ
     * @param displayName      表示用名称
     * @param parentId         親オブジェクトID
     * @param contentUri       公開URI
     * @param filepath         ファイルパス
     * @param mimetype         MIMEタイプ
     * @param attributes       属性情報
     */
    public LocalContentInfo(
            String          objectId,
            String          title,
            String          artistName,
            String          albumName,
            int             totalTime,
            int             trackNumber,
            String          artworkUri,
            int             type,
            String          displayName,
            String          parentId,
            String          contentUri,
            String          filepath,
            String          mimetype,
            ContentValues   attributes ) {

        // normalization dereferences its argument, so title, artistName and albumName must be
        // non-null. For example "Rock & Roll" is stored as "Rock  Roll".
        super(objectId,normalization(title),normalization(artistName),normalization(albumName),
                totalTime,trackNumber,artworkUri,false,type,displayName,true );

        mParentId = parentId;
        mContentUri = contentUri;
        mFilepath = filepath;
        mMimetype = mimetype;
        mAttributes = attributes;

        // When artworkUri is non-empty, attributes must be non-null. An empty URI leaves the
        // artwork path null, so getArtworkMimetype never probes a file.
        mArtworkFilepath = TextUtils.isEmpty(artworkUri)?
                null:attributes.getAsString(KEY_ARTWORK_FILEPATH);
        mArtworkMimetype = null;

        mMetadataXml = null;
    }

    /**
     * 特殊コンテンツ用
     * @param objectId        オブジェクトID
     * @param displayName     表示名称
     * @param artworkUri      アートワークURI
     * @param artworkFilepath アートワークの物理ファイルパス
     * @param type            コンテンツタイプ
     */
    public LocalContentInfo(String objectId, String displayName, String artworkUri,
            String artworkFilepath, int type) {
        // Special entries have empty artist and album and -1 for time and track, so
        // buildMetadataXml's track test (greater than 0) leaves the track number out.
        super(objectId, displayName, "", "", -1, -1, artworkUri, true, type, "", false);
        // Same rule as the music constructor: the artwork path is kept only when an artwork URI is
        // given.
        mArtworkFilepath = TextUtils.isEmpty(artworkUri)?
                null:artworkFilepath;
        mArtworkMimetype = null;
    }

    /**
     * 特殊コンテンツ用
     * @param objectId        オブジェクトID
     * @param displayName     表示名称
     * @param type            コンテンツタイプ
     */
    public LocalContentInfo(String objectId, String displayName, int type) {
        // An empty artwork URI and path mean the entry has no artwork.
        this(objectId, displayName, "", "", type);
    }

    /**
     * 特殊コンテンツ用
     * @param objectId        オブジェクトID
     * @param displayName     表示名称
     */
    public LocalContentInfo(String objectId, String displayName) {
        this(objectId, displayName, TYPE_NO_CLASS);
    }


    /**
     * 公開URIを取得する
     *
     * @return   公開URI
     */
    public String getPublishUri() {
        return mContentUri;
    }

    /**
     * コンテンツのファイルパスを取得する
     *
     * @return   ファイルパス
     */
    public String getFilepath() {
        return mFilepath;
    }

    /**
     * コンテンツのMIMEタイプを取得する
     *
     * @return   mimetype
     */
    public String getMimetype() {
        return mMimetype;
    }

    /**
     * アートワークのファイルパスを取得する
     *
     * @return   アートワークのファイルパス（アートワークが無い場合はnull）
     */
    public String getArtworkFilepath() {
        return mArtworkFilepath;
    }

    /**
     * アートワークのMIMEタイプを取得する
     *
     * @return   アートワークのMIMEタイプ
     */
    public String getArtworkMimetype() {
        // Probes only when artwork exists and no type is cached yet. inJustDecodeBounds makes
        // decodeFile read just the header and fill outMimeType without decoding pixels. Anything
        // other than JPEG or PNG, including an unreadable file where outMimeType stays null,
        // leaves the type null. The file is then probed again on the next call, and
        // mArtworkProfile keeps its old value.
        if(mArtworkMimetype == null && mArtworkFilepath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mArtworkFilepath,options);
            mArtworkMimetype = options.outMimeType;
            if("image/jpeg".equals(mArtworkMimetype)) {
                mArtworkProfile = PROFILE_JPG;
            } else if("image/png".equals(mArtworkMimetype)) {
                mArtworkProfile = PROFILE_PNG;
            } else {
                mArtworkMimetype = null;
            }
        }
        return mArtworkMimetype;
    }

    /**
     * メタデータエレメントを取得する
     *
     * @return   メタデータエレメント
     */
    public String getMetadataXml() {
        // The first result is kept for good. Unsupported types cache "" rather than null, so they
        // are not rebuilt. An albumArtURI built before the artwork profile was known stays without
        // its profile attribute.
        if(mMetadataXml == null) {
            mMetadataXml = buildMetadataXml();
        }
        return mMetadataXml;
    }

    private String buildMetadataXml() {
        ContentValues av = mAttributes;

        String duration = "";
        String resolution = "";
        String upnpclass = "";

        // Only music, video and photo items get metadata; every other type yields an empty string.
        switch(getType()) {
            case TYPE_MUSIC: // 音楽トラック
                duration = formatDuration(getTotalTime());
                upnpclass = "object.item.audioItem.musicTrack";
                break;
            case TYPE_VIDEO: // 動画
                duration = formatDuration(getTotalTime());
                // Resolution is only written for video; for music and photo it stays empty, and
                // writeElement then drops the attribute.
                resolution = formatResolution(av.getAsString(KEY_RESOLUTION));
                upnpclass = "object.item.videoItem.movie";
                break;
            case TYPE_PHOTO: // 写真
                upnpclass = "object.item.imageItem.photo";
                break;
            default:
                return "";
        }

        StringBuilder xml = new StringBuilder();
        xml.append("<DIDL-Lite ");
        xml.append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");
        xml.append("xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" ");
        xml.append("xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\" ");
        xml.append("xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">");

        xml.append("<item id=\"");
        xml.append(getObjectId());
        xml.append("\" parentID=\"");
        xml.append(mParentId);
        xml.append("\" restricted=\"1\">");

        if(!TextUtils.isEmpty(getTitle())) {
            // Title, artist and album were already stripped in the constructor. Applying
            // normalization again changes nothing, and writeElement escapes whatever remains.
            writeElement(xml, "dc:title", normalization(getTitle()));
        }
        if(!TextUtils.isEmpty(getArtistName())) {
            writeElement(xml, "upnp:artist", normalization(getArtistName()));
        }
        if(!TextUtils.isEmpty(getAlbumName())) {
            writeElement(xml, "upnp:album", normalization(getAlbumName()));
        }
        if(av.containsKey(KEY_GENRE)) {
            writeElement(xml, "upnp:genre", av.getAsString(KEY_GENRE));
        }
        if(av.containsKey(KEY_DATE)) {
            writeElement(xml, "dc:date", av.getAsString(KEY_DATE));
        }
        // A track of 0 or -1 is treated as unknown and left out.
        if(getTrackNumber() > 0) {
            writeElement(xml, "upnp:originalTrackNumber", getTrackNumber()+"");
        }
        // Album art is only written for music tracks. If mArtworkProfile is still null,
        // writeElement omits the dlna:profileID attribute.
        if(!TextUtils.isEmpty(getArtworkUri())
                && getType() == TYPE_MUSIC) {
            writeElement(xml, "upnp:albumArtURI",
                    getArtworkUri(), "dlna:profileID", mArtworkProfile);
        }

        // Example: a publish URI starting with "http" and MIME type "audio/mpeg" give protocolInfo
        // "http-get:*:audio/mpeg:*". URIs starting with "rtsp" get the "rtsp-rtp-udp:*:" prefix
        // instead. Empty size, duration or resolution values are dropped by writeElement.
        String size = av.containsKey(KEY_FILESIZE)?av.getAsString(KEY_FILESIZE):"";
        String rtp = getPublishUri().startsWith("rtsp")?"rtsp-rtp-udp:*:":"http-get:*:";
        writeElement(xml,
                "res", getPublishUri(), "size", size, "duration", duration,
                "resolution", resolution, "protocolInfo", rtp+mMimetype+":*");
        writeElement(xml, "upnp:class", upnpclass);
        xml.append("</item>");
        xml.append("</DIDL-Lite>");
        return xml.toString();
    }

    /**
     * Removes the five markup characters instead of escaping them; a null value throws
     * NullPointerException.
     */
    private static String normalization(String value) {
        return value.replace("<","")
                .replace(">","")
                .replace("&","")
                .replace("\"","")
                .replace("'","");
    }

    /**
     * attrs are read as name/value pairs; an odd last entry is ignored because attrs.length / 2
     * rounds down. A pair is written only when both name and value are non-empty, and the value
     * and element text are escaped.
     */
    private static void writeElement(StringBuilder builder, String key, String value,
            String... attrs) {
        builder.append("<").append(key);

        int attrcnt = attrs.length / 2;
        for(int i=0; i<attrcnt; i++) {
            if(!TextUtils.isEmpty(attrs[i*2]) && !TextUtils.isEmpty(attrs[i*2+1])) {
                builder.append(" ").append(attrs[i*2]).append("=\"")
                        .append(escape(attrs[i*2+1])).append("\"");
            }
        }
        builder.append(">")
                .append(escape(value))
                .append("</").append(key).append(">");
    }

    /**
     * & must be replaced first, so that "<" becomes "&lt;" and not "&amp;lt;".
     */
    private static String escape(String value) {
        return value.replace("&","&amp;")
                .replace("<","&lt;")
                .replace(">","&gt;")
                .replace("\"","&quot;")
                .replace("'","&apos;");
    }

    /**
     * Milliseconds are truncated and hours do not wrap; for example 3723000 gives "1:02:03".
     * Locale.US keeps the digits ASCII.
     */
    private static String formatDuration(int millisecond) {
        return String.format(Locale.US, "%d:%02d:%02d",
                millisecond / 3600000, millisecond / 60000 % 60, millisecond / 1000 % 60);
    }

    /**
     * Passes the resolution string through unchanged.
     */
    private static String formatResolution(String resolution) {
        return resolution;
    }

}
