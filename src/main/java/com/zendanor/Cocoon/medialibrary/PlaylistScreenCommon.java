/*
 * Bundle keys for the playlist id and title passed between playlist screens.
 */
package com.zendanor.Cocoon.medialibrary;

/**
 * Playlist画面で共有するパラメータキー。
 */
public interface PlaylistScreenCommon extends MediaLibraryScreenCommon {
	String PARAM_PLAYLIST_TITLE = "playlist_title";
	String PARAM_PLAYLIST_ID = "playlist_id";

}
