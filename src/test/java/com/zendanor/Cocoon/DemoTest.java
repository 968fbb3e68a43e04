/*
 * Checks demo mode, entered from the Wi-Fi-off dialog. Home runs against the app's built-in demo
 * device: it shows that device's name and volume, refuses mute, and lists the demo media servers.
 * No command reaches the test speaker at any point.
 */
package com.zendanor.Cocoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.Cocoon.home.ControlItem;
import com.zendanor.Cocoon.medialibrary.pulltorefresh.PullToRefreshListView;
import com.zendanor.Cocoon.widget.StylishSeekBar;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Demo mode, against the built-in demo device. */
public class DemoTest extends AppTest {
    @Test
    public void demoFromTheNoSpeakerDialogRunsHomeAgainstTheDemoDevice() {
        ((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        host.launch(Boot.class);
        host.runUntil(() -> host.dialog() != null, 10000);
        AlertDialog choice = (AlertDialog) host.dialog();
        assertEquals(host.app.getString(R.string.P01_message), shadowOf(choice).getMessage().toString());
        // The negative button of this dialog is Demo.
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Home shows the demo device's state, read from the bundled replies.
        Home home = host.runUntil(Home.class, 10000);
        // Two seconds let Home read the demo device's replies before its name and volume are
        // checked.
        host.run(2000);
        assertEquals(host.app.getString(R.string.demo_friendly_name),
                ((TextView) home.findViewById(R.id.titlebar_title)).getText().toString());
        StylishSeekBar slider = home.findViewById(R.id.volumecontrol_slider);
        assertEquals(20, slider.getProgress());
        slider.setProgress(33, true);
        // Polling reads the volume back; it runs on a real-time timer, every 500 ms.
        long end = System.currentTimeMillis() + 2500;
        // Waits 2.5 s on the wall clock, five polling periods, because that timer runs on real
        // time, not host time.
        host.runUntil(() -> System.currentTimeMillis() > end, 60000);
        assertEquals(33, slider.getProgress());

        // Mute needs a device.
        click(((ViewGroup) home.findViewById(R.id.volume_mute)).getChildAt(0));
        // The P04 dialog is already showing right after the click, with no run in between.
        AlertDialog notInDemo = (AlertDialog) host.dialog();
        assertEquals(host.app.getString(R.string.P04_message), shadowOf(notInDemo).getMessage().toString());
        notInDemo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The demo media library lists its servers.
        ViewGroup icons = home.findViewById(R.id.home_control);
        String library = host.app.getString(ControlItem.Type.MediaLibrary.getName());
        int icon = 0;
        // Finds the media library icon by its label among each child's texts, then taps it through
        // Home's onTouch with that index.
        while (!texts(icons.getChildAt(icon)).contains(library)) {
            icon++;
        }
        home.onTouch(icon);
        MediaLibrary media = host.runUntil(MediaLibrary.class, 10000);
        ListView servers = ((PullToRefreshListView) media.findViewById(R.id.pull_refresh_list))
                .getRefreshableView();
        // Waits until the adapter holds at least two rows, enough for both demo servers.
        host.runUntil(() -> servers.getAdapter() != null && servers.getAdapter().getCount() >= 2, 10000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < servers.getAdapter().getCount(); i++) {
            names.addAll(texts(servers.getAdapter().getView(i, null, servers)));
        }
        assertTrue(names.toString(), names.containsAll(List.of("Demo Music Server", "Demo Home Server")));
        // In demo mode the speaker received nothing at all.
        assertTrue(speaker().received.isEmpty());
    }
}
