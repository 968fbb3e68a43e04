/*
 * Drives the media library and its playback screen against stub media servers and a stub speaker
 * whose renderer records what it was told to play. server() starts each stub media server, and
 * stopServers stops every server still in mServers after each test. server() also writes the
 * addresses of all those servers into the system property stubs.mediaservers. The static helpers
 * (open, screen, list, rows, row, find, drag, title) are shared with LocalContentsTest. They hold
 * the order the tests depend on: wait until no dialog covers the screen and the target view
 * exists, then tap, then let the host run a little so the tap takes effect.
 */
package com.zendanor.Cocoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendanor.Cocoon.home.ControlView;
import com.zendanor.Cocoon.medialibrary.AddPlaylist;
import com.zendanor.Cocoon.medialibrary.ContentList;
import com.zendanor.Cocoon.medialibrary.ContentSearchResult;
import com.zendanor.Cocoon.medialibrary.PlaylistEdit;
import com.zendanor.Cocoon.medialibrary.PlaylistEntryList;
import com.zendanor.Cocoon.medialibrary.PlaylistServerList;
import com.zendanor.Cocoon.medialibrary.PlaylistTop;
import com.zendanor.Cocoon.medialibrary.pulltorefresh.PullToRefreshListView;
import com.zendanor.Cocoon.skindb.SkinOperation;
import com.zendanor.Cocoon.widget.ListItemWithHeaderView;
import com.zendanor.Cocoon.widget.MuteButton;
import com.zendanor.Cocoon.widget.StylishSeekBar;
import com.zendanor.CocoonLib.provider.LocalData;
import com.zendanor.CocoonLib.provider.RemoteDataCache;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.ContentPlayer;
import stubs.Host;
import stubs.MediaServer;
import stubs.Renderer;
import stubs.ShadowAsyncQueryHandler;

/** The media library (MediaLibrary) and its playback screen. */
public class MediaLibraryTest extends AppTest {
    /**
     * A relative path, resolved against the working directory the tests run in.
     */
    static final File MUSIC = new File("stubs/data/music");
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Holds every server started by this test and not yet removed, so that stopServers can stop
     * them and server() can publish all their addresses together.
     */
    private final List<MediaServer> mServers = new ArrayList<>();

    @After
    public void stopServers() {
        for (MediaServer server : mServers) {
            server.stop();
        }
    }

    /** Starts a media server at net(20 + k) with this music folder, and names it in the setting. */
    MediaServer server(int k, File music, String name) throws Exception {
        // Each k gets its own host, net(20 + k), all on port 9200; for example, k = 1 gives
        // net(21).
        MediaServer server = MediaServer.start(net(20 + k), 9200, music, name);
        mServers.add(server);
        List<String> addresses = new ArrayList<>();
        for (MediaServer s : mServers) {
            addresses.add(s.address());
        }
        // Rewritten on every start with all listed addresses joined by commas, so a second server
        // adds to the first rather than replacing it.
        System.setProperty("stubs.mediaservers", String.join(",", addresses));
        return server;
    }

    @Test
    public void serverListRefreshesAndReopensTheLastServer() throws Exception {
        server(0, MUSIC, "Loop Server");
        MediaLibrary lib = open("Media Server", MediaLibrary.class);
        ListView list = list(lib);
        host.runUntil(() -> rows(list).equals(List.of("Loop Server")), 15000);
        assertEquals("Media Library", title(lib));

        // A second server comes up: a pull on the list finds it.
        MediaServer second = server(1, MUSIC, "Second Server");
        // A pull-to-refresh on the list makes the library search again, and the new server then
        // appears after the first.
        pull(lib.findViewById(R.id.pull_refresh_list));
        host.runUntil(() -> rows(list).equals(List.of("Loop Server", "Second Server")), 15000);
        // It leaves: the next pull drops it.
        second.stop();
        // Taken out of the list here so that stopServers does not stop it again.
        mServers.remove(second);
        pull(lib.findViewById(R.id.pull_refresh_list));
        host.runUntil(() -> rows(list).equals(List.of("Loop Server")), 15000);
        // The refresh indicator must be finished once the list has settled.
        assertFalse(((PullToRefreshListView) lib.findViewById(R.id.pull_refresh_list)).isRefreshing());

        // The user opens the server, leaves the library, and comes back: the server opens again.
        row(lib, "Loop Server");
        // Opening a server shows its artists, such as Loop Band, in a ContentList.
        host.runUntil(() -> screen(lib) instanceof ContentList && rows(list(lib)).contains("Loop Band"), 10000);
        assertEquals("Loop Server", title(lib));
        click(lib, R.id.tabbar_button_1);  // the Home tab
        host.runUntil(Home.class, 5000);
        // Reopened from Home, the library goes straight back into the last server, without the
        // server list in between.
        MediaLibrary again = open("Media Server", MediaLibrary.class);
        host.runUntil(() -> screen(again) instanceof ContentList && rows(list(again)).contains("Loop Band"), 20000);
        assertEquals("Loop Server", title(again));
    }

