package com.zendanor.Cocoon.iradio.data;

/**
 * Message entry, such as a notice that a folder is empty. Only its text is read; it links
 * nowhere.
 */
public class DisplayItem extends ItemBase {
	
	private static final String DISPLAY_TAG = "Display";
	
	private String text;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void parse(String key, String value) {
		if( DISPLAY_TAG.equals(key)){
			setText( value );
		}
	}
	
	@Override
	public String description(){
		return super.doDescription(this, this.getClass());
	}
}
