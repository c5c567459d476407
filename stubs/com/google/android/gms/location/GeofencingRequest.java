/*
 * Stand-in for Google Play services' location API: the geofences to register and the initial
 * trigger. See README.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {

    public static final int INITIAL_TRIGGER_ENTER = 1;

    private final List<Geofence> mGeofences = new ArrayList<>();
    /**
     * Defaults to 0 here, so no initial trigger fires, whereas Play services defaults to ENTER
     * with DWELL.
     */
    private int mInitialTrigger;

    public List<Geofence> getGeofences() {
        return mGeofences;
    }

    public int getInitialTrigger() {
        return mInitialTrigger;
    }

    public static class Builder {
        private final GeofencingRequest mRequest = new GeofencingRequest();

        public Builder setInitialTrigger(int initialTrigger) {
            mRequest.mInitialTrigger = initialTrigger;
            return this;
        }

        public Builder addGeofence(Geofence geofence) {
            mRequest.mGeofences.add(geofence);
            return this;
        }

        public GeofencingRequest build() {
            return mRequest;
        }
    }
}