    @Test
    public void aFolderShowsARowCachedWhileItsFirstAnswerWaits() throws Exception {
        // A fresh folder with one empty subfolder gives a server whose root has the single row
        // Spark Plug.
        File music = temp.newFolder("music");
        new File(music, "Spark Plug").mkdir();
        server(0, music, "Garage Box");
        MediaLibrary lib = open("Media Server", MediaLibrary.class);
        row(lib, "Garage Box");
        host.runUntil(() -> rows(list(lib)).equals(List.of("Spark Plug")), 10000);
        click(lib, R.id.titlebar_return_text_btn);
        // Returning shows the server list again, once any progress dialog is gone.
        host.runUntil(() -> host.dialog() == null && find(list(lib), "Garage Box") != null, 10000);

        // Opened again, the root is read from the cache at once; a row is cached after that read
        // and before the answer is seen on the main thread.
        ListView servers = list(lib);
        View garage = find(servers, "Garage Box");
        int position = servers.getPositionForView(garage);
        // The click is made directly rather than through row(), so that no extra host time passes
        // before the cache is altered.
        servers.performItemClick(garage, position, servers.getItemIdAtPosition(position));
        // Waits for the query handler's work to finish, so the root has already been read from the
        // cache before a row is inserted.
        ShadowAsyncQueryHandler.await();
        ContentValues values = new ContentValues();
        try (Cursor cached = lib.getContentResolver().query(RemoteDataCache.MediaServerContent.CONTENT_URI,
                null, "title=?", new String[] {"Spark Plug"}, null)) {
            // The earlier visit cached Spark Plug, so the cursor has a row to copy.
            cached.moveToFirst();
            DatabaseUtils.cursorRowToContentValues(cached, values);
        }
        // Dropping _id lets the insert get a new id instead of clashing with the copied row.
        values.remove("_id");
        values.put("object_id", "Valve");
        values.put("title", "Valve");
        values.put("sort_title", "VALVE");
        lib.getContentResolver().insert(RemoteDataCache.MediaServerContent.CONTENT_URI, values);
        // The list must pick up the row inserted after the read, and Valve sorts after Spark Plug.
        host.runUntil(() -> rows(list(lib)).equals(List.of("Spark Plug", "Valve")), 10000);
    }

