/*
 * Bundle keys for passing item counts and pending object ids between playlist edit screens.
 */
package com.zendanor.Cocoon.medialibrary;

public interface PlaylistEditScreenCommon extends PlaylistScreenCommon {

    public static final String PARAM_PLAYLIST_ITEM_COUNT      = "playlist_item_count";
    public static final String PARAM_PLAYLIST_PENDING_OBJECT_IDS = "playlist_pending_object_ids";
}
