/*
 * Stand-in for Google Play services' LocationCallback, served only as an AAR.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public abstract void onLocationResult(LocationResult locationResult);
}