    @Test
    public void browsesTwoLevelsByIndexAndPlaysATrackOrTheFolderShuffled() throws Exception {
        // The server's artists run from A to Z, more than the screen shows.
        File music = temp.newFolder("music");
        // Copies the shared music into the temp folder, then adds 26 empty artist folders, Alfa to
        // Zulu, so the list runs longer than the screen.
        copy(MUSIC, music);
        for (String name : ALPHABET) {
            new File(music, name).mkdir();
        }
        MediaServer server = server(0, music, "Loop Server");
        MediaLibrary lib = open("Media Server", MediaLibrary.class);
        row(lib, "Loop Server");
        host.runUntil(() -> rows(list(lib)).contains("Alfa"), 10000);
        assertEquals("Loop Server", title(lib));

        // The index selector jumps to a letter's first artist.
        ViewGroup index = lib.findViewById(R.id.index_selector);
        assertEquals(View.VISIBLE, index.getVisibility());
        // Tapping a letter scrolls the list so that the first artist with that letter is the top
        // visible row.
        click(find(index, "Q"));
        assertEquals("Quebec", rows(list(lib)).get(0));
        click(find(index, "L"));
        // Under L the empty folder Lima sorts before Loop Band.
        assertEquals(List.of("Lima", "Loop Band"), rows(list(lib)).subList(0, 2));

        row(lib, "Loop Band");
        host.runUntil(() -> rows(list(lib)).equals(List.of("Local Host", "Port Eighty")), 10000);
        assertEquals("Loop Band", title(lib));
        row(lib, "Local Host");
        host.runUntil(() -> rows(list(lib)).equals(List.of("First Song", "Second Song", "Third Song")), 10000);
        assertEquals("Local Host", title(lib));

        // A track plays on the speaker, and the playback screen shows it.
        row(lib, "Second Song");
        MediaLibraryPlayback playback = host.runUntil(MediaLibraryPlayback.class, 20000);
        host.runUntil(() -> "Second Song".equals(text(playback, R.id.info_text2)), 10000);
        assertEquals("Loop Band", text(playback, R.id.info_text1));
        assertEquals("Local Host", text(playback, R.id.info_text3));
        // Second Song is the second of the album's three tracks.
        assertEquals("2 / 3", text(playback, R.id.track));
        Renderer renderer = speaker().renderer;
        // The renderer is given the server's URL for the file, with spaces encoded as %20.
        String url = "http://" + server.address() + "/music/Loop%20Band/Local%20Host/02%20Second%20Song.mp3";
        assertEquals(url, renderer.uri());
        assertTrue(renderer.fetched.contains(url));
        assertEquals(Renderer.PLAYING, renderer.status().state());
        assertEquals("SERVER", speaker().get("function"));

        // Back in the album, Shuffle plays the album shuffled.
        click(playback, R.id.titlebar_return_text_btn);
        host.runUntil(() -> host.current() == lib, 5000);
        // Shuffle All is a row of the album list that plays the album in shuffled order.
        row(lib, "Shuffle All");
        MediaLibraryPlayback shuffled = host.runUntil(MediaLibraryPlayback.class, 20000);
        // The shuffle button shows its active image once the playback screen reflects shuffle
        // mode.
        host.runUntil(() -> "btn_shuffleactive".equals(skin(shuffled, R.id.shuffle)), 10000);
        // Only the folder is checked, since shuffle leaves open which track comes first.
        assertTrue(renderer.uri().contains("/music/Loop%20Band/Local%20Host/"));
        host.runUntil(() -> renderer.status().state() == Renderer.PLAYING, 10000);
    }

