package com.zendanor.Cocoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zendanor.Cocoon.widget.StylishProgressBar;

import org.junit.Test;

/** Job 1: the start. */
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
    }
}
