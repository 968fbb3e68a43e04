package com.zendanor.Cocoon.medialibrary.pulltorefresh.internal;

import android.view.View;

/**
 * Gives access to a view's empty view setters.
 */
public interface EmptyViewMethodAccessor
{
	public void setEmptyView(View emptyView);

	/**
	 * Implementations expose this alongside setEmptyView as a second entry point for setting the
	 * empty view.
	 */
	public void setEmptyViewInternal(View emptyView);

}
