// Stand-in for the Google Maps SDK (the Play services runtime that renders maps is absent here):
// a map style in its JSON form, kept as given.
package com.google.android.gms.maps.model;

public final class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
