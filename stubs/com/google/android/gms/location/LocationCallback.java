// Stand-in for Play services fused location (its runtime is absent here): served from
// Android's LocationManager. What receives the fixes.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
