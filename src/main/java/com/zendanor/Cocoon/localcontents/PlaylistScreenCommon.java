/*
 * Bundle keys that playlist screens share to pass the selected playlist's ID and title.
 */
package com.zendanor.Cocoon.localcontents;

public interface PlaylistScreenCommon extends LocalContentsScreenCommon {
    static final String PARAM_PLAYLIST_ID = "playlist_id";
    static final String PARAM_PLAYLIST_TITLE = "playlist_title";
}
