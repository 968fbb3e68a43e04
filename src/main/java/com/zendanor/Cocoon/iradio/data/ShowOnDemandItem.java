/*
 * On-demand show entry: parse fills its own id, name and bookmark, plus the inherited primary and
 * backup URLs, from the ShowOnDemand tags and BookmarkShow.
 */
package com.zendanor.Cocoon.iradio.data;

public class ShowOnDemandItem extends ItemWithUrl {
	
	private static final String SHOW_ON_DEMAND_ID = "ShowOnDemandID";
	private static final String SHOW_ON_DEMAND_NAME = "ShowOnDemandName";
	private static final String SHOW_ON_DEMAND_URL = "ShowOnDemandURL";
	private static final String SHOW_ON_DEMAND_URL_BACK_UP = "ShowOnDemandURLBackUp";
	private static final String BOOKMARK_SHOW = "BookmarkShow";
	
	/**
	 * The id is a String here, unlike the int id of RadioStationItem.
	 */
	private String id;
	private String name;
	private String bookmark;
	

	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return the bookmark
	 */
	public String getBookmark() {
		return bookmark;
	}

	/**
	 * @param bookmark the bookmark to set
	 */
	public void setBookmark(String bookmark) {
		this.bookmark = bookmark;
	}

	@Override
	public void parse(String key, String value) {
		if( SHOW_ON_DEMAND_ID.equals(key)){
			setId( value );
		} 
		else if( SHOW_ON_DEMAND_NAME.equals(key)){
			setName( value );
		} 
		else if( SHOW_ON_DEMAND_URL.equals(key)){
			setUrl( value );
		} 
		else if( SHOW_ON_DEMAND_URL_BACK_UP.equals(key)){
			setUrlBackUp( value );
		} 
		else if( BOOKMARK_SHOW.equals(key)){
			setBookmark( value );
		}
	}
	
	/**
	 * The dump begins with the inherited url and urlBackUp, since the parent is ItemWithUrl.
	 */
	@Override
	public String description(){
		return super.doDescription(this, this.getClass());

	}
}
