package com.zendanor.Cocoon.medialibrary.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.zendanor.Cocoon.medialibrary.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * A ListView refreshed by pulling it down from its first row. The list takes the layout's
 * attributes (divider, selector...); reach it through getRefreshableView().
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		// The layout's id stays with this view.
		lv.setId(android.R.id.list);
		return lv;
	}

	/**
	 * True when the list is empty or its first row, header rows included, is fully shown.
	 */
	@Override
	protected boolean isReadyForPull() {
		ListView lv = getRefreshableView();
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
