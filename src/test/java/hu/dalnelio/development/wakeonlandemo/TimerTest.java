/*
 * Checks weekly wake timers from setting them up to firing them. The edit screen's day rows and
 * time picker set a timer. Each enabled day of each host gets its own RTC_WAKEUP alarm repeating
 * every 7 days. A fired alarm starts AlarmWakeIntentService. With confirmation on, it instead
 * posts a notification whose WAKE action starts that service. Robolectric does not run started
 * services itself, so the tests build and run the service by hand.
 */
package hu.dalnelio.development.wakeonlandemo;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.model.WakeLog;
import hu.dalnelio.development.wakeonlandemo.service.AlarmWakeIntentService;
import hu.dalnelio.development.wakeonlandemo.util.HostManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimerTest extends AppTestBase {

    @Test
    public void weeklyTimerIsScheduledOnItsDayAndSwitchingOffCancelsIt() {
        EditActivity edit = start(EditActivity.class, new Intent(app, EditActivity.class));
        ((EditText) edit.findViewById(R.id.et_ref)).setText("PC");
        ((EditText) edit.findViewById(R.id.et_mac)).setText("AA:BB:CC:DD:EE:FF");
        // Turning the timer on makes the day rows usable.
        edit.findViewById(R.id.timer_toggle_button).performClick();
        LinearLayout monday = (LinearLayout) ((LinearLayout) edit.findViewById(R.id.timer_layout)).getChildAt(0);
        // Child 0 of a day row enables that day. Child 2 opens the time picker.
        monday.getChildAt(0).performClick();
        monday.getChildAt(2).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        edit.findViewById(R.id.saveButton).performClick();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // 7 × 86,400,000 ms = 604,800,000 ms, so the alarm repeats weekly.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // Reopening the saved host, turning the timer off and saving cancels its alarm.
        edit = start(EditActivity.class, new Intent(app, EditActivity.class).putExtra("host_ref", "PC"));
        edit.findViewById(R.id.timer_toggle_button).performClick();
        edit.findViewById(R.id.saveButton).performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void everyEnabledDayGetsOneAlarmOnItsWeekdayNeverInThePast() {
        Calendar now = Calendar.getInstance();
        // One minute in the past, today's slot has already gone. It must be scheduled about a week
        // ahead, yet still within the 7-day bound checked below.
        now.add(Calendar.MINUTE, -1);
        Host host = host("PC", "AA:BB:CC:DD:EE:FF");
        host.setHasTimer(true);
        for (int i = 0; i < 7; i++) {
            host.getWakeTimerArray()[i].setHasTimer(true);
            host.getWakeTimerArray()[i].setHour(now.get(Calendar.HOUR_OF_DAY));
            host.getWakeTimerArray()[i].setMin(now.get(Calendar.MINUTE));
        }
        // The other host is saved first, so its Monday alarm has to survive the later save of
        // "PC".
        Host other = host("Laptop", "11:22:33:44:55:66");
        other.setHasTimer(true);
        other.getWakeTimerArray()[0].setHasTimer(true);
        HostManager.saveHost(app, other);

        HostManager.saveHost(app, host);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // 7 days for "PC" plus 1 for "Laptop" gives 8.
        assertEquals(8, scheduled.size());
        // Size 8 because DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY); index 0 stays unused.
        boolean[] days = new boolean[8];
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 7 * AlarmManager.INTERVAL_DAY);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // The "host_ref" extra tells which host an alarm belongs to.
            if ("PC".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("host_ref"))) {
                days[at.get(Calendar.DAY_OF_WEEK)] = true;
            } else {
                assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
            }
        }
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            assertTrue(days[day]);
        }
    }

    /**
     * Fires the host's scheduled alarm, as the alarm clock does.
     */
    private void fireAlarm() throws Exception {
        Host host = saveHost("PC");
        host.setHasTimer(true);
        host.getWakeTimerArray()[4].setHasTimer(true);
        HostManager.saveHost(app, host);
        // Sends the alarm's PendingIntent directly. idle() then lets the receiver run.
        alarms().peekNextScheduledAlarm().operation.send();
        idle();
    }

    @Test
    public void firedAlarmWakesTheHostAtOnce() throws Exception {
        fireAlarm();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmWakeIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(AlarmWakeIntentService.class, service).create().handleIntent();
        idle();

        // 102 bytes is a full magic packet.
        assertEquals(102, receive().length);
        List<WakeLog> logs = prefs().getWakeLogList();
        assertEquals(WakeLog.WakeType.TIMER, logs.get(0).getWakeType());
        assertTrue(logs.get(0).isSuccess());
    }

    @Test
    public void firedAlarmWithConfirmOnAsksInANotificationWhoseWakeStartsTheService() throws Exception {
        prefs().saveConfirm(true);
        fireAlarm();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals("Wake PC?", shadowOf(notification).getContentText());
        assertEquals("WAKE", notification.actions[0].title);
        PendingIntent wake = notification.actions[0].actionIntent;
        // With confirm on, firing starts no service until the action is tapped.
        assertEquals(null, shadowOf(app).getNextStartedService());

        wake.send();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmWakeIntentService.class.getName(), service.getComponent().getClassName());
        // The started service learns which host to wake from "host_ref".
        assertEquals("PC", service.getStringExtra("host_ref"));
    }
}
