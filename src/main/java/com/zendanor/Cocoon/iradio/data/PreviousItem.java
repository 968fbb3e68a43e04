/*
 * Item for going back a level: parse fills only the inherited primary and backup URLs from the
 * UrlPrevious and UrlPreviousBackUp tags and ignores every other key.
 */
package com.zendanor.Cocoon.iradio.data;

public class PreviousItem extends ItemWithUrl {
	
	private static final String PREVIOUS_URL_TAG = "UrlPrevious";	
	private static final String PREVIOUS_URL_BACKUP_TAG = "UrlPreviousBackUp";

	@Override
	public void parse(String key, String value) {
		if( PREVIOUS_URL_TAG.equals(key)){
			setUrl( value );
		} else if( PREVIOUS_URL_BACKUP_TAG.equals(key)){
			setUrlBackUp(value);
		}
	}
	
	@Override
	public String description(){
		return super.doDescription(this, this.getClass());
	}
}
