/*
 * Holds the current and the next show of a schedule as plain strings. The current show has an id,
 * a name, a start and an end, and the next show has a name, a start and an end. parse fills each
 * field from its matching tag, and start and end times are kept exactly as received, without
 * parsing.
 */
package com.zendanor.Cocoon.iradio.data;

public class ShowItem extends ItemBase {
	
	private static final String SHOW_ID = "ShowId";
	private static final String SHOW_START = "ShowStart";
	private static final String SHOW_END = "ShowEnd";
	private static final String SHOW_NAME = "ShowName";
	private static final String SHOW_NAME_NEXT = "ShowNameNext";
	private static final String SHOW_START_NEXT = "ShowStartNext";
	private static final String SHOW_END_NEXT = "ShowEndNext";
	
	private String showId;
	private String showStart;
	private String showEnd;
	private String showName;
	
	/**
	 * The following show has no id field, only its name and times.
	 */
	private String showNameNext;
	private String showStartNext;
	private String showEndNext;
	
	public String getShowId() {
		return showId;
	}
	public void setShowId(String showId) {
		this.showId = showId;
	}
	public String getShowStart() {
		return showStart;
	}
	public void setShowStart(String showStart) {
		this.showStart = showStart;
	}
	public String getShowEnd() {
		return showEnd;
	}
	public void setShowEnd(String showEnd) {
		this.showEnd = showEnd;
	}
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	
	public String getShowNameNext() {
		return showNameNext;
	}
	public void setShowNameNext(String showNameNext) {
		this.showNameNext = showNameNext;
	}
	public String getShowStartNext() {
		return showStartNext;
	}
	public void setShowStartNext(String showStartNext) {
		this.showStartNext = showStartNext;
	}
	public String getShowEndNext() {
		return showEndNext;
	}
	public void setShowEndNext(String showEndNext) {
		this.showEndNext = showEndNext;
	}
	/**
	 * Each key matches at most one tag, exactly and case-sensitively. Unknown keys are ignored,
	 * and a repeated tag overwrites the earlier value.
	 */
	@Override
	public void parse(String key, String value) {
		
		if( SHOW_ID.equals(key)){
			setShowId( value );
		} 
		else if( SHOW_START.equals(key)){
			setShowStart( value );
		} 
		else if( SHOW_END.equals(key)){
			setShowEnd( value );
		}
		else if( SHOW_NAME.equals(key)){
			setShowName( value );
		} 
		else if( SHOW_NAME_NEXT.equals(key)){
			setShowNameNext( value );
		} 
		else if( SHOW_START_NEXT.equals(key)){
			setShowStartNext( value );
		} 
		else if( SHOW_END_NEXT.equals(key)){
			setShowEndNext( value );
		}
	}
	
	/**
	 * The parent is ItemBase, so only these seven fields are dumped, and any still null are left
	 * out.
	 */
	@Override
	public String description(){
		return super.doDescription(this, this.getClass());
	}
}
