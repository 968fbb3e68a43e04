package com.zendanor.Cocoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.Cocoon.home.ControlView;
import com.zendanor.Cocoon.setup.FirmwareUpdate;
import com.zendanor.Cocoon.widget.PowerButton;
import com.zendanor.Cocoon.widget.StylishSeekBar;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubs.Host;
import stubs.Speaker;

/** Home's sources, volume and power, and the icon list. */
public class HomeTest extends AppTest {

    @Test
    public void eachSourceIconOpensItsScreenAndAuxSwitchesInPlace() {
        Home home = startHome();
        ControlView icons = loaded(host, null);
        assertEquals("Internet Radio", text(home, R.id.home_contents_text));

        Object[][] screens = {{"Internet Radio", Iradio.class}, {"Dock", Dock.class}, {"USB", Usb.class},
                {"Media Server", MediaLibrary.class}, {"My Music", LocalContents.class}};
        for (Object[] screen : screens) {
            tap(host, icons, position(icons, (String) screen[0]));
            host.runUntil(() -> screen[1] == host.current().getClass(), 5000);
            host.run(1000);  // the screen settles before the user leaves it
            host.current().finish();
            icons = loaded(host, icons);
        }
        assertEquals("USB", text(home, R.id.home_contents_text));  // USB set its source

        // The presets sheet lists the speaker's preset names.
        tap(host, icons, position(icons, "Radio Presets"));
        View preset1 = topmost(home, R.id.preset1);
        assertEquals(View.VISIBLE, ((View) preset1.getParent().getParent()).getVisibility());
        assertEquals("Preset 1", ((TextView) preset1).getText().toString());
        click(topmost(home, R.id.preset_cancel));

        // QPlay is not installed: the install dialog.
        tap(host, icons, position(icons, "QPlay"));
        AlertDialog dialog = (AlertDialog) host.dialog();
        assertNotNull(dialog);
        assertEquals(home.getString(R.string.P24_message_android),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(300);

        // Aux switches the speaker in place.
        tap(host, icons, position(icons, "AUX"));
        waitSpeaker("function", "AUX");
        host.runUntil(() -> "AUX".equals(text(home, R.id.home_contents_text)), 20000);
        assertSame(home, host.current());
    }

    @Test
    public void volumeMutePowerAndReadOuts() {
        speaker().set("battery", "LOW");
        speaker().set("sleepEnd", String.valueOf(System.currentTimeMillis() + 30 * 60000L - 1000));
        Home home = startHome();
        loaded(host, null);

        // Battery level and the sleep timer's minutes left.
        ImageView battery = home.findViewById(R.id.battery_level);
        host.runUntil(() -> battery.getDrawable() != null
                && shadowOf(battery.getDrawable()).getCreatedFromResId() == R.drawable.icon_battery_stp3, 10000);
        assertEquals(View.VISIBLE, battery.getVisibility());
        host.runUntil(() -> "30 min".equals(text(home, R.id.timer_time)), 10000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.timer_time).getVisibility());

        // The volume slider follows the speaker, and the user's drag sets it.
        assertEquals(Speaker.MAX_VOLUME, ((StylishSeekBar) home.findViewById(R.id.volumecontrol_slider)).getMax());
        volumeAndMuteReachTheSpeaker(home, 35);

        // Standby: network control is off, so the app asks to switch it on first; not now.
        PowerButton power = home.findViewById(R.id.volume_power);
        assertTrue(power.isPowered());
        click(power.getChildAt(0));
        AlertDialog ask = (AlertDialog) host.dialog();
        assertEquals(home.getString(R.string.P23_message),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitSpeaker("power", "0");
        assertEquals("0", speaker().get("networkControl"));
        View mask = (View) home.findViewById(R.id.mask_navigation_bar).getParent();
        host.runUntil(() -> mask.getVisibility() == View.VISIBLE, 10000);

        // On again from the standby mask: asked again, and yes switches both on.
        PowerButton maskPower = (PowerButton) topmost(home, R.id.mask_volume_power);
        click(maskPower.getChildAt(0));
        ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitSpeaker("power", "1");
        assertEquals("1", speaker().get("networkControl"));
        host.runUntil(() -> mask.getVisibility() == View.INVISIBLE, 10000);

        // Standby and on again, now without the question.
        click(power.getChildAt(0));
        assertNull(host.dialog());
        waitSpeaker("power", "0");
        host.runUntil(() -> mask.getVisibility() == View.VISIBLE, 10000);
        click(maskPower.getChildAt(0));
        assertNull(host.dialog());
        waitSpeaker("power", "1");
        host.runUntil(() -> mask.getVisibility() == View.INVISIBLE, 10000);

        // The firmware notice button opens the update instructions in Setting.
        click(((ViewGroup) home.findViewById(R.id.firmware_update)).getChildAt(0));
        Setting setting = host.runUntil(Setting.class, 5000);
        host.run(500);
        assertTrue(shows(setting.getWindow().getDecorView(), FirmwareUpdate.class));
    }

    @Test
    public void iconListIsEditedAndKeptAcrossRestarts() {
        startHome();
        ControlView icons = loaded(host, null);
        List<String> shown = labels(icons);
        assertEquals(List.of("Internet Radio", "Radio Presets", "Dock", "USB", "AUX", "Media Server",
                "My Music", "QPlay"), shown);

        // A long press enters edit mode: every icon shows its minus.
        float[] first = center(host, icons, 0);
        touch(icons, MotionEvent.ACTION_DOWN, first[0], first[1]);
        host.run(ViewConfiguration.getLongPressTimeout() + 200);
        touch(icons, MotionEvent.ACTION_UP, first[0], first[1]);
        host.run(200);
        assertSame(activity(icons), host.current());
        for (int i = 0; i < icons.getChildCount(); i++) {
            assertEquals(View.VISIBLE, icons.getChildAt(i).findViewById(R.id.home_control_plusminus).getVisibility());
        }

        // Remove USB and Dock, then add Dock back; hidden icons stay in the grid while editing.
        tapMark(host, icons, position(icons, "USB"));
        tapMark(host, icons, position(icons, "Dock"));
        tapMark(host, icons, position(icons, "Dock"));
        assertEquals(8, icons.getChildCount());

        // Drag AUX onto Internet Radio: the two swap places.
        float[] aux = center(host, icons, position(icons, "AUX"));
        int to = position(icons, "Internet Radio");
        touch(icons, MotionEvent.ACTION_DOWN, aux[0], aux[1]);
        touch(icons, MotionEvent.ACTION_MOVE, aux[0] - 30, aux[1] - 30);
        float[] radio = center(host, icons, to);
        touch(icons, MotionEvent.ACTION_MOVE, radio[0], radio[1]);
        touch(icons, MotionEvent.ACTION_UP, radio[0], radio[1]);
        host.run(200);

        // A tap beside the icons leaves edit mode.
        center(host, icons, 0);
        touch(icons, MotionEvent.ACTION_DOWN, icons.getWidth() / 2f, icons.getHeight() - 2);
        touch(icons, MotionEvent.ACTION_UP, icons.getWidth() / 2f, icons.getHeight() - 2);
        host.run(200);
        List<String> edited = List.of("AUX", "Radio Presets", "Dock", "Internet Radio", "Media Server",
                "My Music", "QPlay");
        assertEquals(edited, labels(icons));

        // Home is built anew: the list comes back from the app's settings.
        Activity again = host.recreate();
        assertTrue(again != activity(icons));
        assertEquals(edited, labels(loaded(host, icons)));
    }

    /** Whether a view of the type is shown in the tree. */
    static boolean shows(View view, Class<?> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (type.isInstance(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The grid's activity. */
    static Activity activity(ControlView icons) {
        return (Activity) icons.getContext();
    }

    /** A finger tap on the plus or minus mark of the icon at the position, in edit mode. */
    static void tapMark(Host host, ControlView icons, int position) {
        host.runUntil(() -> !icons.isLayoutRequested() && icons.getChildAt(0).getWidth() > 0, 2000);
        Rect grid = new Rect();
        icons.getGlobalVisibleRect(grid);
        Rect mark = new Rect();
        icons.getChildAt(position).findViewById(R.id.home_control_plusminus).getGlobalVisibleRect(mark);
        touch(icons, MotionEvent.ACTION_DOWN, mark.centerX() - grid.left, mark.centerY() - grid.top);
        touch(icons, MotionEvent.ACTION_UP, mark.centerX() - grid.left, mark.centerY() - grid.top);
        host.run(200);
    }

    /** Waits until Home shows its icons, built anew when `old` is given; returns the icon grid. */
    static ControlView loaded(Host host, ControlView old) {
        host.runUntil(() -> {
            Activity a = host.current();
            if (!(a instanceof Home)) {
                return false;
            }
            ControlView v = a.findViewById(R.id.home_control);
            return v != old && v.getChildCount() > 0 && host.dialog() == null;
        }, 15000);
        host.run(200);  // lets the grid lay out
        return host.current().findViewById(R.id.home_control);
    }

    /**
     * The view the user sees: Home adds its layers (standby mask, presets sheet) again each time
     * it builds its views, over the older ones.
     */
    static View topmost(Activity activity, int id) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View view = content.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The labels of the icons shown, in order. */
    static List<String> labels(ControlView icons) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < icons.getChildCount(); i++) {
            labels.add(((TextView) icons.getChildAt(i).findViewById(R.id.home_control_name)).getText().toString());
        }
        return labels;
    }

    static int position(ControlView icons, String label) {
        int position = labels(icons).indexOf(label);
        assertTrue(label + " not in " + labels(icons), position >= 0);
        return position;
    }

    /** A finger tap on the icon at the position. */
    static void tap(Host host, ControlView icons, int position) {
        float[] center = center(host, icons, position);
        touch(icons, MotionEvent.ACTION_DOWN, center[0], center[1]);
        touch(icons, MotionEvent.ACTION_UP, center[0], center[1]);
        host.run(300);
    }

    /**
     * The middle of the icon at the position. Each status reply builds the icons anew; the
     * finger comes down once they are laid out.
     */
    static float[] center(Host host, ControlView icons, int position) {
        host.runUntil(() -> !icons.isLayoutRequested() && icons.getChildAt(0).getWidth() > 0, 2000);
        View child = icons.getChildAt(position);
        return new float[] {child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f};
    }

}
