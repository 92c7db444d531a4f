/*
 * Shows alarm items as pin markers on a Google map that the fragment creates and hosts itself,
 * then moves the camera around them. The MapView is built in onCreate, added to the inflated
 * layout, pinned to all four parent edges, and sent the fragment's lifecycle callbacks. The map
 * loads asynchronously, so until onMapReady runs, reset does nothing and a requested style is held
 * back. After that, display, selectWith and deselectAll each call reset, which rebuilds the
 * markers and then moves the camera. Public methods return the fragment so calls can be chained.
 */
package com.brinovan.accurad.raphael.events

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.AlarmsMapDisplayItem
import com.brinovan.accurad.raphael.models.mapPinResource
import com.brinovan.accurad.raphael.shared.dpToPx

class AlarmsMapFragment : Fragment(), OnMapReadyCallback {
    private var mapView: MapView? = null
    /**
     * Stays null until onMapReady, and reset returns early while it is null.
     */
    private var googleMap: GoogleMap? = null

    /**
     * selectWith and deselectAll change the selection flags on these items in place.
     */
    private var displayItems: List<AlarmsMapDisplayItem> = listOf()
    /**
     * Used for the camera when there are no items; if this is also null, the code uses 0.0 for
     * latitude and longitude.
     */
    private var fallbackLocation: Location? = null
    /**
     * A style requested before the map was ready; it is cleared once applied.
     */
    private var mapStyle: String? = null
    /**
     * The markers now on the map, kept so each rebuild can remove them first and not stack
     * duplicates.
     */
    private var mapMarkers: List<Marker> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapView = createMapView(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_alarms_map, container, false) as? ConstraintLayout
        // Reuses the view made in onCreate and creates one here only if it is still null.
        mapView = mapView ?: createMapView(savedInstanceState)
        rootView?.addView(mapView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Connects only the map view's four edges to the parent so it fills the root; it is
        // applied only if the root is a ConstraintLayout.
        val constraintLayout = ConstraintSet()
        constraintLayout.connect(R.id.alarmsMapGoogleMapView, ConstraintSet.START, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.START)
        constraintLayout.connect(R.id.alarmsMapGoogleMapView, ConstraintSet.END, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.END)
        constraintLayout.connect(R.id.alarmsMapGoogleMapView, ConstraintSet.TOP, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.TOP)
        constraintLayout.connect(R.id.alarmsMapGoogleMapView, ConstraintSet.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.BOTTOM)
        (view as? ConstraintLayout)?.let { constraintLayout.applyTo(it) }
    }

    override fun onResume() {
        mapView?.onResume()
        super.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mapView?.onDestroy()
        super.onDestroy()
    }

    override fun onLowMemory() {
        mapView?.onLowMemory()
        super.onLowMemory()
    }

    /**
     * Applying the pending style and then calling reset draws any items given to display before
     * the map was ready.
     */
    override fun onMapReady(map: GoogleMap?) {
        googleMap = map
        googleMap?.setMinZoomPreference(getMapDefaultMinZoom())
        mapStyle?.let {
            googleMap?.setMapStyle(MapStyleOptions(it))
            mapStyle = null
        }
        reset()
    }

    /**
     * Markers appear now only if the map is ready; otherwise they are drawn in onMapReady.
     */
    fun display(items: List<AlarmsMapDisplayItem>): AlarmsMapFragment {
        this.displayItems = items
        return reset()
    }

    fun reset(): AlarmsMapFragment {
        if (googleMap == null) {
            return this
        }
        return configureDisplayItems()
            .resetCameraOfMapMarker()
    }

    fun mapStyle(value: String): AlarmsMapFragment {
        val gMap = googleMap
        if (null == gMap) {
            // Applied once the map becomes ready
            this.mapStyle = value
            return this
        }

        gMap.setMapStyle(MapStyleOptions(value))
        return this
    }

    /**
     * Does not redraw; the value is used at the next reset.
     */
    fun fallbackLocation(value: Location?): AlarmsMapFragment {
        this.fallbackLocation = value
        return this
    }

    fun deselectAll(): AlarmsMapFragment {
        this.displayItems.forEach { it.isSelected = false }
        return reset()
    }

    /**
     * For ids ["a"] and items a and b, a becomes selected and b is cleared.
     */
    fun selectWith(ids: List<String>): AlarmsMapFragment {
        this.displayItems.forEach { it.isSelected = ids.contains(it.id) }
        return reset()
    }

    private fun resetCameraOfMapMarker(): AlarmsMapFragment {
        // For items at (10,20) and (12,18): minLat 10, maxLat 12, minLng 18, maxLng 20.
        val minLat = displayItems.minOfOrNull { it.latitude } ?: (fallbackLocation?.latitude ?: 0.0)
        val minLng = displayItems.minOfOrNull { it.longitude } ?: (fallbackLocation?.longitude ?: 0.0)

        val maxLat = displayItems.maxOfOrNull { it.latitude } ?: (fallbackLocation?.latitude ?: 0.0)
        val maxLng = displayItems.maxOfOrNull { it.longitude } ?: (fallbackLocation?.longitude ?: 0.0)

        val southwest = LatLng(minLat, maxLng)
        val northeast = LatLng(maxLat, minLng)

        // The builder covers both corners, so for the example the box spans latitudes 10–12 and
        // longitudes 18–20.
        val bounds = LatLngBounds.Builder()
            .include(southwest)
            .include(northeast)
            .build()

        val padding = 32.dpToPx()

        // Keeps the camera target inside the box; this limit still applies after the second move
        // below.
        googleMap?.setLatLngBoundsForCameraTarget(bounds)
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))

        // Centers on the last item (or the fallback) at the default zoom, replacing the framing
        // that newLatLngBounds set just above.
        if (mapView != null) {
            val lastDisplayItem = displayItems.lastOrNull()
            val click = LatLng(lastDisplayItem?.latitude ?: (fallbackLocation?.latitude ?: 0.0), lastDisplayItem?.longitude ?: (fallbackLocation?.longitude ?: 0.0))
            val zoom = getMapDefaultZoomLevel()
            val cmaUpdate: CameraUpdate = CameraUpdateFactory.newLatLngZoom(click, zoom)
            googleMap?.moveCamera(cmaUpdate)
        }

        return this
    }

    private fun configureDisplayItems(): AlarmsMapFragment {
        // Old markers must go before new ones are added, or every reset would add another copy.
        this.mapMarkers.forEach { m -> m.remove() }
        this.mapMarkers = this.displayItems.map {
            MarkerOptions()
                .position(LatLng(it.latitude, it.longitude))
                .anchor(.5f, .5f)
                .icon(BitmapDescriptorFactory.fromResource(it.mapPinResource()))
        }.mapNotNull {
            // With no map, addMarker is never called and the list ends up empty.
            googleMap?.addMarker(it)
        }
        return this
    }

    /**
     * The map is requested right after onCreate, with this fragment as the callback that receives
     * it in onMapReady.
     */
    private fun createMapView(bundle: Bundle?) = MapView(context).apply {
        id = R.id.alarmsMapGoogleMapView
        onCreate(bundle)
        getMapAsync(this@AlarmsMapFragment)
    }
}
