/*
 * Exercises internet radio end to end. Home's icons open Iradio, which browses a radio directory
 * served by an HttpServer at net(9), tunes the speaker to a station, saves it as a speaker preset
 * or an app favourite, and plays a Home preset. Each test starts the directory in @Before; @After
 * stops it and deletes the saved stations from the content provider, which keeps them from one
 * test to the next. The helpers find rows by the text in their R.id.text view, wait for rows with
 * host.runUntil, and tap through click so that the app's own handlers run.
 */
package com.zendanor.Cocoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zendanor.Cocoon.home.ControlItem;
import com.zendanor.Cocoon.widget.TextResizeView;
import com.zendanor.CocoonLib.provider.LocalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.RadioDirectory;

/** Internet radio, against the radio directory stand-in. */
public class IradioTest extends AppTest {
    /**
     * The directory server of the current test. The unreachable test stops it early, before Home
     * opens.
     */
    private HttpServer mDirectory;

    @Before
    public void startDirectory() throws Exception {
        // Started at net(9) before each test. The station URLs the speaker receives point there,
        // on port 80.
        mDirectory = RadioDirectory.start(net(9));
    }

    @After
    public void stopDirectory() {
        // Stops at once, with a delay of 0.
        mDirectory.stop(0);
        // The app keeps one database for the process, which outlives a test here.
        host.app.getContentResolver().delete(LocalData.RadioStation.CONTENT_URI, null, null);
    }

    /** Taps the Home icon of the given type, as ControlView reports a tap to its listener. */
    private void tapIcon(Home home, ControlItem.Type type) {
        ViewGroup icons = home.findViewById(R.id.home_control);
        for (int i = 0; i < icons.getChildCount(); i++) {
            // Home's getItem(i) follows the grid index, so the first item of the wanted type gives
            // the icon to tap.
            if (home.getItem(i).type == type) {
                // Calls Home's onTouch directly rather than sending touch events, so the grid does
                // not need to be laid out.
                home.onTouch(i);
                host.run(300);
                return;
            }
        }
        // Fails with the type's name when no icon has that type.
        throw new AssertionError("no icon " + type);
    }

