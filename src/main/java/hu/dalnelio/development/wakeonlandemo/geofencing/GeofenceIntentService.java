/*
 * Handles each geofence transition delivered by the PendingIntent from GeofenceUtil. It reads the
 * host ref and records a GeofencingLog with the event and the stored geofence. For an accurate
 * ENTER outside a 30-minute quiet window, it also schedules an immediate wake broadcast to
 * GeofencingBroadcastReceiver. Every handled event then updates the last-event time in
 * PreferencesHelper, a value that GeofenceHelper also writes.
 */
package hu.dalnelio.development.wakeonlandemo.geofencing;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import hu.dalnelio.development.wakeonlandemo.model.GeofencingLog;
import hu.dalnelio.development.wakeonlandemo.model.HostGeofence;
import hu.dalnelio.development.wakeonlandemo.receiver.GeofencingBroadcastReceiver;
import hu.dalnelio.development.wakeonlandemo.util.PreferencesHelper;

public class GeofenceIntentService extends IntentService {

    protected static final String TAG = "IntentService";

    /**
     * Overwritten for each intent; IntentService processes intents one at a time on its worker
     * thread.
     */
    private String mRef;

    /**
     * No-arg constructor used when the system instantiates the service.
     */
    public GeofenceIntentService() {
        super("");
    }

    public GeofenceIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        mRef = intent.getStringExtra("host_ref");

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        Log.d("geofence", "geofence: " + geofencingEvent);

        // Errored events return before anything is saved, so they neither add a log entry nor
        // restart the quiet window.
        if (geofencingEvent.hasError()) {
            Log.e(TAG, "error");
            return;
        }

        // Read before this event's own save at the end, so the comparison uses the previous
        // event's time.
        long lastEvent = PreferencesHelper.getInstance(this).getLastEvent();

        boolean isAccurate = true;

        // Fixes with an accuracy radius above 100 m, and events without a fix, are still logged
        // but never trigger a wake.
        if(geofencingEvent.getTriggeringLocation() == null
                || geofencingEvent.getTriggeringLocation().getAccuracy() > 100.0f) {
            Log.d(TAG, "wrong accuracy ");
            isAccurate = false;
        }

        GeofencingLog geofencingLog = new GeofencingLog();
        geofencingLog.setTimestamp(System.currentTimeMillis());
        geofencingLog.setRef(mRef);
        geofencingLog.setGeofenceTransition(geofencingEvent.getGeofenceTransition());

        HostGeofence hostGeofence = PreferencesHelper.getInstance(getApplicationContext()).getGeofence();
        geofencingLog.setGeofenceLatitude(hostGeofence.getLatLng().latitude);
        geofencingLog.setGeofenceLongitude(hostGeofence.getLatLng().longitude);
        geofencingLog.setGeofenceRadius(hostGeofence.getRadius());

        // Without a fix, latitude, longitude and accuracy stay at 0 in the log.
        Location location = geofencingEvent.getTriggeringLocation();
        if(location != null) {
            geofencingLog.setLatitude(location.getLatitude());
            geofencingLog.setLongitude(location.getLongitude());
            geofencingLog.setAccuracy(location.getAccuracy());
        }

        // A wake needs an ENTER, an accurate fix and more than 1,800,000 ms since the last event.
        // With the last event at 10:00 and this one at 10:20, 10:30 is not before 10:20, so no
        // wake is sent; at 10:31 the check passes.
        if(geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER
                && isAccurate && (lastEvent + 30 * 60 * 1000) < System.currentTimeMillis()) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // An RTC_WAKEUP alarm set to the current time fires at once and wakes the device to
            // deliver the broadcast.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    getPendingIntent(this, mRef));
            geofencingLog.setWakeSent(true);
        }

        PreferencesHelper.getInstance(this).saveGeofenceLog(geofencingLog);
        // Every logged event, including EXIT and inaccurate ones, restarts the 30-minute window.
        PreferencesHelper.getInstance(this).saveLastEvent(System.currentTimeMillis());
    }

    private static PendingIntent getPendingIntent(Context context, String ref) {
        Intent intent = new Intent(context, GeofencingBroadcastReceiver.class);
        intent.putExtra("host_ref", ref);
        // Request code 9 with FLAG_UPDATE_CURRENT: an existing matching PendingIntent is reused,
        // with this ref in place of its old extras.
        return PendingIntent.getBroadcast(context,9, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
