/*
 * Checks a cold start. Boot shows its splash, loading text and progress bar, then Home asks the
 * speaker for its name. After the host is closed and replaced, a second start goes straight to
 * Home, and its polling picks up a volume and source set on the speaker without any tap.
 */
package com.zendanor.Cocoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zendanor.Cocoon.widget.StylishProgressBar;
import com.zendanor.Cocoon.widget.StylishSeekBar;

import org.junit.Test;

import stubs.Host;

/** The start. */
public class StartTest extends AppTest {
    @Test
    public void bootShowsSplashThenHomeWithTheSpeaker() {
        Boot boot = (Boot) host.launch(Boot.class);
        host.run(200);
        assertEquals(View.VISIBLE, boot.findViewById(R.id.boot).getVisibility());
        assertEquals(boot.getString(R.string.S01_loading),
                ((TextView) boot.findViewById(R.id.loading)).getText().toString());
        assertTrue(((StylishProgressBar) boot.findViewById(R.id.volumecontrol_slider)).getProgress() >= 0);

        toHome();
        host.run(1000);
        assertTrue(speaker().received.contains("GetFriendlyName"));

        // The next start goes on to Home, which keeps polling: a change made on the speaker shows
        // with no tap.
        host.close();
        // The inherited host field is reassigned, so the rest of this test works through the new
        // Host.
        host = new Host();
        Home home = startHome();
        speaker().set("volume", "33");
        speaker().set("function", "USB");
        StylishSeekBar slider = home.findViewById(R.id.volumecontrol_slider);
        host.runUntil(() -> slider.getProgress() == 33 && "USB".equals(text(home, R.id.home_contents_text)), 10000);
    }
}
