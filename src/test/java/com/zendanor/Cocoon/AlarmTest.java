package com.zendanor.Cocoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendanor.Cocoon.bean.AlarmBean;
import com.zendanor.Cocoon.widget.TextResizeView;
import com.zendanor.Cocoon.widget.WheelView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.Speaker;

/** Sleep timer, alarms, nap, an alarm coming due. */
public class AlarmTest extends AppTest {
    /** Start a sleep timer on the speaker, see the minutes left, cancel it. */
    @Test
    public void sleepTimerStartsShowsTimeLeftAndCancels() {
        Alarm alarm = openAlarm(R.id.tabbar_button_sleep);
        WheelView wheel = alarm.findViewById(R.id.sleep_time_id);
        host.runUntil(() -> wheel.isShown(), 5000);
        drag(wheel, 3);  // 5 -> 30 minutes
        click(alarm, R.id.set_sleep_btn);
        waitSpeaker("sleep", "30");
        TextView left = alarm.findViewById(R.id.left_time);
        host.runUntil(() -> left.isShown(), 10000);
        assertEquals("30 " + alarm.getString(R.string.T01_minutes), left.getText().toString());

        click(alarm, R.id.set_sleep_btn_cancel);
        waitSpeaker("sleep", "0");
        host.runUntil(() -> wheel.isShown(), 10000);
        assertEquals(View.GONE, left.getVisibility());
    }

    /** Add an alarm with every option, switch it off, edit its time, delete it. */
    @Test
    public void alarmAddSwitchOffEditDelete() {
        Alarm alarm = openAlarm(R.id.tabbar_button_alarm);
        TextView none = alarm.findViewById(R.id.no_alarm);
        host.runUntil(() -> none.isShown(), 5000);
        assertEquals(alarm.getString(R.string.T02_no_alarms), none.getText().toString());

        click(alarm, R.id.titlebar_next);  // +: a new alarm
        String time = setTime(alarm, 2);
        ListView days = settingRow(alarm, 2, R.id.repeat_listview);
        pick(days, 0);
        pick(days, 2);
        click(alarm, R.id.titlebar_return_text_btn);
        pick(settingRow(alarm, 3, R.id.snooze_listview), 1);  // 5 minutes, back by itself
        settingRow(alarm, 4, R.id.data_edit);
        ((EditText) alarm.findViewById(R.id.data_edit)).setText("Get up");
        click(alarm, R.id.titlebar_return_text_btn);
        pick(settingRow(alarm, 1, R.id.source_list_view), 1);  // internet radio: the presets
        host.runUntil(() -> text(alarm, "Preset 1") != null, 5000);
        click(text(alarm, "Preset 1"));
        SeekBar volume = settingRow(alarm, 5, R.id.startvolumeseek);
        host.runUntil(() -> volume.getMax() == Speaker.MAX_VOLUME, 5000);
        tap(volume, 0.5f);
        String level = ((TextView) alarm.findViewById(R.id.start_val_volume)).getText().toString();
        click(alarm, R.id.titlebar_return_text_btn);
        host.runUntil(() -> rows(alarm).getChildCount() == 6, 5000);
        click(alarm, R.id.titlebar_next_text_btn);  // Save

        ListView list = alarm.findViewById(R.id.alarm_listview);
        host.runUntil(() -> list.isShown() && list.getChildCount() == 1, 5000);
        View row = list.getChildAt(0);
        assertEquals(time, ((TextView) row.findViewById(R.id.alarm_time)).getText().toString());
        assertEquals("Mon Wed ", ((TextResizeView) row.findViewById(R.id.alarm_repeat_day)).getText().toString());
        assertEquals("Preset 1", ((TextResizeView) row.findViewById(R.id.alarm_source)).getText().toString());
        AlarmBean saved = stored();
        assertEquals(time, saved.getTimeStr(alarm));
        assertEquals(AlarmBean.WEEK_MON | AlarmBean.WEEK_WED, saved.getRepeat());
        assertEquals(5, saved.getSnoozeTime());
        assertEquals("Get up", saved.getNote());
        assertEquals(AlarmBean.TYPE_PRESET1, saved.getSourceType());
        assertEquals(Integer.parseInt(level), saved.getStartVolume());
        assertTrue(saved.isEnable());

        tap(row.findViewById(R.id.alarm_state), 0.5f);  // switch off
        host.run(300);
        assertFalse(stored().isEnable());

        click(alarm, R.id.edit_btn);
        ListView edit = alarm.findViewById(R.id.alarm_eidt_listview);
        host.runUntil(() -> edit.getChildCount() == 1, 5000);
        click(edit.getChildAt(0).findViewById(R.id.alarm_item));
        String later = setTime(alarm, 1);
        click(alarm, R.id.titlebar_next_text_btn);  // Save: back to the edit list
        host.runUntil(() -> alarm.findViewById(R.id.alarm_eidt_listview) != null, 5000);
        assertNotEquals(time, later);
        assertEquals(later, stored().getTimeStr(alarm));

        ListView again = alarm.findViewById(R.id.alarm_eidt_listview);
        host.runUntil(() -> again.getChildCount() == 1, 5000);
        click(again.getChildAt(0).findViewById(R.id.alarm_image));
        click(again.getChildAt(0).findViewById(R.id.delete_btn));
        assertNull(stored());
        // The row slides out, then the list goes back to the top.
        host.runUntil(() -> alarm.findViewById(R.id.no_alarm) != null && alarm.findViewById(R.id.no_alarm).isShown(), 5000);
    }

