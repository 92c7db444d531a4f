/*
 * Shows one alarm's details (time, name, dose, category strip and icon, coordinates, and bookmark
 * and reachback buttons) next to an embedded map pinned at the alarm's position. Callers set it up
 * through chainable setters that return the fragment. Settings made before the fragment is resumed
 * are stored and then applied by update() during onResume. The MapView is looked up after a delay
 * in onResume, and the host's lifecycle calls are forwarded to it. In onMapReady it gets a marker,
 * listeners that report camera activity to the caller, an optional style, and a camera centered by
 * resetCameraOfMapMarker.
 */
package com.brinovan.accurad.raphael.events

import android.content.Context
import android.content.res.ColorStateList
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.AlarmDetailDisplayItem
import com.brinovan.accurad.raphael.shared.dpToPx

class AlarmDetailFragment : Fragment(), OnMapReadyCallback {

    private lateinit var timeTextView: TextView
    private lateinit var prdNameTextView: TextView
    private lateinit var stripView: View
    private lateinit var iconImageView: ImageView
    private lateinit var unitTextView: TextView
    private lateinit var doseValueTextView: TextView
    private lateinit var typeNameTextView: TextView
    private lateinit var bookmarkButton: Button
    private lateinit var reachbackButton: Button
    private lateinit var coordinateTextView: TextView
    /**
     * Pending visibility for the bookmark button. Null leaves the current visibility alone, and
     * false records a hide requested before the fragment was resumed. update() applies the value
     * and then clears it.
     */
    private var isBookmarkButtonShown: Boolean? = null
    /**
     * Same pending rule for the reachback button.
     */
    private var isReachbackButtonShown: Boolean? = null

    /**
     * Starts as an empty item, so update() and onMapReady can read it before displayItem() is
     * called.
     */
    private var displayItem = AlarmDetailDisplayItem()
    private var customTransitAnimation: Animation? = null

    private var mapStyle: String? = null
    private var fallbackLocation: Location? = null
    /**
     * Set in onViewCreated to find the MapView of that view. It is cleared after the delayed
     * lookup, so no further lookup happens until a new view is created.
     */
    private var retrieveMapView: (() -> MapView)? = null
    private var onMapActive: (() -> Unit)? = null
    private var onMapInactive: (() -> Unit)? = null
    private var mapView: MapView? = null
    private var googleMap: GoogleMap? = null
    /**
     * Becomes true once the map reports that it has loaded, and decides whether a camera move
     * counts as map activity.
     */
    private var isMapLoaded: Boolean = false
    /**
     * Stops a second lookup from being posted when onResume runs again before the delayed one
     * fires. onPause clears it together with the pending post.
     */
    private var isRetrievingMapView: Boolean = false
    /**
     * Kept so that onPause can cancel a lookup that has not run yet.
     */
    private var mapHandler: Handler? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_alarm_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.timeTextView = view.findViewById(R.id.alarmDetailTimeTextView)
        this.prdNameTextView = view.findViewById(R.id.alarmDetailPrdNameTextView)
        this.stripView = view.findViewById(R.id.alarmDetailStripView)
        this.iconImageView = view.findViewById(R.id.alarmDetailIconImageView)
        this.unitTextView = view.findViewById(R.id.alarmDetailUnitTextView)
        this.doseValueTextView = view.findViewById(R.id.alarmDetailDoseValueTextView)
        this.typeNameTextView = view.findViewById(R.id.alarmDetailTypeTextView)
        this.bookmarkButton = view.findViewById(R.id.alarmDetailBookmarkButton)
        this.reachbackButton = view.findViewById(R.id.alarmDetailReachbackButton)
        this.coordinateTextView = view.findViewById(R.id.alarmDetailCoordinateTextView)

