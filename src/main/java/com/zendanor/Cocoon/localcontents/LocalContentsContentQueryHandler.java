/*
 * Builds an SQL IN selection on object_id from a set of ids and starts asynchronous queries on the
 * media server content table with it.
 */
package com.zendanor.Cocoon.localcontents;

import android.content.AsyncQueryHandler;
import android.content.Context;

import com.zendanor.CocoonLib.provider.RemoteDataCache;

import java.util.HashSet;

public class LocalContentsContentQueryHandler extends AsyncQueryHandler {
    private String mSelection;

    public LocalContentsContentQueryHandler(Context context) {
        super(context.getContentResolver());
    }

    public void setObjectIds(String [] objectIds) {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("object_id IN (");
        HashSet<String> set = new HashSet<String>();
        boolean hasObjectId = false;
        for (String objectId : objectIds) {
            // Nulls and duplicates are skipped and quotes are doubled, so {a, a, o'k} gives
            // object_id IN ('a','o''k').
            if (!set.contains(objectId) && objectId != null) {
                set.add(objectId);
                selectionBuilder.append("'" + objectId.replaceAll("'", "''") + "'").append(',');
                hasObjectId = true;
            }
        }
        // Removes the trailing comma; with no ids it removes the open parenthesis instead, but
        // that string is discarded and the previous selection stays.
        selectionBuilder.setLength(selectionBuilder.length() - 1);
        selectionBuilder.append(")");
        if (hasObjectId) {
            mSelection = selectionBuilder.toString();
        }
    }

    public String getSelection() {
        return mSelection;
    }

    public void startQuery(int token, Object cookie, String[] projection) {
        // Nothing is queried until a selection exists; no selection args or sort order are passed.
        if (mSelection != null) {
            super.startQuery(token, cookie, RemoteDataCache.MediaServerContent.CONTENT_URI, projection, mSelection,
                    null, null);
        }
    }
}