    @Test
    public void playbackControlsDriveTheRendererAndTheScreenFollowsIt() throws Exception {
        MediaServer server = server(0, MUSIC, "Loop Server");
        MediaLibrary lib = open("Media Server", MediaLibrary.class);
        row(lib, "Loop Server");
        row(lib, "Loop Band");
        row(lib, "Local Host");
        row(lib, "First Song");
        MediaLibraryPlayback playback = host.runUntil(MediaLibraryPlayback.class, 20000);
        Renderer renderer = speaker().renderer;
        host.runUntil(() -> renderer.status().state() == Renderer.PLAYING
                && "btn_playpauseactive".equals(skin(playback, R.id.play_pause)), 10000);
        assertEquals("1 / 3", text(playback, R.id.track));
        // The album's art is fetched and shown.
        host.runUntil(() -> !"icon_defaultalbum".equals(skin(playback, R.id.coverart_image)), 10000);
        // Cover art is requested from the server's /art path for the artist and album.
        assertTrue(server.received.contains("/art/Loop Band/Local Host.jpg"));

        // Pause; the renderer playing again from elsewhere turns the button back.
        click(playback, R.id.play_pause);
        host.runUntil(() -> renderer.status().state() == Renderer.PAUSED
                && "btn_playpause".equals(skin(playback, R.id.play_pause)), 10000);
        // The renderer is told to play directly, not through the app; the button must follow that
        // change.
        renderer.play();
        host.runUntil(() -> "btn_playpauseactive".equals(skin(playback, R.id.play_pause)), 10000);

        // Next and previous go through the album.
        host.run(3000);
        click(playback, R.id.skip_forward);
        host.runUntil(() -> "Second Song".equals(text(playback, R.id.info_text2)), 15000);
        assertEquals("2 / 3", text(playback, R.id.track));
        assertTrue(renderer.uri().endsWith("/02%20Second%20Song.mp3"));
        // The previous button is polled because it is not yet enabled right after the skip.
        host.runUntil(() -> playback.findViewById(R.id.skip_previous).isEnabled(), 10000);
        click(playback, R.id.skip_previous);
        host.runUntil(() -> "First Song".equals(text(playback, R.id.info_text2)), 15000);
        assertTrue(renderer.uri().endsWith("/01%20First%20Song.mp3"));

        // Seek: a tap at three quarters of the bar.
        SeekBar seek = playback.findViewById(R.id.seek);
        // The bar is usable once it is enabled and its maximum is 60, the track length it reports.
        host.runUntil(() -> seek.isEnabled() && seek.getMax() == 60, 10000);
        float y = seek.getHeight() / 2f;
        // The tap lands three quarters of the way across the track between the paddings, so with a
        // maximum of 60 it seeks to about 45; the renderer position is therefore expected in [44,
        // 50).
        float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * 0.75f;
        touch(seek, MotionEvent.ACTION_DOWN, x, y);
        touch(seek, MotionEvent.ACTION_UP, x, y);
        host.runUntil(() -> renderer.status().position() >= 44, 10000);
        assertTrue(renderer.status().position() < 50);
        host.runUntil(() -> text(playback, R.id.time_elapsed).startsWith("00:4"), 10000);

        // Shuffle on, repeat one.
        click(playback, R.id.shuffle);
        host.runUntil(() -> "btn_shuffleactive".equals(skin(playback, R.id.shuffle)), 10000);
        click(playback, R.id.repeat);
        host.runUntil(() -> "btn_loop_oneactive".equals(skin(playback, R.id.repeat)), 10000);

        // Volume by the slider, and the slider follows the speaker's volume.
        StylishSeekBar volume = playback.findViewById(R.id.volumecontrol_slider);
        host.runUntil(volume::isEnabled, 10000);
        // The slider runs ten times the speaker's scale: progress 500 sets volume 50, and volume
        // 20 shows as progress 200.
        slide(volume, 500);
        host.runUntil(() -> renderer.volume() == 50, 10000);
        // The app takes no volume reading for a second of real time after it set one.
        Thread.sleep(1000);
        host.run(1500);
        renderer.setVolume(20);
        host.runUntil(() -> volume.getProgress() == 200, 10000);

        // Mute.
        MuteButton mute = playback.findViewById(R.id.volume_mute);
        // The mute button's first child is tapped, and its second child becomes visible once the
        // speaker reports mute On.
        click(mute.getChildAt(0));
        waitSpeaker("mute", "On");
        host.runUntil(() -> mute.isMuted() && mute.getChildAt(1).getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void searchFindsArtistsAlbumsAndTitlesAndPlaysAResult() throws Exception {
        MediaServer server = server(0, MUSIC, "Loop Server");
        MediaLibrary lib = open("Media Server", MediaLibrary.class);
        row(lib, "Loop Server");
        row(lib, "Search");
        EditText field = lib.findViewById(R.id.edit_search);
        // "k" matches the titles Ack, Keep Alive and Open Socket, the artist The Packets and the
        // album Handshake.
        field.setText("k");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        host.runUntil(() -> screen(lib) instanceof ContentSearchResult, 5000);
        // Titles, then artists, then albums that hold the text.
        host.runUntil(() -> rows(list(lib)).equals(List.of("Ack", "Keep Alive", "Open Socket", "The Packets", "Handshake")), 10000);
        // One search request per kind, each for id=0 with key=k, must have reached the server.
        for (String type : new String[] {"type=1&key=k", "type=4&key=k", "type=5&key=k"}) {
            assertTrue(server.received.stream().anyMatch(r -> r.startsWith("/search?id=0&" + type)));
        }

        row(lib, "Keep Alive");
        MediaLibraryPlayback playback = host.runUntil(MediaLibraryPlayback.class, 20000);
        host.runUntil(() -> "Keep Alive".equals(text(playback, R.id.info_text2)), 10000);
        assertEquals("Port Eighty", text(playback, R.id.info_text3));
        assertTrue(speaker().renderer.fetched.contains("http://" + server.address()
                + "/music/Loop%20Band/Port%20Eighty/02%20Keep%20Alive.mp3"));
    }

    @Test
    public void playlistIsMadeFromAServerReorderedTrimmedPlayedAndDeleted() throws Exception {
        MediaServer server = server(0, MUSIC, "Loop Server");
        MediaLibrary lib = open("Media Server", MediaLibrary.class);
        row(lib, "Loop Server");
        click(lib, R.id.tabbar_button_2);  // Playlists
        host.runUntil(() -> screen(lib) instanceof PlaylistTop, 5000);
        row(lib, lib.getString(R.string.M03_add_playlist));
        ((EditText) lib.findViewById(R.id.edit_name)).setText("Road Mix");
        click(lib, R.id.save_text_btn);

        // The new playlist takes songs from a server: two picked one by one, then an album's all.
        host.runUntil(() -> screen(lib) instanceof PlaylistServerList, 5000);
        row(lib, "Loop Server");
        row(lib, "Loop Band");
        row(lib, "Port Eighty");
        row(lib, "Keep Alive");
        row(lib, "Open Socket");
        // Two steps back go from Port Eighty's songs to the server's artists, where The Packets
        // is.
        click(lib, R.id.titlebar_return_text_btn);
        click(lib, R.id.titlebar_return_text_btn);
        row(lib, "The Packets");
        row(lib, "Handshake");
        // Adds all of Handshake, Syn then Ack, after the two songs picked one by one.
        row(lib, lib.getString(R.string.M07_add_all_songs));
        click(lib, R.id.titlebar_next_text_btn);  // Done
        // The edit list shows songs in the order they were added.
        host.runUntil(() -> screen(lib) instanceof PlaylistEdit
                && rows(list(lib)).equals(List.of("Keep Alive", "Open Socket", "Syn", "Ack")), 10000);
        assertEquals("Road Mix", title(lib));

        // Ack dragged by its handle to the top; Open Socket checked and deleted; Done keeps it.
        drag(host, list(lib), find(list(lib), "Ack"), find(list(lib), "Keep Alive"));
        assertEquals(List.of("Ack", "Keep Alive", "Open Socket", "Syn"), rows(list(lib)));
        // In the edit list, tapping a row checks it for deletion rather than playing it.
        row(lib, "Open Socket");
        click(lib.findViewById(R.id.extra_tabbar).findViewById(R.id.delete_btn));
        assertEquals(List.of("Ack", "Keep Alive", "Syn"), rows(list(lib)));
        click(lib, R.id.done_btn);
        host.runUntil(() -> screen(lib) instanceof PlaylistEntryList
                && rows(list(lib)).equals(List.of("Ack", "Keep Alive", "Syn")), 10000);

        // A song of the playlist plays, in the playlist's order.
        row(lib, "Syn");
        MediaLibraryPlayback playback = host.runUntil(MediaLibraryPlayback.class, 20000);
        host.runUntil(() -> "Syn".equals(text(playback, R.id.info_text2)), 10000);
        // The playback position counts along the playlist's own order, so Syn is third of three.
        assertEquals("3 / 3", text(playback, R.id.track));
        assertTrue(speaker().renderer.fetched.contains("http://" + server.address()
                + "/music/The%20Packets/Handshake/01%20Syn.mp3"));

        // Delete: the edit menu's Delete asks, the bar's Delete deletes.
        click(playback, R.id.titlebar_return_text_btn);
        host.runUntil(() -> host.current() == lib, 5000);
        // The first Delete asks for confirmation; the delete button on the extra tab bar confirms
        // it.
        click(lib, R.id.delete_btn);
        click(lib.findViewById(R.id.extra_tabbar).findViewById(R.id.delete_btn));
        host.runUntil(() -> screen(lib) instanceof PlaylistTop, 5000);
        // The host runs a little longer so that the list has settled to empty before it is read.
        host.run(500);
        assertEquals(List.of(), rows(list(lib)));
    }

    /** A song with no title is listed; a search with an apostrophe finds a song once. */
    @Test
    public void aSongWithNoTitleIsListedAndASearchWithAnApostropheFindsItOnce() throws Exception {
        File album = new File(temp.newFolder("music"), "Quiet Band/Night");
        album.mkdirs();
        // A file named "01 .mp3" gives a song with an empty title, which is listed as an empty
        // row.
        new File(album, "01 .mp3").createNewFile();
        new File(album, "02 Don't Stop.mp3").createNewFile();
        server(0, album.getParentFile().getParentFile(), "Quiet Server");
        MediaLibrary lib = open("Media Server", MediaLibrary.class);
        row(lib, "Quiet Server");
        row(lib, "Quiet Band");
        row(lib, "Night");
        host.runUntil(() -> rows(list(lib)).equals(List.of("", "Don't Stop")), 10000);
        click(lib, R.id.titlebar_return_text_btn);
        click(lib, R.id.titlebar_return_text_btn);

        // The search is run twice, to check that repeating it adds no second result.
        for (int i = 0; i < 2; i++) {
            row(lib, "Search");
            EditText field = lib.findViewById(R.id.edit_search);
            field.setText("n't");
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            host.runUntil(() -> screen(lib) instanceof ContentSearchResult
                    && rows(list(lib)).contains("Don't Stop"), 10000);
            // The host runs a moment longer so that any late or repeated answer would show as a
            // duplicate before the exact check.
            host.run(1000);
            assertEquals(List.of("Don't Stop"), rows(list(lib)));
            click(lib, R.id.titlebar_return_text_btn);
        }
    }

    /** A volume key leaves the name screen be, and the Enter key makes the playlist once. */
    @Test
    public void playlistNamedByTheEnterKeyIsMadeOnce() throws Exception {
        server(0, MUSIC, "Loop Server");
        MediaLibrary lib = open("Media Server", MediaLibrary.class);
        row(lib, "Loop Server");
        click(lib, R.id.tabbar_button_2);  // Playlists
        host.runUntil(() -> screen(lib) instanceof PlaylistTop, 5000);
        row(lib, lib.getString(R.string.M03_add_playlist));
        EditText name = lib.findViewById(R.id.edit_name);
        name.setText("Road Mix");
        // The volume key is sent to the activity while the name is filled in; the screen must stay
        // AddPlaylist.
        lib.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        lib.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        host.run(300);
        assertTrue(screen(lib) instanceof AddPlaylist);
        // Enter in the name field saves the playlist and moves on to picking a server.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        host.runUntil(() -> screen(lib) instanceof PlaylistServerList, 5000);
        try (Cursor made = lib.getContentResolver().query(LocalData.MediaLibraryPlaylist.CONTENT_URI,
                null, "title=?", new String[] {"Road Mix"}, null)) {
            // Exactly one playlist of that name is stored, so the key-down and key-up of Enter did
            // not each make one.
            assertEquals(1, made.getCount());
        }
    }

    /**
     * Twenty-six artist names in alphabetical order, one per letter, so every index letter has a
     * target.
     */
    static final String[] ALPHABET = {"Alfa", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf",
        "Hotel", "India", "Juliett", "Kilo", "Lima", "Mike", "November", "Oscar", "Papa", "Quebec",
        "Romeo", "Sierra", "Tango", "Uniform", "Victor", "Whiskey", "Xray", "Yankee", "Zulu"};

    /**
     * Copies a tree recursively into an existing folder. Files.copy fails if a file of that name
     * already exists in the target.
     */
    static void copy(File from, File to) throws Exception {
        for (File f : from.listFiles()) {
            File t = new File(to, f.getName());
            if (f.isDirectory()) {
                t.mkdir();
                copy(f, t);
            } else {
                Files.copy(f.toPath(), t.toPath());
            }
        }
    }

    /** The skin name of the image an image view shows (when enabled). */
    static String skin(Activity activity, int id) {
        // Returns null when the view has no drawable.
        Drawable image = ((ImageView) activity.findViewById(id)).getDrawable();
        if (image instanceof StateListDrawable) {
            StateListDrawable states = (StateListDrawable) image;
            // For a state list, the drawable chosen for the enabled state is the one whose
            // resource is named.
            image = states.getStateDrawable(states.findStateDrawableIndex(new int[] {android.R.attr.state_enabled}));
        }
        return image == null ? null
                : new SkinOperation(activity).findResourceName(shadowOf(image).getCreatedFromResId());
    }

    <T extends Activity> T open(String label, Class<T> type) throws Exception {
        // Home is started only when it is not already current, so a test may call open again from
        // Home.
        if (!(host.current() instanceof Home)) {
            startHome();
        }
        return open(host, label, type);
    }

    /** From Home, taps the source icon with this label and waits for its screen. */
    static <T extends Activity> T open(Host host, String label, Class<T> type) throws Exception {
        // Each status reply builds the icons anew; the finger comes down once they are laid out.
        host.runUntil(() -> {
            ControlView icons = host.current().findViewById(R.id.home_control);
            // The icons must be laid out with a real width, because the tap is aimed at an icon's
            // centre computed from its bounds.
            return host.dialog() == null && icons.getChildCount() > 0 && !icons.isLayoutRequested()
                    && icons.getChildAt(0).getWidth() > 0;
        }, 15000);
        ControlView icons = host.current().findViewById(R.id.home_control);
        View icon = find(icons, label);
        // The centre of the icon in the control's own coordinates, since touch is sent to the
        // control.
        float x = icon.getLeft() + icon.getWidth() / 2f, y = icon.getTop() + icon.getHeight() / 2f;
        touch(icons, MotionEvent.ACTION_DOWN, x, y);
        touch(icons, MotionEvent.ACTION_UP, x, y);
        T activity = host.runUntil(type, 5000);
        // Waits for the content player stub to finish its pending work before the screen is handed
        // back.
        ContentPlayer.await();
        return activity;
    }

    /** The screen shown in the library's screen_root. */
    static View screen(Activity lib) {
        // The library shows one screen at a time, as the first child of screen_root; this changes
        // as the user navigates.
        return ((ViewGroup) lib.findViewById(R.id.screen_root)).getChildAt(0);
    }

    static ListView list(Activity lib) {
        // Each screen keeps its list under android.R.id.list, so the result follows whichever
        // screen is current.
        return (ListView) screen(lib).findViewById(android.R.id.list);
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titlebar_title)).getText().toString();
    }

