package com.zendanor.Cocoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendanor.Cocoon.setup.AboutSetting;
import com.zendanor.Cocoon.setup.ControlDeviceSetting;
import com.zendanor.Cocoon.setup.FirmwareUpdate;
import com.zendanor.Cocoon.setup.FriendlyRenameSetting;
import com.zendanor.Cocoon.setup.Legal;
import com.zendanor.Cocoon.setup.SettingList;
import com.zendanor.Cocoon.util.AppSettings;
import com.zendanor.Cocoon.util.FileUtil;
import com.zendanor.Cocoon.util.command.Language;
import com.zendanor.Cocoon.widget.SwitchButton;
import com.zendanor.Cocoon.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubs.Speaker;

/** The settings screens, each reached from Home's settings button. */
public class SettingTest extends AppTest {

    /** Starts the app, taps Home's settings button and waits for the settings list. */
    protected Setting openSettings() {
        Home home = startHome();
        TextView title = home.findViewById(R.id.navigation_bar).findViewById(R.id.titlebar_title);
        host.runUntil(() -> speaker().get("friendlyName").equals(title.getText().toString()), 10000);
        click(home.findViewById(R.id.navigation_bar).findViewById(R.id.titlebar_return));
        Setting setting = host.runUntil(Setting.class, 10000);
        host.runUntil(() -> items(setting).getChildCount() > 0, 10000);
        return setting;
    }

    protected static ViewGroup items(Setting setting) {
        return setting.findViewById(R.id.setup_items);
    }

