/*
 * Drives the app from launch through Boot and checks each way it can start: a first run that asks
 * for the language and room name, a choice between two speakers, no speaker found, Wi-Fi off, and
 * a reconnect after the speaker drops while the app is away. The tests share the host, the speaker
 * list and the helpers from AppTest. Each test waits with runUntil for the screen or dialog the
 * app should reach before it acts, so the waits follow the order in which the app moves through
 * its screens. runUntilScreen is the common wait for the Setting steps.
 */
package com.zendanor.Cocoon;

import static com.zendanor.Cocoon.HomeTest.loaded;
import static com.zendanor.Cocoon.HomeTest.position;
import static com.zendanor.Cocoon.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.Cocoon.adapter.DeviceAdapter;
import com.zendanor.Cocoon.home.ControlView;
import com.zendanor.Cocoon.setup.BootControlDeviceSetting;
import com.zendanor.Cocoon.setup.BootSettingLanguageList;
import com.zendanor.Cocoon.setup.FirstSetupSetting;
import com.zendanor.Cocoon.setup.FriendlyRenameSetting;
import com.zendanor.Cocoon.util.AppSettings;
import com.zendanor.Cocoon.util.command.Language;
import com.zendanor.Cocoon.widget.ActivityEx;
import com.zendanor.Cocoon.widget.CommonAlertDialog;
import com.zendanor.Cocoon.widget.StylishSeekBar;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import java.util.List;
import java.util.Locale;

import stubs.Speaker;

/** The start, choosing a speaker, no speaker, and reconnecting. */
public class ConnectionTest extends AppTest {
    /** Runs the app until Setting shows a screen of this type. */
    <T extends View> T runUntilScreen(Class<T> type) {
        // Waits up to 30 s until both hold: the current activity is a Setting, and the view
        // screen() returns for it is of the wanted type. A Setting that still shows an earlier
        // step does not count.
        host.runUntil(() -> host.current() instanceof Setting
                && type.isInstance(screen((Setting) host.current())), 30000);
        host.run(1500);  // the screen reads from the speaker
        // The screen is read again after the 1.5 s run, so the cast holds only if Setting still
        // shows the same type. If it has moved on, the cast throws ClassCastException.
        return type.cast(screen((Setting) host.current()));
    }

    @Test
    public void firstRunAsksLanguageThenRoomNameThenShowsHome() {
        // The default locale is JVM-wide, so it is saved here and restored in the finally block;
        // otherwise it would leak into later tests.
        Locale system = Locale.getDefault();
        Locale.setDefault(new Locale("eo"));  // a system language the app does not offer
        // The first speaker gets languageSet "0" here, while the speakers added in other tests get
        // "1". The test expects "0" to send Boot into the language step.
        speaker().set("languageSet", "0");
        try {
            host.launch(Boot.class);
            BootSettingLanguageList languages = runUntilScreen(BootSettingLanguageList.class);
            ListView list = languages.findViewById(R.id.language_list_view);
            // The row is found by the German name as the app's resources render it, not by
            // position, so it does not depend on the order of the list.
            String german = Language.Type.GER.getResString(host.app);
            int row = 0;
            while (!german.equals(list.getAdapter().getItem(row))) {
                row++;
            }
            // Passes the row's own view, with the row as both position and id, the way a tap on
            // that row reports it.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

            FriendlyRenameSetting rename = runUntilScreen(FriendlyRenameSetting.class);
            // The choice is checked on both sides: the language code the app stores and the
            // language value the speaker holds. The speaker must also have received its own time
            // zone in a SetClockTimeZone command.
            assertEquals("de", AppSettings.getLanguage(host.app));
            assertEquals("GER", speaker().get("language"));
            assertTrue(speaker().received.contains("SetClockTimeZone=" + speaker().get("timeZone")));
            ((EditText) rename.findViewById(R.id.edit_name)).setText("Kitchen");
            // Next on the title bar sends the typed name. Waiting for Home gives the rename time
            // to reach the speaker before friendlyName is read.
            click(host.current(), R.id.titlebar_next_text_btn);
            host.runUntil(Home.class, 10000);
            assertEquals("Kitchen", speaker().get("friendlyName"));
        } finally {
            // Restored even when an assertion fails.
            Locale.setDefault(system);
        }
    }

