package com.zendanor.Cocoon.localcontents;

/**
 * called before/ after async query operation
 */
public interface AsyncQueryListener {
	/**
	 * refresh carries the flag the query was started with.
	 */
	void onQueryBegin(boolean refresh);
	void onQueryFinished();
}
