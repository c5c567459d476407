package hu.dalnelio.development.wakeonlandemo.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * The stored geofence: the Host it wakes, its centre and its radius in metres.
 */
public class HostGeofence {

    private Host mHost;
    private LatLng mLatLng;
    private int mRadius;

    public Host getHost() {
        return mHost;
    }

    public void setHost(Host host) {
        mHost = host;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public void setLatLng(LatLng latLng) {
        mLatLng = latLng;
    }

    public int getRadius() {
        return mRadius;
    }

    public void setRadius(int radius) {
        mRadius = radius;
    }
}
