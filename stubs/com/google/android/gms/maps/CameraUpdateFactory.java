// Stand-in for the Google Maps SDK (the Play services runtime that renders maps is absent here):
// camera moves to a point at a zoom, or onto bounds fitted into the map with a padding (Web
// Mercator, 256 px tiles).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, width, height) -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, width, height) ->
                new CameraPosition(bounds.getCenter(), zoomToFit(bounds, width - 2 * padding, height - 2 * padding, current.zoom)));
    }

    // Highest zoom at which the bounds fit into width x height pixels; a map not laid out yet
    // keeps its zoom.
    private static float zoomToFit(LatLngBounds bounds, int width, int height, float fallback) {
        if (width <= 0 || height <= 0) return fallback;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360;
        double latSpan = GoogleMap.mercatorY(bounds.northeast.latitude) - GoogleMap.mercatorY(bounds.southwest.latitude);
        double zoomX = Math.log(width * 360.0 / (256.0 * Math.max(lngSpan, 1e-9))) / Math.log(2);
        double zoomY = Math.log(height * 2 * Math.PI / (256.0 * Math.max(latSpan, 1e-9))) / Math.log(2);
        return (float) Math.min(GoogleMap.MAX_ZOOM, Math.min(zoomX, zoomY));
    }
}
