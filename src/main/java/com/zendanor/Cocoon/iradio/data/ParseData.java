package com.zendanor.Cocoon.iradio.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsed page: title, item count, scroll position and the item list.
 */
public class ParseData {

    private String 	mTitle;
    private int 	mItemCount; 
    private int		mScrollY;
    private List<ItemBase> mItems ;     
    
    public ParseData()
    {
        // Starts empty rather than null, so getItems is safe before setItems.
        mItems = new ArrayList<ItemBase>();    	
    }
    
	/**
	 * @return the title
	 */
	public String getTitle() {
		return mTitle;
	}
	
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}
	/**
	 * @return the itemCount
	 */
	public int getItemCount() {
		return mItemCount;
	}
	
	/**
	 * @param itemCount the itemCount to set
	 */
	public void setItemCount(int itemCount) {
		// Stored as given; it is not kept in step with mItems.size().
		this.mItemCount = itemCount;
	}

	/**
	 * @return the items
	 */
	public List<ItemBase> getItems() {
		return mItems;
	}
	
	/**
	 * @param items the items to set
	 */
	public void setItems(List<ItemBase> items) {
		// Keeps the caller's list itself, and getItems hands out the same list.
		this.mItems = items;
	}

	/**
	 * @return the mScrollY
	 */
	public int getScrollY() {
		return mScrollY;
	}

	/**
	 * @param mScrollY the mScrollY to set
	 */
	public void setScrollY(int mScrollY) {
		this.mScrollY = mScrollY;
	}

}
