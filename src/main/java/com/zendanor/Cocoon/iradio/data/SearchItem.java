/*
 * Search entry: parse copies the SearchURL and SearchURLBackUp tags into the inherited primary and
 * backup URLs and ignores all other keys.
 */
package com.zendanor.Cocoon.iradio.data;

public class SearchItem extends ItemWithUrl {
	
	private static final String SEARCH_URL = "SearchURL";
	private static final String SEARCH_URL_BACKUP = "SearchURLBackUp";

	@Override
	public void parse(String key, String value) {	
		if( SEARCH_URL.equals(key)){
			setUrl( value );
		} 
		else if( SEARCH_URL_BACKUP.equals(key)){
			setUrlBackUp(value);
		} 
	}
	
	@Override
	public String description(){
		return super.doDescription(this, this.getClass());
	}
}
