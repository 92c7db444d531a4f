// Stand-in for the Google Maps SDK (the Play services runtime that renders maps is absent here):
// a marker icon, by its drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
