/*
 * Stand-in for Google Maps: a marker on the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

    private final MarkerOptions mOptions;
    private final List<Marker> mMap;

    public Marker(MarkerOptions options, List<Marker> map) {
        mOptions = options;
        mMap = map;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    /**
     * Does nothing here, whereas Google Maps opens the marker's info window.
     */
    public void showInfoWindow() {
    }

    public void remove() {
        mMap.remove(this);
    }
}
