/*
 * Posts the app's notifications, all under id 0, so each one replaces the one before. Both methods
 * open MainActivity on tap, with a synthetic back stack. The confirm variant also adds a WAKE
 * action that starts the timer or geofence wake service for the given host. Those services cancel
 * id 0 after sending the wake.
 */
package hu.dalnelio.development.wakeonlandemo.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import hu.dalnelio.development.wakeonlandemo.MainActivity;
import hu.dalnelio.development.wakeonlandemo.R;
import hu.dalnelio.development.wakeonlandemo.model.WakeLog;
import hu.dalnelio.development.wakeonlandemo.service.AlarmWakeIntentService;
import hu.dalnelio.development.wakeonlandemo.service.GeofencingWakeIntentService;

/**
 * Helper class to handle notifications
 */
public class NotificationUtil {
    /**
     * Send notification
     * @param context Context
     * @param text Message to show
     */
    public static void sendNotification(Context context, String text) {
        Log.d("NotificationUtil", "sending notification... ");

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setContentText(text)
                        .setSmallIcon(R.drawable.ic_power_settings_new_white_48dp);
        Intent resultIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed when starting from a non-activity context. CLEAR_TOP reuses a
        // MainActivity already in the task instead of stacking another one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent activities declared in the manifest for MainActivity, so Back from the
        // opened screen follows that hierarchy.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wake services cancel id 0, so they can clear this notification as well as a confirm
        // one.
        notificationManager.notify(0, builder.build());
    }

    /**
     * Show notification (with an action button to initiate waking up PC)
     *
     * @param context Context
     * @param ref     Host reference
     * @param type    WakeType
     */
    public static void sendWakeConfirmNotification(Context context, String ref, WakeLog.WakeType type) {
        Log.d("NotificationUtil", "sending wake confirm notification... ");

        //set Intent to wake up PC
        PendingIntent confirmWakePendingIntent = null;
        if (type == WakeLog.WakeType.TIMER) {
            Intent intent = new Intent(context, AlarmWakeIntentService.class);
            intent.putExtra(IntentExtras.EXTRA_HOST_REF, ref);

            // A fresh request code per call keeps each PendingIntent distinct. Extras are not part
            // of Intent matching, so reusing a code with flags 0 would return an earlier
            // PendingIntent that still carries the old host ref. The millisecond time is cast to
            // int, which keeps only its low 32 bits.
            confirmWakePendingIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), intent, 0);
        } else if (type == WakeLog.WakeType.GEOFENCE) {
            Intent intent = new Intent(context, GeofencingWakeIntentService.class);
            intent.putExtra(IntentExtras.EXTRA_HOST_REF, ref);

            confirmWakePendingIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), intent, 0);
        }

        //create notification
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setContentText(String.format(context.getString(R.string.msg_confirm_wake), ref))
                        .setSmallIcon(R.drawable.ic_power_settings_new_white_24dp)
                        .addAction(R.drawable.ic_power_settings_new_white_48dp, "WAKE", confirmWakePendingIntent);

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This uses the same id 0 as sendNotification, so the two replace each other.
        notificationManager.notify(0, builder.build());
    }
}
