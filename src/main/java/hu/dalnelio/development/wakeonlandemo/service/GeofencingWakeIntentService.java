/*
 * Sends a wake request triggered by a geofence exit. The intent comes either from the geofencing
 * receiver or from the confirm notification's WAKE action. The host ref extra is looked up in
 * PreferencesHelper, the wake is started with the GEOFENCE type, and then the notification with id
 * 0 is cancelled.
 */
package hu.dalnelio.development.wakeonlandemo.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.annotation.Nullable;

import hu.dalnelio.development.wakeonlandemo.asynctask.SendWake;
import hu.dalnelio.development.wakeonlandemo.model.WakeLog;
import hu.dalnelio.development.wakeonlandemo.util.IntentExtras;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;

/**
 * Intent service, called from the Geofencing broadcast receiver
 */
public class GeofencingWakeIntentService extends IntentService {
    /**
     * Constructor
     */
    public GeofencingWakeIntentService() {
        super("GeofencingWakeIntentService");
    }

    /**
     * Called when the service should handle a new intent
     *
     * @param intent The Intent
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            String ref = intent.getStringExtra(IntentExtras.EXTRA_HOST_REF);
            // If no host is saved under this ref, getHost yields null and that null is what
            // SendWake receives.
            SendWake.start(this, PreferencesHelper.getInstance(this).getHost(ref), null, WakeLog.WakeType.GEOFENCE);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
        }
    }
}
