package hu.dalnelio.development.wakeonlandemo.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import hu.dalnelio.development.wakeonlandemo.model.WakeLog;
import hu.dalnelio.development.wakeonlandemo.service.GeofencingWakeIntentService;
import hu.dalnelio.development.wakeonlandemo.util.IntentExtras;
import hu.dalnelio.development.wakeonlandemo.util.NotificationUtil;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;

/**
 * Receives an event when the geofence exit has triggered, and take action depending on the setting
 */
public class GeofencingBroadcastReceiver extends WakefulBroadcastReceiver {
    /**
     * Method called by the system when a broadcast event is triggered
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The host ref comes from the geofence trigger intent; this receiver does not check it for
        // null.
        String ref = intent.getStringExtra(IntentExtras.EXTRA_HOST_REF);
        // The same confirm setting as the alarm receiver decides between asking the user and
        // waking at once.
        boolean confirm = PreferencesHelper.getInstance(context).getConfirm();

        //if confirmation is needed, show a notification with a wake action; otherwise start the wake service directly
        if (confirm) {
            NotificationUtil.sendWakeConfirmNotification(context, ref, WakeLog.WakeType.GEOFENCE);
        } else {

            startService(context, ref);
        }
    }

    /**
     * Start intent service
     *
     * @param context Context
     * @param ref     Host reference
     */
    private void startService(Context context, String ref) {
        Intent service = new Intent(context, GeofencingWakeIntentService.class);
        service.putExtra(IntentExtras.EXTRA_HOST_REF, ref);
        // A wakeful start keeps the device awake until the service handles the intent, so the
        // geofence exit is not lost to sleep.
        startWakefulService(context, service);
    }
}
