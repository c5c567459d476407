/*
 * Stand-in for Google Maps: a marker's image.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
