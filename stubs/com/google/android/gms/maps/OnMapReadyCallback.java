// Stand-in for the Google Maps SDK (the Play services runtime that renders maps is absent here):
// the callback MapView.getMapAsync hands the map to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
