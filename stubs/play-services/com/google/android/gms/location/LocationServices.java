/*
 * Stand-in for Google Play services' LocationServices (play-services-location, served only as an
 * AAR that talks to Google Play services on a device): hands out a client over the platform's
 * LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
