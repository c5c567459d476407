/*
 * Stand-in for Google Maps: a marker's image, by resource id.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
