/*
 * Holds one directory entry parsed from tag/value pairs: a title, an icon title, and the primary
 * and backup URLs kept by ItemWithUrl.
 */
package com.zendanor.Cocoon.iradio.data;

public class DirectoryItem extends ItemWithUrl {

	private static final String TITLE_TAG = "Title";
	private static final String URL_TAG = "UrlDir";
	private static final String URL_BACKUP_TAG = "UrlDirBackUp";
	private static final String ICON_TAG = "IconTitle";
	
	private static final String DEFAULT_ICON_TITLE ="variety";
	
	private String title = "FIXME: NO TITLE";
	private String iconTitle = DEFAULT_ICON_TITLE;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getIconTitle() {
		return iconTitle;
	}
	public void setIconTitle(String iconTitle) {
		this.iconTitle = iconTitle;
	}



	/**
	 * Unknown keys are ignored, so a field keeps its default, e.g. iconTitle stays "variety"
	 * without an IconTitle tag; a repeated tag overwrites the earlier value.
	 */
	@Override
	public void parse(String key, String value) {

			if( TITLE_TAG.equals(key)){
				setTitle( value );
			} else if( URL_TAG.equals(key)){
				setUrl( value );
			} else if( URL_BACKUP_TAG.equals(key)){
				setUrlBackUp( value );
			} else if( ICON_TAG.equals(key)){
				setIconTitle( value );
			}
			
	}
	
	@Override
	public String description(){
		return super.doDescription(this, this.getClass());
	}
}
