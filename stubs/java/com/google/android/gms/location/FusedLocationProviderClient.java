package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Play services' location client: the GPS positions of the platform's LocationManager. */
public class FusedLocationProviderClient {

    private static final Map<LocationCallback, LocationListener> OUVINTES = new HashMap<>();

    private final LocationManager gerenciador;

    FusedLocationProviderClient(Context context) {
        gerenciador = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener ouvinte = local -> callback.onLocationResult(new LocationResult(Collections.singletonList(local)));
        OUVINTES.put(callback, ouvinte);
        // Only the GPS provider is used, with the request's interval and no minimum distance. Play
        // services' fused provider mixes several sources and honours priority and fastest
        // interval, which this stub ignores.
        gerenciador.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, ouvinte, looper);
        // A new request gets the current fix first, when there is one.
        Location atual = gerenciador.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (atual != null) {
            new Handler(looper != null ? looper : Looper.getMainLooper()).post(() -> {
                if (OUVINTES.get(callback) == ouvinte) {
                    ouvinte.onLocationChanged(atual);
                }
            });
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener ouvinte = OUVINTES.remove(callback);
        if (ouvinte != null) {
            gerenciador.removeUpdates(ouvinte);
        }
    }
}