    @Test
    public void severalSpeakersLetTheUserChooseOne() throws Exception {
        // A second speaker at net(2), marked as already set up, joins the shared speaker list.
        Speaker second = new Speaker(net(2));
        second.set("languageSet", "1");
        second.start();
        speakers.add(second);
        // The stubs.speakers property lists both addresses, comma separated, as the speakers the
        // search finds.
        System.setProperty("stubs.speakers", net(1) + "," + net(2));

        host.launch(Boot.class);
        BootControlDeviceSetting picker = runUntilScreen(BootControlDeviceSetting.class);
        ListView list = picker.findViewById(R.id.device_list_view);
        int row = 0;
        // The list items are DeviceAdapter.DispDevice. The row is chosen by the friendly name the
        // second speaker reports, "Speaker 2".
        while (!((DeviceAdapter.DispDevice) list.getAdapter().getItem(row)).getDevice()
                .getFriendlyName().equals("Speaker 2")) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        Home home = toHome();
        // One search: after the pick the boot goes on, and does not start over.
        assertEquals(List.of("GetFriendlyName"), speaker().received);
        // Cleared so that the checks below count only commands sent once Home is up.
        speaker().received.clear();
        ((StylishSeekBar) home.findViewById(R.id.volumecontrol_slider)).setProgress(33, true);
        // The slider value of 33 must reach the speaker that was picked.
        host.runUntil(() -> "33".equals(second.get("volume")), 10000);
        // Polling runs on a real-time timer, every 500 ms: give it time to reach a speaker.
        long end = System.currentTimeMillis() + 1500;
        // A wall-clock deadline lets 1.5 s of real time pass, three polling periods, while the
        // host keeps running.
        host.runUntil(() -> System.currentTimeMillis() > end, 60000);
        // The speaker that was not picked must get no Set command and no GetMVStatus poll. The
        // failure message lists what it did receive.
        assertFalse(speaker().received.toString(), speaker().received.stream()
                .anyMatch(c -> c.startsWith("Set") || c.startsWith("GetMVStatus")));
        // Its volume stays at "20", untouched by the slider.
        assertEquals("20", speaker().get("volume"));
    }

    @Test
    public void noSpeakerOpensFirstSetup() {
        // An empty list means the search finds no speaker.
        System.setProperty("stubs.speakers", "");
        host.launch(Boot.class);
        FirstSetupSetting setup = runUntilScreen(FirstSetupSetting.class);
        // All three options must be among the texts on the screen, in any order. The failure
        // message shows what was seen.
        List<String> seen = texts(setup);
        assertTrue(seen.toString(), seen.containsAll(List.of(host.app.getString(R.string.S05_devices),
                host.app.getString(R.string.S05_demo), host.app.getString(R.string.S05_about))));
        assertEquals(host.app.getString(R.string.S05_setup),
                ((TextView) host.current().findViewById(R.id.titlebar_title)).getText().toString());
    }

