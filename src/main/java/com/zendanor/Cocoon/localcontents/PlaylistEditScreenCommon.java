/*
 * Parameter keys for playlist editing screens: pending object IDs to add and the playlist's item
 * count.
 */
package com.zendanor.Cocoon.localcontents;

public interface PlaylistEditScreenCommon extends PlaylistScreenCommon {
    public static final String PARAM_PLAYLIST_PENDING_OBJECT_IDS = "playlist_pending_object_ids";
    public static final String PARAM_PLAYLIST_ITEM_COUNT = "playlist_item_count";
}
