/*
 * Schedules weekly wake-up alarms for a host through AlarmManager, one per weekday whose timer is
 * set. updateReminder first cancels all seven slots, then registers an inexact alarm that repeats
 * every seven days for each enabled day. Each alarm broadcasts to AlarmBroadcastReceiver with the
 * host ref as an extra. Cancelling works because getPendingIntent rebuilds the same intent and
 * request code for a given host and weekday.
 */
package hu.dalnelio.development.wakeonlandemo.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.model.WakeTimer;
import hu.dalnelio.development.wakeonlandemo.receiver.AlarmBroadcastReceiver;

import java.util.Calendar;
import java.util.TimeZone;

public class TimerHelper {

    public static void updateReminder(final Context context, final Host host) {
        // Clearing all seven slots first stops days whose timer has since been switched off from
        // firing.
        cancelTimer(context, host);

        // The host's timer array is read as exactly seven entries, one per weekday index.
        for (int i = 0; i < 7; i++) {
            WakeTimer t = host.getWakeTimerArray()[i];

            if (t.isHasTimer()) {
                Calendar cal = Calendar.getInstance();
                // index 0 is Monday; Calendar counts Sunday as 1
                int day = (i + 2) == 8 ? 1 : (i + 2);
                cal.set(Calendar.DAY_OF_WEEK, day);
                cal.set(Calendar.HOUR_OF_DAY, t.getHour());
                cal.set(Calendar.MINUTE, t.getMin());
                cal.setTimeZone(TimeZone.getDefault());
                long alarmTime = cal.getTimeInMillis();
                long currTime = System.currentTimeMillis();
                // Calendar.set only moves within the current week, so a day and time already past
                // is pushed a week ahead; for example, Monday 07:00 set on a Wednesday is
                // scheduled for next Monday.
                if(alarmTime < currTime) {
                    cal.add(Calendar.WEEK_OF_YEAR, 1);
                }
                AlarmManager atm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP fires on wall-clock time and wakes the device.
                atm.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                        cal.getTimeInMillis(),
                        7 * AlarmManager.INTERVAL_DAY,
                        getPendingIntent(context, host, i));
            }
        }
    }


    public static void cancelTimer(final Context context, final Host host) {
        for (int i = 0; i < 7; i++) {
            cancelTimer(context, host, i);
        }
    }

    /**
     * position is the weekday index, 0 to 6; the PendingIntent rebuilt here matches the scheduled
     * one, so AlarmManager can remove it.
     */
    public static void cancelTimer(final Context context, final Host host, int position) {
        AlarmManager atm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent piWake = getPendingIntent(context, host, position);
        atm.cancel(piWake);
    }

    /**
     * The request code is made of the host's ref and the weekday index, as the intent's extras do
     * not take part in matching: each host keeps its own seven PendingIntents.
     */
    private static PendingIntent getPendingIntent(Context context, final Host host, int position) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.putExtra("host_ref", host.getRef());
        return PendingIntent.getBroadcast(context, host.getRef().hashCode() * 7 + position, intent, 0);
    }

}