    @Test
    public void wifiOffAsksDemoOrExit() {
        ((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        host.launch(Boot.class);
        // The dialog comes up without any search, so GetFriendlyName never reaches the speaker.
        host.runUntil(() -> host.dialog() != null, 10000);
        AlertDialog dialog = (AlertDialog) host.dialog();
        assertEquals(host.app.getString(R.string.P01_message), shadowOf(dialog).getMessage().toString());
        assertEquals(host.app.getString(R.string.P01_demo),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(speaker().received.contains("GetFriendlyName"));
        // Left now, Android keeps the screen's state, the dialog's with it, in a parcel.
        Bundle state = new Bundle();
        // Saves the activity state through the instrumentation, then writes it to a Parcel and
        // reads it back. Anything in the dialog's arguments that cannot be parcelled would fail
        // here.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(host.current(), state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds to the start before reading. Without this, createFromParcel would begin at the
        // end of what was written.
        parcel.setDataPosition(0);
        Bundle kept = Bundle.CREATOR.createFromParcel(parcel);
        // The class loader is set before the nested bundles are read, so that the app's
        // CommonAlertDialog class can be found when it is unparcelled.
        kept.setClassLoader(Boot.class.getClassLoader());
        // Activity keeps its managed dialogs under android:savedDialogs, each dialog's arguments
        // under android:dialog_args_ plus the dialog id. Here that id is the string resource of
        // the message.
        Bundle args = kept.getBundle("android:savedDialogs").getBundle("android:dialog_args_" + R.string.P01_message);
        args.setClassLoader(Boot.class.getClassLoader());
        // The CommonAlertDialog stored under ActivityEx.SHOW_DIALOG comes back as a Serializable
        // that still carries the message id.
        assertEquals(R.string.P01_message, ((CommonAlertDialog) args.getSerializable(ActivityEx.SHOW_DIALOG)).getMsgId());

        assertEquals(host.app.getString(R.string.P01_exit),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Exit ends the app: after 300 ms the host has no current activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
        assertNull(host.current());
    }

    @Test
    public void lostConnectionOnResumeReconnects() throws Exception {
        // The speaker is stopped between leave and comeBack, so the resumed Home finds it gone.
        Home home = startHome();
        host.leave();
        speaker().stop();
        host.comeBack();
        // A ProgressDialog shows while the app tries to reach the speaker. The wait skips it and
        // stops at the error dialog that follows.
        host.runUntil(() -> host.dialog() != null && !(host.dialog() instanceof ProgressDialog), 15000);
        AlertDialog error = (AlertDialog) host.dialog();
        assertEquals(host.app.getString(R.string.P02_message), shadowOf(error).getMessage().toString());

        // A new speaker on the same address net(1) takes the first slot of the shared list.
        Speaker back = new Speaker(net(1));
        back.set("languageSet", "1");
        back.start();
        speakers.set(0, back);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a Home that is not the old one, because the reconnect builds a new Home.
        host.runUntil(() -> host.current() instanceof Home && host.current() != home, 30000);
        host.run(1000);
        assertTrue(home.isDestroyed());
        assertNull(host.dialog());
        // GetMVStatus on the new speaker shows that the new Home polls it.
        assertTrue(back.received.contains("GetMVStatus"));

        // The host holds the new Home alone, and it polls: a change on the speaker shows.
        assertEquals(1, host.screens().stream().filter(s -> s instanceof Home).count());
        // A volume change made on the speaker side, not in the app.
        back.set("volume", "33");
        Home again = (Home) host.current();
        // The slider can reach 33 only through polling, since nothing in the app set that value.
        host.runUntil(() -> ((StylishSeekBar) again.findViewById(R.id.volumecontrol_slider)).getProgress() == 33, 10000);
    }

    /** A reconnect from the USB screen that finds no speaker leaves no network check behind. */
    @Test
    public void reconnectFromAScreenThatFindsNothingEndsItsCheck() {
        startHome();
        ControlView icons = loaded(host, null);
        tap(host, icons, position(icons, "USB"));
        Usb usb = host.runUntil(Usb.class, 5000);
        // Gives the USB screen a second to start before the app is left.
        host.run(1000);
        host.leave();
        speaker().stop();
        host.comeBack();
        host.runUntil(() -> host.dialog() != null && !(host.dialog() instanceof ProgressDialog), 15000);
        ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reconnect must finish the USB screen.
        host.runUntil(usb::isDestroyed, 30000);
        // Past the 6 s of the USB screen's network check.
        long end = System.currentTimeMillis() + 8000;
        // Waits on the wall clock, because the check runs on real time.
        host.runUntil(() -> System.currentTimeMillis() > end, 60000);
        // The USB screen must not come back once the check's time has passed.
        assertFalse(host.current() instanceof Usb);
    }
}
