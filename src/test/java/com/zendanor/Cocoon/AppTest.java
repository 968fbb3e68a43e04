package com.zendanor.Cocoon;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendanor.Cocoon.widget.MuteButton;
import com.zendanor.Cocoon.widget.StylishSeekBar;
import com.zendanor.Cocoon.widget.TextResizeView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.Host;
import stubs.Speaker;

/** Runs the app from its start against speaker stand-ins, with the host's part done by Host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Host host;
    protected final List<Speaker> speakers = new ArrayList<>();

    /**
     * The loopback network the stand-ins use, 127.0.0 unless -Dtest.net names another, so that
     * two test runs can share the machine.
     */
    protected static String net(int host) {
        return System.getProperty("test.net", "127.0.0") + "." + host;
    }

    /** The loopback addresses of the speakers on the network; one by default. */
    protected String[] speakerAddresses() {
        return new String[] {net(1)};
    }

    @Before
    public void startHost() throws Exception {
        System.setProperty("stubs.speakers", String.join(",", speakerAddresses()));
        for (String ip : speakerAddresses()) {
            Speaker speaker = new Speaker(ip);
            // The speaker has been set up before: the app's first-run language step is its own test.
            speaker.set("languageSet", "1");
            speaker.start();
            speakers.add(speaker);
        }
        host = new Host();
    }

    @After
    public void stopHost() {
        host.close();
        for (Speaker speaker : speakers) {
            speaker.stop();
        }
    }

    protected Speaker speaker() {
        return speakers.get(0);
    }

    /** Starts the app from the launcher and waits for Home. */
    protected Home startHome() {
        host.launch(Boot.class);
        return toHome();
    }

    /**
     * Runs the start on to Home. On the first run with a speaker the room name screen comes over
     * Home; the user keeps the name with Done.
     */
    protected Home toHome() {
        host.runUntil(() -> host.current() instanceof Home || host.current() instanceof Setting, 30000);
        if (host.current() instanceof Setting) {
            host.run(1500);
            click(host.current(), R.id.titlebar_next_text_btn);
        }
        Home home = host.runUntil(Home.class, 10000);
        // Home takes no taps until it has loaded the speaker's state.
        host.runUntil(() -> "Complete".equals(String.valueOf((Object) ReflectionHelpers.getField(home, "mStatus"))), 10000);
        return home;
    }

    /** Clicks a view as the user's tap does, then lets the app run a moment. */
    protected void click(View view) {
        view.performClick();
        host.run(300);
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Runs the app until the speaker holds the value; fails after 10 s. */
    protected void waitSpeaker(String key, String value) {
        host.runUntil(() -> value.equals(speaker().get(key)), 10000);
    }

    /** The settings screen Setting shows. */
    protected static View screen(Setting setting) {
        return ((ViewGroup) setting.findViewById(R.id.setup_content)).getChildAt(0);
    }

    /** A view's text, for text views and the app's resizing text views. */
    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextResizeView ? ((TextResizeView) view).getText().toString()
                : ((TextView) view).getText().toString();
    }

    /** The texts the user sees in a view tree, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** One touch event of a finger on the view. */
    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(view, now, now, action, x, y);
    }

    /** One touch event of a finger that went down at one time, at another. */
    protected static void touch(View view, long down, long at, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger drag of the slider's thumb to the given progress. */
    protected void slide(StylishSeekBar slider, int progress) {
        float available = slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight();
        float x = slider.getPaddingLeft() + available * slider.getProgress() / slider.getMax();
        float y = slider.getPaddingTop() + (slider.getHeight() - slider.getPaddingTop() - slider.getPaddingBottom()) / 2f;
        float to = x + available * (progress - slider.getProgress()) / slider.getMax();
        touch(slider, MotionEvent.ACTION_DOWN, x, y);
        touch(slider, MotionEvent.ACTION_MOVE, (x + to) / 2, y);
        host.run(300);
        touch(slider, MotionEvent.ACTION_MOVE, to, y);
        touch(slider, MotionEvent.ACTION_UP, to, y);
        host.run(300);
    }

    /**
     * The screen's volume slider, from the speaker's 20, dragged to the volume, and its mute
     * button tapped: both reach the speaker, and the button shows muted.
     */
    protected void volumeAndMuteReachTheSpeaker(Activity screen, int volume) {
        StylishSeekBar slider = screen.findViewById(R.id.volumecontrol_slider);
        assertEquals(20, slider.getProgress());
        slide(slider, volume);
        assertEquals(volume, slider.getProgress(), 1);
        waitSpeaker("volume", String.valueOf(slider.getProgress()));

        MuteButton mute = screen.findViewById(R.id.volume_mute);
        click(mute.getChildAt(0));
        waitSpeaker("mute", "On");
        host.runUntil(mute::isMuted, 10000);
    }
}