    /** Held sideways, the setting list scrolls; a row view reused below opens its own screen. */
    @Test
    @Config(qualifiers = "land")
    public void scrolledSettingRowOpensItsOwnScreen() {
        Alarm alarm = openAlarm(R.id.tabbar_button_alarm);
        host.runUntil(() -> listed(alarm), 5000);
        click(alarm, R.id.titlebar_next);
        pick(settingRow(alarm, 1, R.id.source_list_view), 1);  // internet radio: the presets
        host.runUntil(() -> text(alarm, "Preset 1") != null, 5000);
        click(text(alarm, "Preset 1"));
        host.runUntil(() -> rows(alarm).getCount() == 6 && rows(alarm).getChildCount() > 0, 5000);
        ListView list = rows(alarm);
        list.scrollListBy(1000);
        host.run(300);
        assertTrue(list.getFirstVisiblePosition() > 0);  // the first row's view went down
        assertEquals(5, list.getLastVisiblePosition());
        click(list.getChildAt(list.getChildCount() - 1));  // Volume
        host.runUntil(() -> alarm.findViewById(R.id.startvolumeseek) != null, 5000);
    }

    /** At most 10 alarms; adding an 11th shows the P08 notice instead. */
    @Test
    public void alarmListTakesAtMostTen() {
        Alarm alarm = openAlarm(R.id.tabbar_button_alarm);
        for (int n = 1; n <= 10; n++) {
            host.runUntil(() -> listed(alarm), 5000);
            click(alarm, R.id.titlebar_next);
            host.runUntil(() -> rows(alarm) != null && rows(alarm).getChildCount() > 0, 5000);
            click(alarm, R.id.titlebar_next_text_btn);  // Save
            assertEquals(n, AlarmBean.Query.getAlarm(host.app).size());
        }
        host.runUntil(() -> listed(alarm), 5000);
        assertEquals(10, ((ListView) alarm.findViewById(R.id.alarm_listview)).getAdapter().getCount());
        click(alarm, R.id.titlebar_next);
        Dialog notice = host.dialog();
        assertNotNull(notice);
        assertNotNull(text(notice.getWindow().getDecorView(), alarm.getString(R.string.P08_message)));
        assertNull(rows(alarm));
        assertEquals(10, AlarmBean.Query.getAlarm(host.app).size());
    }