    /** The main texts of the list's visible rows, header rows left out. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Child i holds adapter position getFirstVisiblePosition() + i. With one header and the
        // list scrolled to the top, child 0 is the header and is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only visible rows of the library's row type count, so hidden rows and other views
            // are left out.
            if (list.getFirstVisiblePosition() + i >= list.getHeaderViewsCount()
                    && row instanceof ListItemWithHeaderView && row.getVisibility() == View.VISIBLE) {
                rows.add(((ListItemWithHeaderView) row).getMainTextView().getText().toString());
            }
        }
        return rows;
    }

    void row(Activity activity, String text) {
        row(host, activity, text);
    }

    /** Taps the row of the list on screen that shows this text, once no dialog (a progress) covers it. */
    static void row(Host host, Activity activity, String text) {
        // Polls for up to 10 seconds until no dialog is shown and the row with that text exists,
        // because taps under a progress dialog would be lost.
        host.runUntil(() -> host.dialog() == null && find(list(activity), text) != null, 10000);
        ListView list = list(activity);
        View row = find(list, text);
        // performItemClick needs the adapter position and id, not the child index.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Gives the click's handlers time to run before the caller's next step.
        host.run(300);
    }

    /** The child of the group that shows this text. */
    static View find(ViewGroup group, String text) {
        // Only direct children are searched, and the first one whose texts include the string
        // wins; null means no such child.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (texts(group.getChildAt(i)).contains(text)) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger pulls the list down from its top and lets go. */
    void pull(View view) {
        float x = view.getWidth() / 2f;
        // The pull starts 10 px below the top and moves down by 290 px in two steps before letting
        // go at 300.
        touch(view, MotionEvent.ACTION_DOWN, x, 10);
        touch(view, MotionEvent.ACTION_MOVE, x, 40);
        touch(view, MotionEvent.ACTION_MOVE, x, 300);
        touch(view, MotionEvent.ACTION_UP, x, 300);
        // Lets the refresh start before the caller waits for the new rows.
        host.run(300);
    }

    /** A finger drags the row by its handle (the action icon) onto the other row. */
    static void drag(Host host, ListView list, View row, View onto) {
        Rect handle = new Rect();
        ((ListItemWithHeaderView) row).getActionImageView().getGlobalVisibleRect(handle);
        Rect frame = new Rect();
        list.getGlobalVisibleRect(frame);
        // Subtracting the list's global left edge gives an x inside the list, since touch events
        // go to the list.
        float x = handle.centerX() - frame.left;
        // Row tops are already relative to the list, so the y values need no conversion.
        float from = row.getTop() + row.getHeight() / 2f;
        float to = onto.getTop() + onto.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, from);
        // A move halfway, then a pause, then the move onto the target, with short host runs
        // between them, lets the list follow the drag in steps rather than a single jump.
        touch(list, MotionEvent.ACTION_MOVE, x, from + (to - from) / 2);
        host.run(100);
        touch(list, MotionEvent.ACTION_MOVE, x, to);
        host.run(100);
        touch(list, MotionEvent.ACTION_UP, x, to);
        host.run(300);
    }

}
