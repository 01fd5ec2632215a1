package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for Google Play services' location API, whose work the Play services app does (there is
 * none here): the called members, on top of the platform's LocationManager.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
