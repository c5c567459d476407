/*
 * Serializable record of one geofence event, filled in by GeofenceIntentService and stored through
 * PreferencesHelper. It pairs the device fix and the transition with a copy of the stored
 * geofence's center and radius, so each entry keeps the circle that was in effect when the event
 * was handled.
 */
package hu.dalnelio.development.wakeonlandemo.model;

import java.io.Serializable;

public class GeofencingLog implements Serializable {

    /**
     * Milliseconds since the epoch at which the service handled the event.
     */
    private long mTimestamp;
    private String mRef;

    /**
     * True only when the service scheduled the wake alarm for this event.
     */
    private boolean isWakeSent;

    /**
     * Left at 0 when the event carried no triggering location.
     */
    private double mLatitude;
    private double mLongitude;
    private float mAccuracy;

    /**
     * Raw transition code; GeofenceUtil.getEvent turns it into a label.
     */
    private int mGeofenceTransition;

    private double mGeofenceLatitude;
    private double mGeofenceLongitude;
    /**
     * The same radius that is passed to setCircularRegion, in meters.
     */
    private int mGeofenceRadius;

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public String getRef() {
        return mRef;
    }

    public void setRef(String ref) {
        mRef = ref;
    }

    public boolean isWakeSent() {
        return isWakeSent;
    }

    public void setWakeSent(boolean wakeSent) {
        isWakeSent = wakeSent;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public void setAccuracy(float accuracy) {
        mAccuracy = accuracy;
    }

    public int getGeofenceTransition() {
        return mGeofenceTransition;
    }

    public void setGeofenceTransition(int geofenceTransition) {
        mGeofenceTransition = geofenceTransition;
    }

    public double getGeofenceLatitude() {
        return mGeofenceLatitude;
    }

    public void setGeofenceLatitude(double geofenceLatitude) {
        mGeofenceLatitude = geofenceLatitude;
    }

    public double getGeofenceLongitude() {
        return mGeofenceLongitude;
    }

    public void setGeofenceLongitude(double geofenceLongitude) {
        mGeofenceLongitude = geofenceLongitude;
    }

    public int getGeofenceRadius() {
        return mGeofenceRadius;
    }

    public void setGeofenceRadius(int geofenceRadius) {
        mGeofenceRadius = geofenceRadius;
    }
}