    /** Choose a nap length, see the minutes left, cancel the nap. */
    @Test
    public void napCountsDownAndCancels() {
        Alarm alarm = openAlarm(R.id.tabbar_button_nap);
        host.runUntil(() -> option(alarm, R.id.nap_time) != null && !option(alarm, R.id.nap_time).isEmpty(), 5000);
        assertEquals("5 min", option(alarm, R.id.nap_time));
        click(alarm, R.id.nap_time);
        WheelView length = alarm.findViewById(R.id.nap_timepicker);
        drag(length, 1);  // 5 -> 10 minutes
        assertEquals("10 min", ((TextView) alarm.findViewById(R.id.nappicker_txt)).getText().toString());
        click(alarm, R.id.titlebar_return_text_btn);
        host.runUntil(() -> "10 min".equals(option(alarm, R.id.nap_time)), 5000);
        click(alarm, R.id.titlebar_next_text_btn);  // Done

        TextView left = alarm.findViewById(R.id.min_minutes);
        host.runUntil(() -> left != null && left.isShown() && left.getText().length() > 0, 5000);
        int minutes = AlarmBean.Query.getValidNap(host.app);
        assertTrue(minutes == 10 || minutes == 9);  // the clock may pass a minute
        assertEquals(minutes + " min", left.getText().toString());
        assertEquals(AlarmBean.TYPE_NAP, AlarmBean.Query.getNap(host.app).getType());

        click(alarm, R.id.cancel_btn);
        assertNull(AlarmBean.Query.getNap(host.app));
        host.runUntil(() -> alarm.findViewById(R.id.nap_time) != null && alarm.findViewById(R.id.nap_time).isShown(), 5000);
    }

    /** The value shown on a row of the nap screen, or null. */
    private String option(Activity alarm, int row) {
        View view = alarm.findViewById(row);
        return view == null ? null : ((TextView) view.findViewById(R.id.text_option)).getText().toString();
    }

    /**
     * An alarm on speaker preset 1 comes due: the speaker gets the alarm's volume and
     * source, the wake-up screen shows its time and notes; Snooze mutes the speaker, and the
     * alarm comes again heard; Stop mutes the speaker and, as the alarm does not repeat, switches
     * it off.
     */
    @Test
    public void dueAlarmPlaysPresetOnSpeakerShowsWakeUpAndStops() throws Exception {
        speaker().set("station.IRADIO1", "Morning Radio");  // what the speaker's preset 1 holds
        while (Calendar.getInstance().get(Calendar.MINUTE) == 59) {
            Thread.sleep(500);  // the minute wheel would wrap without the hour
        }
        Alarm alarm = openAlarm(R.id.tabbar_button_alarm);
        host.runUntil(() -> listed(alarm), 5000);
        click(alarm, R.id.titlebar_next);
        String time = setTime(alarm, 1);  // one minute from now
        pick(settingRow(alarm, 3, R.id.snooze_listview), 1);  // 5 minutes, back by itself
        settingRow(alarm, 4, R.id.data_edit);
        ((EditText) alarm.findViewById(R.id.data_edit)).setText("Rise and shine");
        click(alarm, R.id.titlebar_return_text_btn);
        pick(settingRow(alarm, 1, R.id.source_list_view), 1);
        host.runUntil(() -> text(alarm, "Preset 1") != null, 5000);
        click(text(alarm, "Preset 1"));
        host.runUntil(() -> rows(alarm) != null && rows(alarm).getChildCount() == 6, 5000);
        click(alarm, R.id.titlebar_next_text_btn);  // Save
        AlarmBean saved = stored();
        assertEquals(20, saved.getStartVolume());  // the speaker's volume when it was set
        speaker().set("volume", "5");

        tick(saved.getTime());

        WakeupTimeActivity wakeUp = host.runUntil(WakeupTimeActivity.class, 15000);
        assertTrue(speaker().received.contains("SetInputSource=IRADIO1"));
        assertEquals("20", speaker().get("volume"));
        assertEquals("Play", speaker().get("playStatus"));
        assertEquals(time, ((TextView) wakeUp.findViewById(R.id.alarm_time_big)).getText().toString());
        assertEquals("Rise and shine", ((TextView) wakeUp.findViewById(R.id.notes_time)).getText().toString());
        assertEquals(View.VISIBLE, wakeUp.findViewById(R.id.alarm_snooze).getVisibility());
        host.run(500);
        assertEquals(speaker().get("friendlyName"),
                ((TextView) wakeUp.findViewById(R.id.wakeup_titlebar_title)).getText().toString());

        click(wakeUp, R.id.alarm_snooze);
        waitSpeaker("mute", "On");
        host.runUntil(Alarm.class, 5000);
        AlarmBean snoozed = stored();  // due in the next minute rather than in 5
        snoozed.setLastSnoozeMin(minuteOfDay() + 1);
        AlarmBean.Query.update(host.app, snoozed);
        tick(snoozed.getLastSnoozeMin());
        wakeUp = host.runUntil(WakeupTimeActivity.class, 15000);
        assertEquals("Off", speaker().get("mute"));

        click(wakeUp, R.id.alarm_stop);
        waitSpeaker("mute", "On");
        host.runUntil(Alarm.class, 5000);
        assertFalse(stored().isEnable());
        assertEquals(AlarmBean.ALARM_STOP, stored().getAlarmStatus());
    }

