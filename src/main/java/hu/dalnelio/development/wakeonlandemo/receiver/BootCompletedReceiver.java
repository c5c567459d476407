/*
 * Re-registers the saved geofence when the boot broadcast arrives, by reading the stored
 * HostGeofence from PreferencesHelper and handing it to GeofenceHelper.
 */
package hu.dalnelio.development.wakeonlandemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hu.dalnelio.development.wakeonlandemo.geofencing.GeofenceHelper;
import hu.dalnelio.development.wakeonlandemo.model.HostGeofence;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;

/**
 * Receiver when device boot completed, and set the saved geofence again
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // This is null when nothing is stored under the geofence key or an empty value was saved,
        // so there is then nothing to re-register.
        HostGeofence pcGeofence = PreferencesHelper.getInstance(context).getGeofence();
        if (pcGeofence != null) {
            GeofenceHelper.getInstance(context).saveGeofence(context, pcGeofence, null);
        }
    }
}
