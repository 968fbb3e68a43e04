/*
 * Models one radio station built from tag/value pairs. parse maps each known tag onto a field,
 * turning the mime name into a web API mime code and the flag tags into booleans. The id,
 * stationLocation and preset flag are not set by any tag and change only through their setters.
 * ShowEpisodeItem reuses these fields under its own tag names.
 */
package com.zendanor.Cocoon.iradio.data;

public class RadioStationItem extends ItemBase {

	private static final String STATION_NAME_TAG = "StationName";
	private static final String STATION_FORMAT_TAG = "StationFormat";
    private static final String STATION_LOCATION_TAG = "StationLocation";
    private static final String STATION_MIME = "StationMime"; 
	private static final String STATION_DESCRIPTION_TAG = "StationDesc";
	private static final String STATION_URL_TAG = "StationUrl";
    ///HURL is the website 
	private static final String STATION_WEBSITE_URL_TAG = "HURL";    
	// station id 
	private static final String STATION_ID = "StationId";
	private static final String STATION_LOGO = "Logo";
	private static final String SPONSORED = "Sponsored";
	private static final String HAS_SCHEDULE = "HasSchedule";
	private static final String BOOKMARK = "Bookmark";
	private static final String HAS_PODCAST = "HasPod";	
	 
	// default format, overwritten by parsed value
	private static final String DEFAULT_FORMAT = "variety";
	
    /**
     * Maps a stream mime name to the code the web API uses; each constant supplies its own code
     * through getWebApiMime.
     */
    public static enum MimeType {
        MP3 { public String getWebApiMime() {return "mtMp3"; }},
        AAC { public String getWebApiMime() {return "mtAac"; }},
        WMA { public String getWebApiMime() {return "mtMmsWma"; }},
        Unknown { public String getWebApiMime() { return "mtUnknown"; }};

        /**
         * Matching ignores case and returns the first enum name that matches, otherwise Unknown,
         * e.g. "aac" gives AAC and "ogg" or null gives Unknown.
         */
        public static MimeType getMimeType(String value)
        {
        	MimeType result = MimeType.Unknown;
            for(MimeType mt : MimeType.values())
            {
                if(mt.name().equalsIgnoreCase(value))
                {
                	result = mt;
                    break;
                }
            }
            return result;
        }        
        public abstract String getWebApiMime();
    }
		
	private String format = DEFAULT_FORMAT;
    private String description = "";
	private String name;
	private String location;
	private String stationId;
	private String bookmark;
	private String stationUrl;
    private String websiteUrl = ""; // HURL
    private String stationLogo;
    private String stationLocation = "";
    /**
     * Holds the web API code such as "mtMp3", not the raw name from the feed; it stays empty until
     * a mime is set.
     */
    private String mimeType = "";
    private int _id;
    private boolean hasSchedule = false;
    private boolean hasPodcast = false;
    private boolean isSponsored = false;
    private boolean isPresetOnApp = false;

    public int getId() {
        return _id;
    }

    public void setId(int _id) {
        this._id = _id;
    }

	public boolean hasPodcast() {
		return hasPodcast;
	}

	public void setHasPodcast(boolean hasPodcast) {
		this.hasPodcast = hasPodcast;
	}

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

	public String getStationLocation() {
		return stationLocation;
	}
	public void setStationLocation(String stationLocation) {
		this.stationLocation = stationLocation;
	}


	public String getStationId() {
		return stationId;
	}
	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
	public String getStationLogo() {
		return stationLogo;
	}
	public void setStationLogo(String stationLogo) {
		this.stationLogo = stationLogo;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
    public String getMimeType() {
        return mimeType;
    }
    /**
     * Converts the name before storing it, so "MP3" is stored as "mtMp3" and an unrecognized name
     * as "mtUnknown".
     */
    public void setMimeType(String mimeName) {
        this.mimeType = MimeType.getMimeType(mimeName).getWebApiMime();
    }
    /**
     * Stores the value as given, for callers that already have a web API code.
     */
    public void setMimeTypeForWebApiMime(String mimeType) {
        this.mimeType = mimeType;
    }
	


	/**
	 * StationLocation is stored in location, not in stationLocation. For the Sponsored,
	 * HasSchedule and HasPod keys a null value throws NullPointerException.
	 */
	@Override
	public void parse(String key, String value) {
		

			if( STATION_NAME_TAG.equals(key)){
				setName( value );
			}
			else if( STATION_FORMAT_TAG.equals(key)){
				setFormat( value );
			}
			else if( STATION_LOCATION_TAG.equals(key)){
				setLocation( value );
			}
			else if( STATION_DESCRIPTION_TAG.equals(key)){
				setDescription( value );
			} 
			else if( STATION_URL_TAG.equals(key)){
				setStationUrl( value );
            } 
			else if( STATION_LOGO.equals(key)){
				setStationLogo( value );
			} else if( STATION_ID.equals(key)){
				setStationId( value );
			} else if( SPONSORED.equals(key)  ) {
				// Only the exact value "Y" sets the flag; any other value leaves it as it was and
				// never clears it.
				if( value.equals("Y")) setSponsored(true);
				
			} else if( HAS_SCHEDULE.equals(key)){
				// This check is case-sensitive and matches any text containing "true", e.g. "true
				// " but not "True"; once set, parse never clears the flag.
				if(value.contains("true"))
					hasSchedule = true;
			} else if( HAS_PODCAST.equals(key)){
				if(value.contains("true"))
					hasPodcast = true;				
			} else if( BOOKMARK.equals(key)){
				setBookmark( value);
			} else if( STATION_WEBSITE_URL_TAG.equals(key)){
				setWebsiteUrl( value );
            } else if( STATION_MIME.equals(key)){
				setMimeType(value);

			}

    }

	public boolean isSponsored() {
		return isSponsored;
	}

	public void setSponsored(boolean isSponsored) {
		this.isSponsored = isSponsored;
	}

	public void setStationUrl(String stationUrl) {
		this.stationUrl = stationUrl;
	}

	public String getBookmark() {
		return bookmark;
	}

	public void setBookmark(String bookmark) {
		this.bookmark = bookmark;
	}

	public String getStationUrl() {
		return stationUrl;
	}

	public boolean hasSchedule() {
		return hasSchedule;
	}

	public void setSchedule(boolean hasSchedule) {
		this.hasSchedule = hasSchedule;
	}

	/**
	 * @return the isPresetOnApp
	 */
	public boolean isPresetOnApp() {
		return isPresetOnApp;
	}

	/**
	 * @param isPresetOnApp the isPresetOnApp to set
	 */
	public void setPresetOnApp(boolean isPresetOnApp) {
		this.isPresetOnApp = isPresetOnApp;
	}
	
	/**
	 * Dumps the item fields for debugging
	 */
	@Override
	public String description(){
		// The parent is ItemBase, so no superclass fields are added. Int and boolean fields, and
		// String fields that are still null, are left out because they fail the String cast or the
		// toString call.
		return super.doDescription(this, this.getClass());
	}
}
