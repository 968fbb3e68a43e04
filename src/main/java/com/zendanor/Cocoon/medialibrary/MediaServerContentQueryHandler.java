/*
 * Runs asynchronous content provider queries for media server content rows whose object_id is in a
 * given set. setObjectIds must be called first to build the SQL selection. startQuery then issues
 * it against the remote data cache URI, or does nothing while no selection exists.
 */
package com.zendanor.Cocoon.medialibrary;

import android.content.AsyncQueryHandler;
import android.content.Context;

import com.zendanor.CocoonLib.provider.RemoteDataCache;

import java.util.HashSet;

public class MediaServerContentQueryHandler extends AsyncQueryHandler {
    private String mSelection;

    public MediaServerContentQueryHandler(Context context) {
        super(context.getContentResolver());
    }

    public void setObjectIds(String[] objectIds){
        StringBuilder selection = new StringBuilder("object_id IN (");

        boolean isAppended = false;
        HashSet<String> params = new HashSet<String>();

        for(String objectId : objectIds){
            // Null and duplicate ids are skipped, and single quotes are doubled for SQL, so
            // {"a","a","b'c"} gives object_id IN ('a','b''c').
            if(! params.contains(objectId) && objectId != null){
                params.add(objectId);
                selection.append("'" + objectId.replaceAll("'", "''") + "'").append(',');
                isAppended = true;
            }
        }
        // Drops the final comma. With no usable ids, mSelection is not updated and keeps any
        // previous selection.
        selection.setLength(selection.length() - 1);
        selection.append(")");

        if(isAppended){
            mSelection = selection.toString();
        }
    }

    public String getSelection(){
        return mSelection;
    }

    public void startQuery(int token, Object cookie, String[] projection){
        if(mSelection != null){
            super.startQuery(token, cookie,
                                RemoteDataCache.MediaServerContent.CONTENT_URI,
                                projection,
                                mSelection,
                                null,
                                null);
        }
    }
}
