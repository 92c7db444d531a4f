// Stand-in for the Google Maps SDK (the Play services runtime that renders maps is absent here):
// a line on the map, with its points and colour.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private List<LatLng> points;
    private final int color;
    private final float width;
    private boolean removed;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        map.onOverlayChanged(this);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
        map.onOverlayChanged(this);
    }
}
