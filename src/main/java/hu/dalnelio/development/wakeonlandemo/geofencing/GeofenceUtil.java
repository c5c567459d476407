/*
 * Builds the PendingIntent and GeofencingRequest that GeofenceHelper passes to the Play Services
 * geofencing API, and turns transition codes into labels.
 */
package hu.dalnelio.development.wakeonlandemo.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;

import hu.dalnelio.development.wakeonlandemo.model.HostGeofence;

public class GeofenceUtil {

    /**
     * Every geofence uses this one request id, so adding a new geofence replaces the earlier one
     * registered with the same id.
     */
    private static final String KEY_GEOFENCE = "geofence";

    public static PendingIntent getGeofencePendingIntent(Context context, String ref) {
        Intent intent = new Intent(context, GeofenceIntentService.class);
        intent.putExtra("host_ref", ref);

        // A fixed request code of 0 with FLAG_UPDATE_CURRENT gives add and remove the same
        // PendingIntent, and its host_ref extra becomes the latest ref passed in.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static GeofencingRequest getGeofencingRequest(HostGeofence hostGeofence) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // If the device is already inside the circle when the geofence is added, an ENTER event
        // fires at once.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        builder.addGeofence(getGeofence(hostGeofence));

        return builder.build();
    }

    public static Geofence getGeofence(HostGeofence hostGeofence) {
        return new Geofence.Builder()
                .setRequestId(KEY_GEOFENCE)
                .setCircularRegion(hostGeofence.getLatLng().latitude,
                        hostGeofence.getLatLng().longitude, hostGeofence.getRadius())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setLoiteringDelay(10 * 60 * 1000)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    /**
     * Any code other than ENTER, DWELL or EXIT, including 0, returns UNKNOWN.
     */
    public static String getEvent(int type) {
        if(type == Geofence.GEOFENCE_TRANSITION_ENTER) {
            return "ENTER";
        } else if(type == Geofence.GEOFENCE_TRANSITION_DWELL) {
            return "DWELL";
        } else if(type == Geofence.GEOFENCE_TRANSITION_EXIT) {
            return "EXIT";
        } else {
            return "UNKNOWN";
        }
    }
}
