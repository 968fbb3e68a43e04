package com.zendanor.Cocoon.localcontents;

/**
 * called before/ after async query operation
 */
public interface AsyncQueryListener {
	/**
	 * newQuery is true for a new query and false when a content change re-runs the query.
	 */
	void onQueryBegin(boolean newQuery);
	void onQueryFinished();
}
