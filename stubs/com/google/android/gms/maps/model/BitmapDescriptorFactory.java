// Stand-in for the Google Maps SDK (the Play services runtime that renders maps is absent here):
// marker icons from drawable resources.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
