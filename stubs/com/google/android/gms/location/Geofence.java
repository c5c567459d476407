/*
 * Stand-in for Google Play services' location API (the device's geofencing): a circular region
 * with the transitions that it reports. See README.
 */
package com.google.android.gms.location;

public class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1;

    private String mRequestId;
    private double mLatitude;
    private double mLongitude;
    private float mRadius;
    private int mTransitionTypes;

    private Geofence() {
    }

    public String getRequestId() {
        return mRequestId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getRadius() {
        return mRadius;
    }

    public int getTransitionTypes() {
        return mTransitionTypes;
    }

    public static class Builder {
        private final Geofence mGeofence = new Geofence();

        public Builder setRequestId(String requestId) {
            mGeofence.mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mGeofence.mLatitude = latitude;
            mGeofence.mLongitude = longitude;
            mGeofence.mRadius = radius;
            return this;
        }

        /**
         * Ignored, so a geofence here never expires, whereas Play services removes it once the
         * duration has passed.
         */
        public Builder setExpirationDuration(long duration) {
            return this;
        }

        public Builder setLoiteringDelay(int delay) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mGeofence.mTransitionTypes = transitionTypes;
            return this;
        }

        /**
         * Checks nothing here, whereas Play services' build throws IllegalArgumentException when a
         * required field is unset.
         */
        public Geofence build() {
            return mGeofence;
        }
    }
}
