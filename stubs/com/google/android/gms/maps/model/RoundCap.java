// Stand-in for the Google Maps SDK (the Play services runtime that renders maps is absent here):
// a rounded polyline end.
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {
}