        this.retrieveMapView = { view.findViewById(R.id.alarmDetailMapView) }
    }

    override fun onResume() {

        super.onResume()

        // There are three cases. With no map and no pending lookup, a delayed lookup is posted. An
        // existing map is simply resumed. A lookup that is already pending is left to run.
        if (this.mapView == null && !this.isRetrievingMapView) {
            this.isRetrievingMapView = true
            val handler = Handler()
            this.mapHandler = handler

            // NOTE:
            // The map view is retrieved and started after a short delay.
            handler.postDelayed({
                // The MapView is created after the fragment's own onResume, so onCreate and
                // onResume are called on it by hand here. onCreate gets null, so no saved map
                // state is restored; the camera is set in onMapReady instead.
                this.mapView = retrieveMapView?.invoke()
                mapView?.onCreate(null)
                mapView?.getMapAsync(this)
                mapView?.onResume()
                retrieveMapView = null
                isRetrievingMapView = false
            }, 550)
        } else if (this.mapView != null) {
            mapView?.onResume()
        }

        // Applies the current display item and any pending button hides to the views on every
        // resume.
        update()

        coordinateTextView.setOnClickListener(null)
        // Tapping the coordinates recenters the map on the alarm. The listener is replaced on each
        // resume.
        coordinateTextView.setOnClickListener {
            resetCameraOfMapMarker()
        }


    }

    override fun onPause() {
        // MapView needs the host's lifecycle calls forwarded to it; they are safe no-ops before
        // the delayed lookup runs. A pending lookup is cancelled and posted again by the next onResume.
        mapHandler?.removeCallbacksAndMessages(null)
        isRetrievingMapView = false
        mapView?.onPause()

        super.onPause()
    }

    override fun onDestroyView() {
        // The MapView belongs to this view; a recreated view looks up and starts its own map.
        mapView?.onDestroy()
        mapView = null
        googleMap = null
        // Reset so that camera moves on the next view's map count as inactive until that map has
        // loaded.
        isMapLoaded = false

        super.onDestroyView()
    }

    override fun onDestroy() {
        mapView?.onDestroy()

        super.onDestroy()
    }

    override fun onLowMemory() {
        mapView?.onLowMemory()

        super.onLowMemory()
    }

    override fun onMapReady(map: GoogleMap?) {
        this.googleMap = map

        //to check if user is moving the map around
        this.googleMap?.setOnCameraMoveStartedListener {
            // A move that starts before the map has loaded reports onMapInactive. After loading, a
            // move reports onMapActive when it starts, and the idle listener below reports
            // onMapInactive when it ends.
            if (this.isMapLoaded) {
                this.onMapActive?.invoke() ?: return@setOnCameraMoveStartedListener
            } else {
                this.onMapInactive?.invoke() ?: return@setOnCameraMoveStartedListener
            }

        }
        this.googleMap?.setOnCameraIdleListener {
            this.onMapInactive?.invoke()
        }
        //to check whether map is ready
        this.googleMap?.setOnMapLoadedCallback {
            this.isMapLoaded = true

        }

        // Create the Pin
        val loc: LatLng = LatLng(this.displayItem.latitude, this.displayItem.longitude)
        val mapIcon =
            MarkerOptions().position(loc).anchor(0.5f, 0.5f)
                .icon(
                    BitmapDescriptorFactory.fromResource(this.displayItem.category.mapPinResource())
                )

        this.googleMap?.addMarker(mapIcon)
        this.googleMap?.setMinZoomPreference(getMapDefaultMinZoom())


        // A style passed to mapStyle() is kept, so the map of a recreated view gets it too.
        if (this.mapStyle != null) {
            this.googleMap?.setMapStyle(MapStyleOptions(mapStyle))
        }

        resetCameraOfMapMarker()
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // When a custom animation is set, it is returned for every transition, entering or
        // exiting, and nextAnim is ignored.
        return if (this.customTransitAnimation == null) {
            super.onCreateAnimation(transit, enter, nextAnim)
        } else {
            this.customTransitAnimation
        }
    }

    // region Write

    fun displayItem(item: AlarmDetailDisplayItem): AlarmDetailFragment {
        // While the fragment is resumed, the views are refreshed at once. Otherwise the item is
        // only stored and is shown by update() in the next onResume, because the lateinit views
        // may not exist yet.
        this.displayItem = item

        if (this.isResumed) {
            return this.update()
        } else {
            return this
        }
    }

    fun onMapActive(callback: () -> Unit): AlarmDetailFragment {
        // Invoked when a camera move starts after the map has loaded.
        this.onMapActive = callback
        return this
    }

    fun onMapInactive(callback: () -> Unit): AlarmDetailFragment {
        // Invoked each time the camera goes idle, and for moves that start before the map has
        // loaded.
        this.onMapInactive = callback
        return this
    }

    fun hideReachbackButton(): AlarmDetailFragment {
        if (this.isResumed) {
            // Being resumed means the views exist, so the button is hidden directly. Otherwise the
            // hide is recorded and applied by the next update().
            this.reachbackButton.visibility = View.GONE
        } else {
            this.isReachbackButtonShown = false
        }

        return this
    }

    fun hideBookmarkButton(): AlarmDetailFragment {
        if (this.isResumed) {
            this.bookmarkButton.visibility = View.GONE
        } else {
            this.isBookmarkButtonShown = false
        }
        return this
    }

    fun customTransit(animation: Animation): AlarmDetailFragment {
        this.customTransitAnimation = animation
        return this
    }

    fun mapStyle(value: String): AlarmDetailFragment {
        // Kept for onMapReady, which also styles the map of a recreated view.
        this.mapStyle = value
        // A map that already exists is styled right away. If the map is not ready yet, the stored
        // value is applied in onMapReady.
        this.googleMap?.setMapStyle(MapStyleOptions(value))

        return this
    }

    fun fallbackLocation(value: Location?): AlarmDetailFragment {
        // Used by resetCameraOfMapMarker for any coordinate of the item that is zero.
        this.fallbackLocation = value
        return this
    }

    private fun update(): AlarmDetailFragment {
        this.timeTextView.text = this.displayItem.timeText
        this.prdNameTextView.text = this.displayItem.prdNameText
        this.unitTextView.text = this.displayItem.unitText
        this.doseValueTextView.text = this.displayItem.doseValueText
        this.typeNameTextView.text = getString(this.displayItem.category.nameStringResource())

        // Cleared first, so an item without both DMS strings shows no coordinates left over from a
        // previous item.
        this.coordinateTextView.text = ""

        // The coordinate text is set only when both the latitude and longitude DMS texts are
        // non-empty. They are formatted into the coordinates string resource.
        if (this.displayItem.latitudeDms.isNotEmpty() && this.displayItem.longitudeDms.isNotEmpty()) {
            val locationText = String.format(getString(R.string.format_alarm_detail_coordinates), this.displayItem.latitudeDms, this.displayItem.longitudeDms)
            this.coordinateTextView.text = locationText
        }

        // Skipped while the fragment has no context, which leaves the strip, icon and tints
        // unchanged.
        this.context?.let {
            this.stripView.setBackgroundColor(ContextCompat.getColor(it, this.displayItem.category.colorResource()))
            this.iconImageView.setImageDrawable(ContextCompat.getDrawable(it, this.displayItem.category.iconResource()))
            this.bookmarkButton.compoundDrawableTintList = buttonTintColor(it, this.displayItem.isFlagged)
            this.reachbackButton.compoundDrawableTintList = buttonTintColor(it, this.displayItem.isSent)
        }

        // A null flag leaves the button as it is. Clearing both flags afterwards means each
        // pending hide request is applied only once.
        if (this.isBookmarkButtonShown != null) {
            this.bookmarkButton.visibility = if (this.isBookmarkButtonShown == true) View.VISIBLE else View.GONE
        }

        if (this.isReachbackButtonShown != null) {
            this.reachbackButton.visibility = if (this.isReachbackButtonShown == true) View.VISIBLE else View.GONE
        }

        this.isBookmarkButtonShown = null
        this.isReachbackButtonShown = null

        return this
    }

    /**
     * Active (flagged or sent) buttons get the sky_blue_1 tint, and all others get gray_2.
     */
    private fun buttonTintColor(context: Context, isActive: Boolean): ColorStateList {
        return ColorStateList.valueOf(
            ContextCompat.getColor(context, if (isActive) R.color.sky_blue_1 else R.color.gray_2)
        )
    }

    private fun resetCameraOfMapMarker(): AlarmDetailFragment {
        // Does nothing until onMapReady has stored the map.
        val googleMap = this.googleMap ?: return this

        // A coordinate of exactly 0.0 counts as missing, and each axis is checked on its own. For
        // example, a latitude of 0.0 with a fallback latitude of 35.5 centers on 35.5; with no
        // fallback the center stays at 0.0.
        val centerLatitude = if (displayItem.latitude != 0.0) displayItem.latitude else fallbackLocation?.latitude ?: 0.0
        val centerLongitude = if (displayItem.longitude != 0.0) displayItem.longitude else fallbackLocation?.longitude ?: 0.0
        val padding = dpToPx(32)
        val targetPosition = LatLng(centerLatitude, centerLongitude)

        // Both includes add the same point, so the bounds shrink to that single position.
        val bounds = LatLngBounds.Builder()
            .include(targetPosition)
            .include(LatLng(centerLatitude, centerLongitude))
            .build()

        // Confines the camera target to that point and moves the camera there with padding. If the
        // map view exists, a second move then sets the default zoom level at the same center.
        googleMap.setLatLngBoundsForCameraTarget(bounds)
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
        if (this.mapView != null) {
            googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(centerLatitude, centerLongitude),
                    getMapDefaultZoomLevel()
                )
            )
        }

        return this
    }
}
