/*
 * Stand-in for Google Play services' location API: the device's geofencing. It keeps the
 * registered geofences with their PendingIntents. Its one input, setLocation, stands for the
 * device moving: for each circle that the device has entered or left it sends that geofence's
 * PendingIntent, filled with the transition and the triggering Location. See README.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class GeofencingApi {

    private static class Registered {
        Geofence geofence;
        PendingIntent pendingIntent;
        Context context;
        boolean inside;
    }

    private final List<Registered> mRegistered = new ArrayList<>();
    private Location mLocation;

    GeofencingApi() {
    }

    /**
     * A geofence with the request id of one already registered replaces it.
     */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            removeById(geofence.getRequestId());
            Registered registered = new Registered();
            registered.geofence = geofence;
            registered.pendingIntent = pendingIntent;
            registered.context = client.getContext();
            registered.inside = isInside(geofence, mLocation);
            mRegistered.add(registered);
            // Only an initial ENTER is sent here, unlike Play services, which also honours
            // INITIAL_TRIGGER_EXIT and INITIAL_TRIGGER_DWELL.
            if (registered.inside && request.getInitialTrigger() == GeofencingRequest.INITIAL_TRIGGER_ENTER) {
                send(registered, Geofence.GEOFENCE_TRANSITION_ENTER);
            }
        }
        // Success is reported without checking the client's connection or location permission,
        // both of which Play services requires.
        return new PendingResult<>(new Status(true));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        for (Registered registered : new ArrayList<>(mRegistered)) {
            if (registered.pendingIntent.equals(pendingIntent)) {
                mRegistered.remove(registered);
            }
        }
        return new PendingResult<>(new Status(true));
    }

    public List<Geofence> getGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        for (Registered registered : mRegistered) {
            geofences.add(registered.geofence);
        }
        return geofences;
    }

    /**
     * The device has moved to the given location.
     */
    public void setLocation(Location location) {
        mLocation = location;
        for (Registered registered : new ArrayList<>(mRegistered)) {
            boolean inside = isInside(registered.geofence, location);
            int types = registered.geofence.getTransitionTypes();
            // DWELL is never reported here, though Play services reports it once the device has
            // stayed inside for the loitering delay.
            if (inside && !registered.inside && (types & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                send(registered, Geofence.GEOFENCE_TRANSITION_ENTER);
            } else if (!inside && registered.inside && (types & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                send(registered, Geofence.GEOFENCE_TRANSITION_EXIT);
            }
            registered.inside = inside;
        }
    }

    private void removeById(String requestId) {
        for (Registered registered : new ArrayList<>(mRegistered)) {
            if (registered.geofence.getRequestId().equals(requestId)) {
                mRegistered.remove(registered);
            }
        }
    }

    private static boolean isInside(Geofence geofence, Location location) {
        if (location == null) {
            return false;
        }
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                geofence.getLatitude(), geofence.getLongitude(), distance);
        return distance[0] <= geofence.getRadius();
    }

    private void send(Registered registered, int transition) {
        Intent fillIn = new Intent();
        fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        fillIn.putExtra(GeofencingEvent.EXTRA_LOCATION, mLocation);
        try {
            registered.pendingIntent.send(registered.context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
