// Stand-in for the Google Maps SDK (the Play services runtime that renders maps is absent here):
// keeps the polylines, markers, style and camera the app gives it and lets its MapView draw
// them; camera moves take effect at once.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    static final float MAX_ZOOM = 21f;
    // Reason given to OnCameraMoveStartedListener: the move came from the app, not a gesture.
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    private final MapView mapView;
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private float minZoom = 2f;
    private LatLngBounds cameraTargetBounds;
    private MapStyleOptions mapStyle;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        mapView.invalidate();
        return polyline;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    /** Called by Polyline.remove, Marker.remove and point changes. */
    public void onOverlayChanged(Object overlay) {
        if (overlay instanceof Polyline && ((Polyline) overlay).isRemoved()) polylines.remove(overlay);
        if (overlay instanceof Marker && ((Marker) overlay).isRemoved()) markers.remove(overlay);
        mapView.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition moved = update.move.apply(cameraPosition, mapView.getWidth(), mapView.getHeight());
        LatLng target = moved.target;
        if (cameraTargetBounds != null) {
            target = new LatLng(
                    clamp(target.latitude, cameraTargetBounds.southwest.latitude, cameraTargetBounds.northeast.latitude),
                    clamp(target.longitude, cameraTargetBounds.southwest.longitude, cameraTargetBounds.northeast.longitude));
        }
        if (onCameraMoveStartedListener != null) onCameraMoveStartedListener.onCameraMoveStarted(REASON_DEVELOPER_ANIMATION);
        cameraPosition = new CameraPosition(target, (float) clamp(moved.zoom, minZoom, MAX_ZOOM));
        mapView.invalidate();
        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
    }

    /** No animation here: the camera lands at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The camera lands at once, so the animation has finished when this returns. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        if (cameraPosition.zoom < minZoom) cameraPosition = new CameraPosition(cameraPosition.target, minZoom);
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        cameraTargetBounds = bounds;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        mapView.invalidate();
        return style != null;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** Nothing to load here: the callback runs on the next main-looper turn. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    /** What the map holds now (stand-in only: lets a reader check what the app drew). */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    // Web Mercator: world pixels at the camera's zoom, relative to the camera target at the view centre.
    float screenX(LatLng point) {
        return (float) ((point.longitude - cameraPosition.target.longitude) / 360.0 * worldSize() + mapView.getWidth() / 2.0);
    }

    float screenY(LatLng point) {
        return (float) ((mercatorY(cameraPosition.target.latitude) - mercatorY(point.latitude)) / (2 * Math.PI) * worldSize() + mapView.getHeight() / 2.0);
    }

    static double mercatorY(double latitude) {
        double radians = Math.toRadians(clamp(latitude, -85, 85));
        return Math.log(Math.tan(Math.PI / 4 + radians / 2));
    }

    private double worldSize() {
        return 256.0 * Math.pow(2, cameraPosition.zoom);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
