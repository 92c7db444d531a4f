// Stand-in for Play services fused location (its runtime is absent here): served from
// Android's LocationManager. Each callback gets one LocationManager listener on the provider
// that fits the request's priority (100 GPS, 102 and 104 network, 105 passive).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A new request with the same callback replaces its earlier one. Needs the location permission. */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        listeners.put(callback, listener);
        // A passive request gets the fixes other apps ask for, no faster than its fastest interval.
        long minTime = request.getPriority() >= LocationRequest.PRIORITY_NO_POWER ? request.getFastestInterval() : request.getInterval();
        locationManager.requestLocationUpdates(providerFor(request.getPriority()), minTime, 0f, listener,
                looper != null ? looper : Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) locationManager.removeUpdates(listener);
    }

    private String providerFor(int priority) {
        String provider = priority <= 100 ? LocationManager.GPS_PROVIDER
                : priority < LocationRequest.PRIORITY_NO_POWER ? LocationManager.NETWORK_PROVIDER
                : LocationManager.PASSIVE_PROVIDER;
        return locationManager.getAllProviders().contains(provider) ? provider : LocationManager.PASSIVE_PROVIDER;
    }
}