    /** The row of a settings list whose label is the given string. */
    protected static View row(Setting setting, int label) {
        String text = setting.getString(label);
        ViewGroup items = items(setting);
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            for (int id : new int[] {R.id.text, R.id.item_text, R.id.item_name_text}) {
                TextView view = row.findViewById(id);
                if (view != null && text.contentEquals(view.getText())) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A finger tap: down and up on the view. */
    protected void tap(View view) {
        tap(view, 5);
    }

    /** A finger tap at x pixels from the view's left edge. */
    protected void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, x, 5);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, x, 5);
        host.run(300);
    }

    /** A finger on a wheel: down at one height, up at another 40 ms later; then the wheel settles. */
    protected void finger(View wheel, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, x, from);
        touch(wheel, t, t + 20, MotionEvent.ACTION_MOVE, x, (from + to) / 2);
        touch(wheel, t, t + 40, MotionEvent.ACTION_UP, x, to);
        host.run(3000);
    }

    /** The name in the rename screen's edit box. */
    protected static String shownName(Setting setting) {
        return ((EditText) screen(setting).findViewById(R.id.edit_name)).getText().toString();
    }

    /** The navigation bar's left (back) and right (done) text buttons. */
    protected void back(Setting setting) {
        click(setting.findViewById(R.id.titlebar_return_text_btn));
    }

    protected void done(Setting setting) {
        click(setting.findViewById(R.id.titlebar_next_text_btn));
    }

    /** The list's switches: app sounds stays in the app, the other two reach the speaker. */
    @Test
    public void listSwitchesChangeAppSoundsAutoStandbyAndNetworkControl() {
        Setting setting = openSettings();
        TextView device = row(setting, R.string.S08_devices).findViewById(R.id.text_option);
        assertEquals(speaker().get("friendlyName"), device.getText().toString());

        SwitchButton sounds = row(setting, R.string.S08_beep_sound).findViewById(R.id.btn_switch);
        assertFalse(sounds.isSwitchButtonON());
        tap(sounds);
        assertTrue(AppSettings.getAppSounds(setting));

        tap(row(setting, R.string.S08_auto_standby).findViewById(R.id.btn_switch));
        waitSpeaker("autoStandby", "1");
        tap(row(setting, R.string.S08_network_control).findViewById(R.id.btn_switch));
        waitSpeaker("networkControl", "1");
        assertTrue(speaker().received.contains("SetNetworkControl=ON"));

        // With app sounds on, a row's tap clicks and opens its screen.
        click(row(setting, R.string.S08_about));
        assertTrue(screen(setting) instanceof AboutSetting);
    }

    /** Opens a screen from the settings list and waits until its progress dialog has gone. */
    protected View open(Setting setting, int label) {
        click(row(setting, label));
        View screen = screen(setting);
        host.runUntil(() -> host.dialog() == null, 10000);
        return screen;
    }

    /** The other skin is chosen, and the skinned views on show follow it. */
    @Test
    public void themeSwitchesTheSkinOfTheScreens() {
        Setting setting = openSettings();
        View bar = setting.findViewById(R.id.navigation_bar);
        assertEquals(setting.getColor(R.color.bg_bar), ((ColorDrawable) bar.getBackground()).getColor());

        View theme = open(setting, R.string.S08_theme);
        click(theme.findViewById(R.id.switch_theme_2));
        done(setting);
        assertTrue(screen(setting) instanceof SettingList);
        assertEquals(setting.getColor(R.color.bg_bar_w), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(setting.getColor(R.color.bg_main_w),
                ((ColorDrawable) setting.findViewById(R.id.setup_content).getBackground()).getColor());
    }

    /** The app's locale changes, and the speaker's too as it has the language. */
    @Test
    public void languageChangesTheAppAndTheSpeaker() {
        Setting setting = openSettings();
        ListView list = open(setting, R.string.S08_language).findViewById(R.id.language_list_view);
        list.performItemClick(null, Language.Type.GER.ordinal(), 0);
        done(setting);
        waitSpeaker("language", "GER");
        assertEquals("de", AppSettings.getLanguage(setting));
        assertEquals("de", setting.getResources().getConfiguration().locale.getLanguage());
        host.runUntil(() -> screen(setting) instanceof SettingList && items(setting).getChildCount() > 0, 10000);
        assertEquals(Language.Type.GER.getResString(setting), ((TextView) row(setting,
                R.string.S08_language).findViewById(R.id.text_option)).getText().toString());
    }

    /** A static address with proxy is sent to the speaker, and the app reconnects once. */
    @Test
    public void networkSendsStaticAddressAndProxy() {
        Setting setting = openSettings();
        open(setting, R.string.S08_network_settings);
        tap(row(setting, R.string.S15_dhcp).findViewById(R.id.btn_switch));
        int[] labels = {R.string.S15_ip_address, R.string.S15_subnet_mask,
                R.string.S15_default_gateway, R.string.S15_primary_dns, R.string.S15_secondary_dns};
        String[] values = {net(20), "255.255.255.0", net(1), net(2), net(3)};
        for (int i = 0; i < labels.length; i++) {
            ((EditText) row(setting, labels[i]).findViewById(R.id.item_name_edit)).setText(values[i]);
        }
        tap(row(setting, R.string.S15_proxy).findViewById(R.id.btn_switch));
        ((EditText) row(setting, R.string.S15_address).findViewById(R.id.item_name_edit)).setText(net(4));
        ((EditText) row(setting, R.string.S15_port).findViewById(R.id.item_name_edit)).setText("8080");
        done(setting);
        waitSpeaker("port", "8080");
        assertEquals("0", speaker().get("dhcp"));
        assertEquals(net(20), speaker().get("ipaddress"));
        assertEquals("255.255.255.0", speaker().get("subnet"));
        assertEquals(net(1), speaker().get("gateway"));
        assertEquals(net(2), speaker().get("pdns"));
        assertEquals(net(3), speaker().get("sdns"));
        assertEquals("1", speaker().get("proxy"));
        assertEquals(net(4), speaker().get("proxyaddress"));

        host.runUntil(() -> host.current() instanceof Home, 60000);
        host.run(2000);
        assertEquals(1, host.started.stream().filter(a -> a instanceof SpecialBoot).count());
        assertEquals(1, host.screens().stream().filter(a -> a instanceof Home).count());
    }

    /** A proxy given by host name is sent as the proxy's name. */
    @Test
    public void networkSendsAProxyHostNameAsName() {
        Setting setting = openSettings();
        open(setting, R.string.S08_network_settings);
        tap(row(setting, R.string.S15_proxy).findViewById(R.id.btn_switch));
        ((EditText) row(setting, R.string.S15_address).findViewById(R.id.item_name_edit)).setText("localhost");
        done(setting);
        waitSpeaker("proxyname", "localhost");
        assertEquals("0.0.0.0", speaker().get("proxyaddress"));
        assertTrue(host.dialog() instanceof ProgressDialog);  // waiting to reconnect, no error
    }

    /** The volume limit and the start volume are sent from their sliders. */
    @Test
    public void volumeLimitAndStartVolumeReachTheSpeaker() {
        Setting setting = openSettings();
        View volume = open(setting, R.string.S08_volume_settings);
        View max = volume.findViewById(R.id.max_volume);
        View start = volume.findViewById(R.id.starting_volume);
        host.runUntil(() -> start.findViewById(R.id.volume_seek) != null, 10000);
        tap(start.findViewById(R.id.volume_switch));
        waitSpeaker("startVol", speaker().get("volume"));

        SeekBar maxSeek = max.findViewById(R.id.volume_seek);
        tapSeek(maxSeek, 0.5);
        int limit = maxSeek.getProgress();
        assertTrue(limit > 0 && limit < Speaker.MAX_VOLUME);
        assertEquals(String.valueOf(limit),
                ((TextView) max.findViewById(R.id.volume_progress)).getText().toString());
        waitSpeaker("volLimit", String.valueOf(limit));
        // The start volume cannot be above the limit.
        tapSeek(start.findViewById(R.id.volume_seek), 0.9);
        waitSpeaker("startVol", String.valueOf(limit));
    }

    /** A tap on a slider at the given fraction of its track. */
    protected void tapSeek(SeekBar seek, double at) {
        assertTrue(seek.getWidth() > 0);
        tap(seek, (float) (seek.getPaddingLeft()
                + at * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight())));
    }

    /** The clock is set to a manual time. */
    @Test
    public void clockSetsAManualTime() {
        Setting setting = openSettings();
        assertEquals(setting.getResources().getStringArray(R.array.S08_set_clock)[0], ((TextView) row(setting,
                R.string.S08_clock_settings).findViewById(R.id.text_option)).getText().toString());
        View clock = open(setting, R.string.S08_clock_settings);
        SwitchButton auto = clock.findViewById(R.id.btn_switch);
        tap(auto);
        assertFalse(auto.isSwitchButtonON());
        click(((ViewGroup) clock).getChildAt(2));  // the Manual row under the switch
        View manual = screen(setting);
        ((WheelView) manual.findViewById(R.id.hour_view)).setCurrentValue("7");
        ((WheelView) manual.findViewById(R.id.min_view)).setCurrentValue("30");
        host.run(100);
        back(setting);
        back(setting);
        waitSpeaker("clockManual", "0730");
        assertEquals("1", speaker().get("clockMode"));
        host.runUntil(() -> screen(setting) instanceof SettingList && items(setting).getChildCount() > 0, 10000);
        assertEquals(setting.getResources().getStringArray(R.array.S08_set_clock)[1], ((TextView) row(setting,
                R.string.S08_clock_settings).findViewById(R.id.text_option)).getText().toString());
    }

    /** The brightness slider sends its step. */
    @Test
    public void displayBrightnessReachesTheSpeaker() {
        Setting setting = openSettings();
        SeekBar seek = open(setting, R.string.S08_display_brightness).findViewById(R.id.seek);
        assertEquals(seek.getMax(), seek.getProgress());
        tapSeek(seek, 0.6);
        waitSpeaker("display", "2");
        assertEquals(seek.getMax() * 2 / 3, seek.getProgress());
    }

    /** About shows the version and links, and opens the legal text. */
    @Test
    public void aboutShowsVersionLinksAndLegal() {
        Setting setting = openSettings();
        View about = open(setting, R.string.S08_about);
        assertEquals(setting.getString(R.string.S18_version) + " " + BuildConfig.VERSION_NAME,
                ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.website).performClick();
        Intent web = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getData().toString().startsWith("http"));
        host.run(300);
        click(about.findViewById(R.id.legal));
        assertTrue(screen(setting) instanceof Legal);
        assertEquals(FileUtil.getFileString(setting, "Legal.txt"),
                ((TextView) screen(setting).findViewById(R.id.legal)).getText().toString());
        back(setting);
        assertTrue(screen(setting) instanceof AboutSetting);
    }

    /** A refresh finds a second speaker, and choosing it makes it the one Home controls. */
    @Test
    public void devicesRefreshFindsAndSwitchesToAnotherSpeaker() throws Exception {
        Setting setting = openSettings();
        ListView list = open(setting, R.string.S08_devices).findViewById(R.id.device_list_view);
        assertEquals(1, list.getCount());
        Speaker other = new Speaker(net(2));
        other.set("languageSet", "1");
        other.start();
        speakers.add(other);
        System.setProperty("stubs.speakers", net(1) + "," + net(2));

        click(setting.findViewById(R.id.titlebar_next));
        host.runUntil(() -> list.getCount() == 2, 10000);
        list.performItemClick(null, 1, 1);
        // A speaker not used before asks for its room name; once it shows, Done keeps it.
        host.runUntil(() -> screen(setting) instanceof FriendlyRenameSetting && host.dialog() == null
                && other.get("friendlyName").equals(shownName(setting)), 20000);
        done(setting);
        Home home = host.runUntil(Home.class, 20000);
        host.runUntil(() -> other.get("friendlyName").equals(((TextView) home.findViewById(R.id.navigation_bar)
                .findViewById(R.id.titlebar_title)).getText().toString()), 30000);
        assertTrue(other.received.contains("GetFriendlyName"));
    }

    /** A typed room name reaches the speaker and becomes Home's title. */
    @Test
    public void renameSendsTheNameAndHomeShowsIt() {
        Setting setting = openSettings();
        View devices = open(setting, R.string.S08_devices);
        ListView list = devices.findViewById(R.id.device_list_view);
        host.runUntil(() -> host.dialog() == null && list.getChildCount() == 1, 10000);
        click(list.getChildAt(0).findViewById(R.id.btn_next));
        View rename = screen(setting);
        assertTrue(rename instanceof FriendlyRenameSetting);
        host.runUntil(() -> host.dialog() == null, 10000);
        EditText name = rename.findViewById(R.id.edit_name);
        assertEquals(speaker().get("friendlyName"), shownName(setting));

        // A tap on the row two above the middle brings that name to the middle.
        WheelView wheel = rename.findViewById(R.id.friendly_name_list_id);
        List<CharSequence> names = Arrays.asList(wheel.getmValues());
        int at = names.indexOf(wheel.getCurrentValue());
        float middle = wheel.getHeight() / 2f;
        finger(wheel, middle - 2 * wheel.getValueHeight(), middle - 2 * wheel.getValueHeight());
        assertEquals(names.get(at - 2).toString(), name.getText().toString());
        // A fling downwards moves back to earlier names and settles on one.
        finger(wheel, middle - wheel.getValueHeight(), middle + wheel.getValueHeight());
        String chosen = wheel.getCurrentValue().toString();
        assertTrue(chosen, names.indexOf(chosen) < at - 2);
        assertEquals(chosen, name.getText().toString());
        done(setting);
        waitSpeaker("friendlyName", chosen);
        host.runUntil(() -> screen(setting) instanceof ControlDeviceSetting, 10000);
        back(setting);
        back(setting);
        Home home = host.runUntil(Home.class, 10000);
        // Home reads the name again as it comes back, and may rebuild its views meanwhile.
        host.runUntil(() -> chosen.equals(((TextView) home.findViewById(R.id.navigation_bar)
                .findViewById(R.id.titlebar_title)).getText().toString()), 30000);
    }

    /** An older speaker's firmware notice opens the update steps; "don't show again" is kept. */
    @Test
    public void firmwareNoticeOpensTheInstructions() {
        speaker().set("commApiVers", "0210");
        startHome();
        host.runUntil(() -> notice() != null, 10000);
        AlertDialog notice = notice();
        assertEquals(host.app.getString(R.string.P27_message_cocoon), shadowOf(notice).getMessage().toString());
        click(notice.getButton(AlertDialog.BUTTON_POSITIVE));
        Setting setting = host.runUntil(Setting.class, 10000);
        View steps = screen(setting);
        assertTrue(steps instanceof FirmwareUpdate);
        assertEquals(setting.getString(R.string.S26_message_step1_cocoon),
                ((TextView) steps.findViewById(R.id.MessageStep1)).getText().toString());
        assertEquals(View.INVISIBLE, setting.findViewById(R.id.titlebar_return_text_btn).getVisibility());
        click(steps.findViewById(R.id.choose_contents));
        assertTrue(AppSettings.getFirmwareUpdateNotificationDispSkipFlag(setting));
        click(steps.findViewById(R.id.done_btn));
        host.runUntil(() -> host.current() instanceof Home && setting.isDestroyed(), 20000);
        host.run(2000);
        assertNull(notice());
    }

    /** The alert dialog on show, if any. */
    protected static AlertDialog notice() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
