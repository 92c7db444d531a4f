// Stand-in for the Google Maps SDK (the Play services runtime that renders maps is absent here):
// how polyline segments join.
package com.google.android.gms.maps.model;

public final class JointType {
    public static final int ROUND = 2;

    private JointType() {
    }
}
