package com.zendanor.Cocoon.home;

import java.util.Comparator;

/**
 * Moves hidden icons behind the shown ones. VISIBLE and ACTIVE compare equal, and
 * Collections.sort is stable, so the order the user set by dragging is kept.
 */
public class ControlItemComparator implements Comparator<ControlItem> {

	@Override
	public int compare(ControlItem lhs, ControlItem rhs) {
		return rank(lhs) - rank(rhs);
	}

	private static int rank(ControlItem item) {
		return item.display == ControlItem.Display.INVISIBLE ? 1 : 0;
	}
}
