// Stand-in for the Google Maps SDK (the Play services runtime that renders maps is absent here):
// the shape of a polyline's end.
package com.google.android.gms.maps.model;

public class Cap {
}
