package com.google.android.gms.location;

/** Stand-in for Play services' location callback: receives the positions. */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
