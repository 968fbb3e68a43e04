package com.zendanor.Cocoon.home;

import com.zendanor.Cocoon.Home;

/**
 * Events of ControlView. Positions are indexes into the adapter's list; in edit mode that list
 * holds every item, in normal mode only the shown ones.
 */
public interface ControlListener {
	/** A tap on an icon in normal mode. */
	void onTouch(int position);

	/** A long press on an icon in normal mode: enter edit mode. */
	void onLongTouch();

	/** A tap beside the icons in edit mode: leave edit mode. */
	void onInvalid();

	/** A tap on the plus of a hidden icon. */
	void onAdd(int pos, ControlItem item);

	/** A tap on the minus of a shown icon that is not the last one. */
	void onRemove(int pos);

	/** An icon starts being dragged; it is hidden until onDrop. */
	void onDrag(int pos);

	/** The dragged icon is released over the icon at to, or -1 beside the icons. */
	void onDrop(int from, int to);

	/** Whether the point, in ControlView coordinates, lies on the plus/minus mark of the icon. */
	boolean isPlusMinusArea(int position, int x, int y);

	/** Whether removing the item would leave no icon shown. */
	boolean isLastItem(ControlItem item);

	ControlItem getItem(int position);

	Home.ControlState getControlState();
}
