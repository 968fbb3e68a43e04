/*
 * Plays the phone's own music through the local content server, both straight from the albums and
 * by search, and builds and plays a playlist of that music. Each test first registers the stub
 * media store, then starts Home and opens the My Music screen. It then drives that screen with the
 * shared helpers of MediaLibraryTest: row taps the row that shows a text, and rows reads the
 * visible rows. Checks on the speaker's renderer and on the request log of ContentServer show that
 * the song was fetched from the phone's own address.
 */
package com.zendanor.Cocoon;

import static com.zendanor.Cocoon.MediaLibraryTest.find;
import static com.zendanor.Cocoon.MediaLibraryTest.list;
import static com.zendanor.Cocoon.MediaLibraryTest.rows;
import static com.zendanor.Cocoon.MediaLibraryTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zendanor.Cocoon.localcontents.AddPlaylist;
import com.zendanor.Cocoon.localcontents.ContentList;
import com.zendanor.Cocoon.localcontents.ContentSearchResult;
import com.zendanor.Cocoon.localcontents.PlaylistEdit;
import com.zendanor.Cocoon.localcontents.PlaylistEntryList;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.List;

import stubs.ContentServer;
import stubs.MediaStoreProvider;
import stubs.Renderer;

/** The phone's own music (LocalContents) through the local content server. */
public class LocalContentsTest extends AppTest {

    @Test
    public void browsesSearchesAndPlaysThePhonesMusicThroughTheLocalServer() throws Exception {
        // Registered before Home starts; the album, artist and song names waited for below come
        // from this stub provider.
        MediaStoreProvider.register();
        startHome();
        LocalContents lc = open();
        // The root of the phone's music fills in asynchronously, so the test polls until its three
        // categories are shown.
        host.runUntil(() -> rows(list(lc)).equals(List.of("Albums", "Artists", "Songs")), 10000);
        row(lc, "Albums");
        host.runUntil(() -> rows(list(lc)).equals(List.of("Handshake", "Local Host", "Port Eighty")), 10000);
        row(lc, "Local Host");
        host.runUntil(() -> rows(list(lc)).equals(List.of("First Song", "Second Song", "Third Song")), 10000);
        assertEquals("Local Host", title(lc));

        // The speaker fetches the song from the phone's content server.
        row(lc, "Third Song");
        // runUntil with a class waits until an activity of that type is current and returns it.
        MediaLibraryPlayback playback = host.runUntil(MediaLibraryPlayback.class, 20000);
        host.runUntil(() -> "Third Song".equals(text(playback, R.id.info_text2)), 10000);
        assertEquals("3 / 3", text(playback, R.id.track));
        assertEquals("My Music", title(playback));
        // The path is URL-encoded, with spaces as %20, so it is compared with the renderer's URI
        // as it stands.
        String path = "/music/Loop%20Band/Local%20Host/03%20Third%20Song.mp3";
        String uri = speaker().renderer.uri();
        InetSocketAddress local = ContentServer.address();
        assertTrue(uri, uri.startsWith("http://" + local.getAddress().getHostAddress() + ":" + local.getPort() + "/"));
        assertTrue(uri, uri.endsWith(path));
        assertTrue(ContentServer.received.contains(speaker().ip + " " + uri.substring(uri.indexOf('/', 7)) + " 200"));
        host.runUntil(() -> speaker().renderer.status().state() == Renderer.PLAYING, 10000);

        // Search from the top: a song title.
        click(playback, R.id.titlebar_return_text_btn);
        host.runUntil(() -> host.current() == lc, 5000);
        // Two steps back go from the album's songs to the album list, then to the root, where the
        // Search row is.
        click(lc, R.id.titlebar_return_text_btn);
        click(lc, R.id.titlebar_return_text_btn);
        // row() matches any child of the list by text, so Search can be tapped even though rows()
        // at the root listed only three categories.
        row(lc, "Search");
        EditText field = lc.findViewById(R.id.edit_search);
        field.setText("ack");
        // A key-down then key-up of Enter submits the typed text.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // "ack" matches "Ack" and the inner letters of "The Packets", so the matching ignores case
        // and need not start at the beginning of a word.
        host.runUntil(() -> MediaLibraryTest.screen(lc) instanceof ContentSearchResult
                && rows(list(lc)).equals(List.of("Ack", "The Packets")), 10000);
        row(lc, "Ack");
        MediaLibraryPlayback found = host.runUntil(MediaLibraryPlayback.class, 20000);
        host.runUntil(() -> "Ack".equals(text(found, R.id.info_text2)), 10000);
        assertTrue(speaker().renderer.uri().endsWith("/The%20Packets/Handshake/02%20Ack.mp3"));
    }