    /** The texts of the rows in the list with the given id. */
    private List<String> rows(int listId) {
        ViewGroup list = host.current().findViewById(listId);
        List<String> texts = new ArrayList<>();
        // If the list is not on the current screen, the result is empty rather than an error, so
        // waitRows can keep polling while the screen changes.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            // Only visible rows that have a text view are counted.
            if (text != null && list.getChildAt(i).getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private List<String> waitRows(int listId, String row) {
        // Polls for up to 15 s until the row appears, then reads the rows again.
        host.runUntil(() -> rows(listId).contains(row), 15000);
        return rows(listId);
    }

    private void tapRow(int listId, String row) {
        ViewGroup list = host.current().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            // Taps the first row whose text matches exactly. Unlike rows(), this does not skip
            // hidden rows.
            if (text != null && text.getText().toString().equals(row)) {
                click(list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no row " + row + " in " + rows(listId));
    }

    private String title() {
        return ((TextView) host.current().findViewById(R.id.titlebar_title)).getText().toString();
    }

    /** Home → internet radio: the station list opens on the directory's first level. */
    private void openStationList() {
        // The list is ready once the directory's first level contains Many Stations.
        tapIcon(startHome(), ControlItem.Type.Iradio);
        host.runUntil(Iradio.class, 5000);
        waitRows(R.id.setup_items, "Many Stations");
    }

    /** Token, login list, a folder of 25 stations loaded in two pages, back. */
    @Test
    public void browseDirectoryPagesThroughAFolderAndGoesBack() {
        openStationList();
        // Only the first four rows are checked, in the directory's order.
        assertEquals(List.of("Genres", "Locations", "Many Stations", "Test Radio One"),
                rows(R.id.setup_items).subList(0, 4));

        tapRow(R.id.setup_items, "Many Stations");
        // Waiting for Paging Station 25 covers the second page. The count of 25 shows that both
        // pages were appended with no repeats.
        List<String> stations = waitRows(R.id.setup_items, "Paging Station 25");
        assertEquals("Paging Station 01", stations.get(0));
        assertEquals(25, stations.stream().filter(s -> s.startsWith("Paging")).count());
        assertEquals("Many Stations", title());

        // Return goes up one level, and the top-level rows are there at once, with no wait.
        click(host.current(), R.id.titlebar_return_text_btn);
        assertTrue(rows(R.id.setup_items).contains("Genres"));
    }

    /** No directory: the P17 notice, and OK leaves internet radio for Home. */
    @Test
    public void unreachableDirectoryShowsNoticeAndGoesHome() {
        // Stopped before Home opens, so the first directory request fails.
        mDirectory.stop(0);
        tapIcon(startHome(), ControlItem.Type.Iradio);
        host.runUntil(() -> host.dialog() != null, 15000);
        AlertDialog dialog = (AlertDialog) host.dialog();
        assertEquals(host.app.getString(R.string.P17_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // OK on the notice leaves internet radio and returns to Home.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        host.runUntil(Home.class, 5000);
    }

    /** Station list → a station: now playing once the speaker has its stream. */
    private void playStation(String name) {
        tapRow(R.id.setup_items, name);
        // The add-preset button, present and visible, marks the playback screen. Both checks are
        // needed because the view can exist while hidden.
        host.runUntil(() -> host.current().findViewById(R.id.add_preset) != null
                && host.current().findViewById(R.id.add_preset).getVisibility() == View.VISIBLE, 15000);
    }

    /** The now-playing lines of the playback views. */
    private String playInfo(int id) {
        // The playback lines are TextResizeView.
        return ((TextResizeView) host.current().findViewById(id)).getText().toString();
    }

    /** The station goes to the speaker, which fetches its stream; playback shows it. */
    @Test
    public void playStationTunesTheSpeakerAndShowsNowPlaying() {
        openStationList();
        playStation("Test Radio One");

        assertEquals("Test Radio One", speaker().get("vtunerTitle"));
        assertEquals("mtMp3", speaker().get("vtunerMimeType"));
        // startsWith checks the host, port 80 and the /stream/ path, not the station id.
        assertTrue(speaker().get("vtunerURL").startsWith("http://" + net(9) + ":80/stream/"));
        assertEquals("Play", speaker().get("playStatus"));
        assertEquals("Test Radio One", playInfo(R.id.info_text2));
        // The tab bar is hidden on the playback screen.
        assertEquals(View.GONE, host.current().findViewById(R.id.iradio_tabbar).getVisibility());
    }

    private TextView view(int id) {
        return host.current().findViewById(id);
    }

    /** The playing station is kept as speaker preset 2 and as an app favourite, once. */
    @Test
    public void saveStationToSpeakerPresetAndFavourites() {
        openStationList();
        playStation("Test Radio One");

        // The first add_preset opens the sheet, and its preset 2 slot is picked.
        click(view(R.id.add_preset));
        assertEquals("Preset 2", view(R.id.preset2).getText().toString());
        click(view(R.id.preset2));
        // waitSpeaker waits until the speaker stores the station as IRADIO2. The command that
        // saves it is SetNetControl=ADDPRESET2.
        waitSpeaker("station.IRADIO2", "Test Radio One");
        assertTrue(speaker().received.contains("SetNetControl=ADDPRESET2"));

        click(view(R.id.add_preset));
        // Saving in the app closes the sheet, so add_preset_view is GONE.
        click(view(R.id.preset_on_app));
        assertEquals(View.GONE, host.current().findViewById(R.id.add_preset_view).getVisibility());
        // The same station again is refused.
        click(view(R.id.add_preset));
        click(view(R.id.preset_on_app));
        // A second save of the same station is refused with P21.
        AlertDialog dialog = (AlertDialog) host.dialog();
        assertEquals(host.app.getString(R.string.P21_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Cancel closes the sheet, which is still open after the refusal.
        click(view(R.id.preset_cancel));

        click(view(R.id.titlebar_return_text_btn));
        // Tab 3 is the favourites list, where the station appears exactly once.
        click(host.current(), R.id.tabbar_button_3);
        assertEquals(List.of("Test Radio One"), rows(R.id.favorites_items));
    }

    /** A favourite is listed, played, renamed and deleted. */
    @Test
    public void favouriteIsListedPlayedRenamedAndDeleted() {
        // Writes the favourite straight into the provider, giving every listed text column a value
        // and then setting name, mime type, id and URL.
        ContentValues station = new ContentValues();
        for (String column : new String[] {"fomat", "location", "description", "bookmark",
                "website_url", "station_logo", "station_location"}) {
            station.put(column, "");
        }
        station.put("name", "Loopback FM");
        station.put("mime_type", "mtMp3");
        station.put("station_id", "11");
        // Loopback FM is the directory's eleventh entry (stubs/data/radio.txt).
        station.put("station_url", "http://" + net(9) + ":80/stream/11");
        // Inserted before Home opens, so the favourites tab lists it.
        host.app.getContentResolver().insert(LocalData.RadioStation.CONTENT_URI, station);

        openStationList();
        click(host.current(), R.id.tabbar_button_3);
        assertEquals(List.of("Loopback FM"), rows(R.id.favorites_items));

        tapRow(R.id.favorites_items, "Loopback FM");
        // The favourite plays from its stored URL.
        waitSpeaker("playStatus", "Play");
        assertEquals("Loopback FM", speaker().get("vtunerTitle"));
        host.runUntil(() -> playInfo(R.id.info_text2).equals("Loopback FM"), 10000);
        // A favourite is not offered for saving again.
        assertEquals(View.GONE, host.current().findViewById(R.id.add_preset).getVisibility());

        click(view(R.id.titlebar_return_text_btn));
        ViewGroup list = host.current().findViewById(R.id.favorites_items);
        // btn_next on the row opens the edit screen, with the current name filled in.
        click(list.getChildAt(0).findViewById(R.id.btn_next));
        assertEquals("Loopback FM", view(R.id.edit_name).getText().toString());
        view(R.id.edit_name).setText("Loop FM");
        // Return saves the new name.
        click(view(R.id.titlebar_return_text_btn));
        assertEquals(List.of("Loop FM"), rows(R.id.favorites_items));

        list = host.current().findViewById(R.id.favorites_items);
        click(list.getChildAt(0).findViewById(R.id.btn_next));
        click(view(R.id.delete_preset));
        // The list is looked up again after each change, because its rows are rebuilt.
        list = host.current().findViewById(R.id.favorites_items);
        // With no favourites left, the list holds a single text row that starts with the
        // no-favorites message.
        assertEquals(1, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(0)).getText().toString()
                .startsWith(host.app.getString(R.string.I14_2_no_favorites)));
    }

    /** Home's presets sheet → preset 2 plays on the speaker and PresetPlayback shows it. */
    @Test
    public void homePresetPlaysOnTheSpeaker() {
        // Preset 2 on the speaker holds Loopback Talk before Home opens.
        speaker().set("station.IRADIO2", "Loopback Talk");
        Home home = startHome();
        // The sheet's labels are the source names Home asks for as it opens.
        host.runUntil(() -> ReflectionHelpers.getField(home, "mSourceName") != null, 10000);
        // IradioPresets opens the presets sheet on Home; topmost takes preset2 from the newest
        // layer.
        tapIcon(home, ControlItem.Type.IradioPresets);
        TextView preset2 = (TextView) HomeTest.topmost(home, R.id.preset2);
        assertEquals("Preset 2", preset2.getText().toString());
        click(preset2);

        host.runUntil(Iradio.class, 5000);
        waitSpeaker("function", "IRADIO2");
        // Playing a preset switches the speaker's input source to IRADIO2.
        assertTrue(speaker().received.contains("SetInputSource=IRADIO2"));
        // Playback shows the station name in info_text2 and the preset label in info_text1.
        host.runUntil(() -> playInfo(R.id.info_text2).equals("Loopback Talk")
                && playInfo(R.id.info_text1).equals("Preset 2"), 10000);
        // The title is the internet radio name, not the station's name.
        assertEquals(host.app.getString(R.string.I13_internet_radio), title());
    }
}
