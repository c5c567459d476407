/*
 * Stand-in for Google Play services (the app's GoogleApiClient reports a failed connection with
 * it). No machine here has the Play services app; see README.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
