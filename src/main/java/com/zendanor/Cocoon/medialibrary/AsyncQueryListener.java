/*
 * Callbacks fired when a query result starts and finishes being applied.
 */
package com.zendanor.Cocoon.medialibrary;

public interface AsyncQueryListener
{
	public void onQueryBegin(boolean newQuery);
	public void onQueryFinished();
}