    @Test
    public void playlistOfThePhonesMusicIsMadeAndPlayed() throws Exception {
        MediaStoreProvider.register();
        startHome();
        LocalContents lc = open();
        click(lc, R.id.tabbar_button_2);  // Playlists
        row(lc, lc.getString(R.string.M03_add_playlist));
        ((EditText) lc.findViewById(R.id.edit_name)).setText("Pocket");
        // A volume key on the name screen must not close it or save the playlist, as the next
        // assertion checks.
        lc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        lc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(MediaLibraryTest.screen(lc) instanceof AddPlaylist);  // the name screen stays
        click(lc, R.id.save_text_btn);
        // The test leaves for Servers and then comes back to Playlists, where the saved Pocket
        // must be listed.
        click(lc, R.id.tabbar_button_3);  // Servers: the top of the phone's music
        host.runUntil(() -> MediaLibraryTest.screen(lc) instanceof ContentList, 5000);
        click(lc, R.id.tabbar_button_2);
        row(lc, "Pocket");
        // The entry screen loads asynchronously, so the test waits for its edit button before
        // tapping it.
        host.runUntil(() -> lc.findViewById(R.id.edit_btn) != null, 5000);
        click(lc, R.id.edit_btn);
        click(lc, R.id.titlebar_next);  // +: the songs to add

        // Songs come from the phone's albums; Done takes them to the edit list.
        row(lc, "Albums");
        row(lc, "Handshake");
        // Adds every song of Handshake, Syn then Ack, to the pending edit list.
        row(lc, lc.getString(R.string.M07_add_all_songs));
        click(lc, R.id.titlebar_next_text_btn);  // Done
        host.runUntil(() -> MediaLibraryTest.screen(lc) instanceof PlaylistEdit && rows(list(lc)).equals(List.of("Syn", "Ack")), 10000);
        assertEquals("Pocket", title(lc));
        // Dragging Ack by its handle onto Syn swaps the two, and the order shown is checked at
        // once.
        MediaLibraryTest.drag(host, list(lc), find(list(lc), "Ack"), find(list(lc), "Syn"));
        assertEquals(List.of("Ack", "Syn"), rows(list(lc)));
        click(lc, R.id.done_btn);
        host.runUntil(() -> MediaLibraryTest.screen(lc) instanceof PlaylistEntryList && rows(list(lc)).equals(List.of("Ack", "Syn")), 10000);

        row(lc, "Syn");
        MediaLibraryPlayback playback = host.runUntil(MediaLibraryPlayback.class, 20000);
        host.runUntil(() -> "Syn".equals(text(playback, R.id.info_text2)), 10000);
        // After the reorder Syn is the second of two entries.
        assertEquals("2 / 2", text(playback, R.id.track));
        String uri = speaker().renderer.uri();
        assertTrue(uri, uri.endsWith("/The%20Packets/Handshake/01%20Syn.mp3"));
        // This is polled rather than asserted because the log entry may land after the renderer
        // already holds the URI.
        host.runUntil(() -> ContentServer.received.contains(speaker().ip + " " + uri.substring(uri.indexOf('/', 7)) + " 200"), 10000);
    }

    /**
     * Opens the screen whose Home icon is labelled My Music.
     */
    LocalContents open() throws Exception {
        return MediaLibraryTest.open(host, "My Music", LocalContents.class);
    }

    void row(Activity activity, String text) {
        MediaLibraryTest.row(host, activity, text);
    }
}