    private static int minuteOfDay() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    /**
     * Waits for the minute of the day, then fires the app's repeating alarm, as Android's alarm
     * manager does at each whole minute.
     */
    private void tick(int minute) throws Exception {
        long deadline = System.currentTimeMillis() + 75000;
        while (minuteOfDay() != minute) {
            assertTrue(System.currentTimeMillis() < deadline);
            host.run(50);
            Thread.sleep(200);
        }
        AlarmManager manager = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(manager).peekNextScheduledAlarm();
        assertNotNull(scheduled);
        scheduled.operation.send();
        host.run(300);
    }

    /** Whether the alarm list has loaded: its Edit button, or the no-alarms text, shows. */
    private boolean listed(Activity alarm) {
        View edit = alarm.findViewById(R.id.edit_btn);
        return edit != null && (edit.isShown() || alarm.findViewById(R.id.no_alarm).isShown());
    }

    /** The setting list of the alarm being edited. */
    private ListView rows(Activity alarm) {
        return alarm.findViewById(R.id.alarm_setting_list);
    }

    /** Taps a row of the alarm setting list; returns the view (by id) of the screen it opens. */
    private <T extends View> T settingRow(Activity alarm, int position, int id) {
        host.runUntil(() -> rows(alarm) != null && rows(alarm).getChildCount() > position, 5000);
        click(rows(alarm).getChildAt(position));
        host.runUntil(() -> alarm.findViewById(id) != null, 5000);
        return alarm.findViewById(id);
    }

    /** Sets the time (minute wheel dragged by rows) and goes back; returns the time shown. */
    private String setTime(Activity alarm, int rows) {
        WheelView minutes = settingRow(alarm, 0, R.id.alarm_min_view);
        drag(minutes, rows);
        String time = ((TextView) alarm.findViewById(R.id.alarm_time_txt)).getText().toString();
        click(alarm, R.id.titlebar_return_text_btn);
        return time;
    }

    /** Taps an item of a list that handles item clicks. */
    private void pick(ListView list, int position) {
        host.runUntil(() -> list.getChildCount() > position, 5000);
        list.performItemClick(list.getChildAt(position), position, position);
        host.run(300);
    }

    /** The view on screen showing this text, or null. */
    private View text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    private View text(View screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (View) found.get(0).getParent();
    }

    /** The one alarm in the app's data, or null. */
    private AlarmBean stored() {
        List<AlarmBean> alarms = AlarmBean.Query.getAlarm(host.app);
        assertTrue(alarms.size() <= 1);
        return alarms.isEmpty() ? null : alarms.get(0);
    }

    /** A tap at a fraction of the view's width, on its middle line. */
    private void tap(View view, float across) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() * across;
        float y = view.getHeight() / 2f;
        touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t, t + 100, MotionEvent.ACTION_UP, x, y);
        host.run(300);
    }

    /** Boot, Home, the alarm button on Home's title bar, then the tab. */
    private Alarm openAlarm(int tab) {
        Home home = startHome();
        click(home, R.id.titlebar_next);
        Alarm alarm = host.runUntil(Alarm.class, 5000);
        host.run(500);
        click(alarm, tab);
        return alarm;
    }

    /** The user drags a wheel up by whole rows (a slow drag, no fling), to later values. */
    private void drag(WheelView wheel, int rows) {
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() - 1;
        float to = y - rows * wheel.getValueHeight();
        long t = SystemClock.uptimeMillis();
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(wheel, t, t + 500, MotionEvent.ACTION_MOVE, x, to);
        touch(wheel, t, t + 1000, MotionEvent.ACTION_UP, x, to);
        host.run(200);
    }
}
