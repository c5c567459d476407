/*
 * Stand-in for Google Play services' location API: reads the transition and the triggering
 * location that GeofencingApi puts into a geofence's PendingIntent. See README.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

public class GeofencingEvent {

    static final String EXTRA_TRANSITION = "geofence_transition";
    static final String EXTRA_LOCATION = "geofence_location";

    private final int mTransition;
    private final Location mLocation;

    private GeofencingEvent(int transition, Location location) {
        mTransition = transition;
        mLocation = location;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1),
                (Location) intent.getParcelableExtra(EXTRA_LOCATION));
    }

    /**
     * An intent that carries no transition was not sent by GeofencingApi.
     */
    public boolean hasError() {
        return mTransition == -1;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }

    public Location getTriggeringLocation() {
        return mLocation;
    }
}
