/*
 * Runs the playback screens against the simulated speaker. Each test sets speaker state, waits
 * with host.runUntil until the screen shows it, then clicks a control and waits until the
 * speaker's state records the command. The AirPlay test opens its screen from Home's now-playing
 * button and expects it to close when the source or the power changes. The other test runs the
 * same steps on the Dock and USB screens in turn: source, track info and art, transport, repeat,
 * shuffle, volume and mute.
 */
package com.zendanor.Cocoon;

import static com.zendanor.Cocoon.HomeTest.loaded;
import static com.zendanor.Cocoon.HomeTest.position;
import static com.zendanor.Cocoon.HomeTest.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zendanor.Cocoon.home.ControlView;
import com.zendanor.Cocoon.widget.MuteButton;
import com.zendanor.Cocoon.widget.StylishSeekBar;
import com.zendanor.Cocoon.widget.TextResizeView;

import org.junit.Test;

/** The AirPlay, Dock and USB playback screens. */
public class PlaybackTest extends AppTest {

    @Test
    public void airPlayShowsVolumeMuteTimerAndClosesWhenSourceOrPowerChanges() {
        Home home = startHome();
        ControlView icons = loaded(host, null);
        speaker().set("name.AIRPLAY", "AirPlay");
        speaker().set("function", "AIRPLAY");
        speaker().set("playStatus", "Play");
        // Sleep end is one second short of 15 minutes from now, so the check below expects the
        // remaining 14:59 to show as "15 min".
        speaker().set("sleepEnd", String.valueOf(System.currentTimeMillis() + 15 * 60000L - 1000));

        // Something plays over AirPlay: Home's now-playing button opens its screen.
        View nowPlaying = home.findViewById(R.id.home_new_now_playing);
        host.runUntil(() -> nowPlaying.getVisibility() == View.VISIBLE, 10000);
        click(nowPlaying);
        AirPlay airPlay = host.runUntil(AirPlay.class, 5000);
        host.runUntil(() -> "AirPlay".equals(text(airPlay, R.id.titlebar_title)), 10000);
        host.runUntil(() -> "15 min".equals(text(airPlay, R.id.timer_time)), 10000);
        assertEquals(View.VISIBLE, airPlay.findViewById(R.id.timer).getVisibility());

        volumeAndMuteReachTheSpeaker(airPlay, 40);

        // Another source on the speaker closes the screen.
        speaker().set("function", "IRADIO");
        host.runUntil(Home.class, 10000);

        // So does standby.
        speaker().set("function", "AIRPLAY");
        // The ControlView is fetched again after returning to Home, with the old one passed in,
        // and the returned view replaces it.
        icons = loaded(host, icons);
        host.runUntil(() -> home.findViewById(R.id.home_new_now_playing).getVisibility() == View.VISIBLE, 10000);
        click(home, R.id.home_new_now_playing);
        AirPlay again = host.runUntil(AirPlay.class, 5000);
        // Waiting for the slider makes sure the second AirPlay screen has loaded before standby is
        // set, so the return to Home below follows from power 0.
        host.runUntil(() -> again.findViewById(R.id.volumecontrol_slider).getVisibility() == View.VISIBLE, 10000);
        speaker().set("power", "0");
        host.runUntil(Home.class, 10000);
    }

    @Test
    public void dockAndUsbSetTheSourceAndDriveTheTransport() {
        startHome();
        ControlView icons = loaded(host, null);
        // Each row holds the label tapped among Home's icons, the exact activity class expected to
        // open, and the speaker function that screen should set.
        Object[][] screens = {{"Dock", Dock.class, "IDEVICE"}, {"USB", Usb.class, "USB"}};
        for (Object[] screen : screens) {
            // The previous pass leaves repeat at "One" and mute at "On". These are reset so that
            // one repeat click again gives "One" and one mute click gives "On".
            speaker().set("repeat", "Off");
            speaker().set("mute", "Off");
            tap(host, icons, position(icons, (String) screen[0]));
            // screen[1] is a Class, so == accepts only that exact activity class.
            host.runUntil(() -> screen[1] == host.current().getClass(), 5000);
            Activity player = host.current();
            waitSpeaker("function", (String) screen[2]);
            waitSpeaker("playStatus", "Play");

            // The speaker's track: artist, song, album, and its cover art.
            host.runUntil(() -> "First Song".equals(info(player, R.id.info_text2)), 10000);
            assertEquals("Loop Band", info(player, R.id.info_text1));
            assertEquals("Local Host", info(player, R.id.info_text3));
            ImageView art = player.findViewById(R.id.coverart_image);
            host.runUntil(() -> art.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) art.getDrawable()).getBitmap().getWidth() == 16, 10000);  // the speaker's 16x16 art

            // The track index goes from 0 to 1 and back to 0, and each step is checked both on the
            // speaker and in the song title.
            click(player, R.id.skip_forward);
            waitSpeaker("track", "1");
            host.runUntil(() -> "Second Song".equals(info(player, R.id.info_text2)), 10000);
            click(player, R.id.skip_previous);
            waitSpeaker("track", "0");
            host.runUntil(() -> "First Song".equals(info(player, R.id.info_text2)), 10000);
            click(player, R.id.play_pause);
            waitSpeaker("playStatus", "Pause");
            click(player, R.id.repeat);
            waitSpeaker("repeat", "One");
            View shuffle = player.findViewById(R.id.shuffle);
            if (player instanceof Dock) {
                assertEquals(View.INVISIBLE, shuffle.getVisibility());  // the dock has no shuffle
            } else {
                click(shuffle);
                waitSpeaker("random", "On");
            }

            StylishSeekBar slider = player.findViewById(R.id.volumecontrol_slider);
            // The expected volume is read back from the slider after sliding, so it matches even
            // if the slider clamps the +10 at its maximum.
            slide(slider, slider.getProgress() + 10);
            waitSpeaker("volume", String.valueOf(slider.getProgress()));
            MuteButton mute = player.findViewById(R.id.volume_mute);
            click(mute.getChildAt(0));
            waitSpeaker("mute", "On");

            // After the player is finished, the icons are reloaded so that the next pass taps a
            // view Home currently shows.
            player.finish();
            icons = loaded(host, icons);
        }
    }

    /**
     * The view must be a TextResizeView; any other view type fails the test with a
     * ClassCastException.
     */
    static String info(Activity player, int id) {
        return ((TextResizeView) player.findViewById(id)).getText().toString();
    }
}
