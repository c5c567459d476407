/*
 * Stand-in for Google Maps: a circle on the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Circle {

    /**
     * Kept by reference, so editing these options later changes this circle, unlike Google Maps.
     */
    private final CircleOptions mOptions;
    private final List<Circle> mMap;

    public Circle(CircleOptions options, List<Circle> map) {
        mOptions = options;
        mMap = map;
    }

    public LatLng getCenter() {
        return mOptions.getCenter();
    }

    public double getRadius() {
        return mOptions.getRadius();
    }

    public void remove() {
        mMap.remove(this);
    }
}
