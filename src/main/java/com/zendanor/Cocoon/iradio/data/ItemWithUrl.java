/*
 * Shared base for items that carry a primary and a backup URL; each subclass's parse fills both
 * from its own tag names.
 */
package com.zendanor.Cocoon.iradio.data;

/**
 * Base item with url
 */
public abstract class ItemWithUrl extends ItemBase {

	
	private String url;
	private String urlBackUp;


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlBackUp() {
		return urlBackUp;
	}

	public void setUrlBackUp(String urlBackUp) {
		this.urlBackUp = urlBackUp;
	}
	
	@Override
	public String description(){
		return super.doDescription(this, this.getClass());
	}
}
