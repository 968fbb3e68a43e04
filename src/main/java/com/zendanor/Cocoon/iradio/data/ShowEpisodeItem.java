/*
 * Show episode that reuses the station fields. parse maps episode tags onto inherited setters,
 * e.g. ShowEpisodeID into stationId and Country into location. It does not call the station's
 * parse, so station-only tags such as StationName, and the flag tags, are ignored here.
 */
package com.zendanor.Cocoon.iradio.data;

public class ShowEpisodeItem extends RadioStationItem {
	
	private static final String SHOW_EPISODE_ID = "ShowEpisodeID";	
	private static final String SHOW_EPISODE_NAME = "ShowEpisodeName";
	private static final String SHOW_EPISODE_DESC = "ShowDesc";
	private static final String SHOW_EPISODE_URL = "ShowEpisodeURL";
	private static final String SHOW_EPISODE_LOGO = "Logo";
	private static final String BOOKMARK_SHOW = "BookmarkShow";
	private static final String SHOW_COUNTRY = "Country";
    private static final String SHOW_MIME = "ShowMime";
	private static final String SHOW_FORMAT = "ShowFormat";
    private static final String SHOW_WEBSITE_URL = "ShowEpisodeURL";

	@Override
	public void parse(String key, String value) {

		if( SHOW_EPISODE_ID.equals(key)){
			setStationId( value );
		} 
		else if( SHOW_EPISODE_NAME.equals(key)){
			setName( value );
		} 
		else if( SHOW_EPISODE_DESC.equals(key)){
			setDescription( value );
		} 
		else if( SHOW_EPISODE_URL.equals(key)){
			setStationUrl( value );
		} 
		else if( SHOW_EPISODE_LOGO.equals(key)){
			setStationLogo( value );
		} 
		else if( BOOKMARK_SHOW.equals(key)){
			setBookmark(value);
		} else if( SHOW_FORMAT .equals(key)){
			setFormat(value);
		} else if( SHOW_COUNTRY .equals(key)){
			setLocation(value);
		} else if( SHOW_WEBSITE_URL .equals(key)){
			setWebsiteUrl(value);
        } else if( SHOW_MIME.equals(key)){
            setMimeType(value);
        }

	}
	
	/**
	 * The dump lists the RadioStationItem fields, since that is the direct parent; this class
	 * declares only final constants, which doDescription skips.
	 */
	@Override
	public String description(){
		return super.doDescription(this, this.getClass());
	}
}
