/*
 * Hosts a Google MapView that draws a track of located points as coloured polylines. It also shows
 * alarm markers, a current-location marker and a legend of level labels, and asks for fine
 * location permission. Callers configure it through chained setters that return the fragment, then
 * feed points through addPolyLinesWith or addListOfMapPointInfo; while the fragment is paused or
 * hidden, or deferral is switched on, the points wait in pending lists until the processDeferred
 * methods turn them into PolylineOptions. Drawn points and lines are recorded in addedLocations
 * and addedPolyLines, which the camera, marker and pruning methods read. The GoogleMap arrives
 * asynchronously, so map-dependent methods return early until it is set; map calls inside the
 * suspend methods switch to the main thread through uiScope, and the fragment's own background
 * launches use the single-thread gradientMapScope.
 */
package com.brinovan.accurad.raphael.events

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.provider.Settings.SettingNotFoundException
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.google.maps.android.SphericalUtil
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.EventsGradientMapAlarmItem
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.isDebug
import com.brinovan.accurad.raphael.shared.log
import java.math.BigInteger
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext

/**
 * Use [addingListOfMapPointInfoIsDeferred] to set that to true if you are going to need to add
 * another list of locations to be rendered by polylines on top of what has already been provided.
 *
 * Use [addingPolyLinesWithLocationsIsDeferred] to set that to true if you are going to need to add
 * another list of locations to be rendered by polylines on top of what has already been provided.
 */
class EventsGradientMapFragment : Fragment() {

    /**
     * Session id stamped onto new points. addPolyLinesWith and configureAddingOfPolyLinesUsing
     * generate a random UUID and store it here when it is null, so later batches share that id
     * until setDrawingSessionId or resetDrawingOfPolyLines replaces it.
     */
    private var sessionIdOfPolyLineDrawer: String? = null
    /**
     * Consumed once by the getMapAsync callback, which nulls it, so it only takes effect if set
     * through configureInitialLocation before the map becomes ready.
     */
    private var initialLocation: Location? = null
    /**
     * Filled in onViewCreated with the TextView children of the levels container, in child order;
     * refresh addresses them by that index.
     */
    private val levelTextViews = mutableListOf<TextView>()
    /**
     * Waits here until refresh applies it, then refresh sets it back to null so it is applied only
     * once.
     */
    private var levelTexts: List<String>? = null
    /**
     * Waits here until refresh applies it as backgrounds, then refresh clears it in the same way
     * as levelTexts.
     */
    private var levelColorResources: List<Int>? = null
    private var statusInfoTextView: TextView? = null
    private var currentLocationResetButton: ImageButton? = null
    /**
     * Lets onRequestPermissionsResult fire onOkayToUseMap at most once; it is set to false there
     * and only the public setter turns it back on.
     */
    private var isNeededToInvokeOnOkayToUseMapCallback = true
    /**
     * Set true only after onResume actually launched a permission request, so later resumes just
     * re-check the grant instead of prompting again.
     */
    private var hasRequestedNecessaryPermissions = false
    /**
     * Held only as a list for the caller to keep and read back; emptied in onDestroyView.
     */
    private val observers = mutableListOf<BroadcastReceiver>()
    /**
     * Every polyline put on the map, with the session and time it was stamped with;
     * configureAddingOfPolyLinesUsing extends the last entry when the colour continues.
     */
    private val addedPolyLines = mutableListOf<PolyLineInfo>()
    /**
     * Every point already handed to the drawing code, in order of addition. The last entry is the
     * point new lines connect from and where the location marker and camera go.
     */
    private val addedLocations = mutableListOf<EventsGradientMapPointInfo>()
    /**
     * Polyline batches queued while drawing is deferred or the fragment is not resumed and
     * visible; set back to null once processDeferredDataForPolyLinesToGetAdded drains it.
     */
    private var pendingDataForPolyLinesToGetAdded: MutableList<PendingPolyLineData>? = null
    /**
     * Point infos queued by addListOfMapPointInfo; set back to null after
     * processDeferredListOfMapPointInfoToGetAdded draws them.
     */
    private var pendingListOfMapPointInfoToGetAdded: MutableList<EventsGradientMapPointInfo>? = null
    /**
     * Markers added by insertAlarmItems, kept so clearAlarmItems can remove exactly those from the
     * map.
     */
    private val alarmItemMarkers = mutableListOf<Marker>()
    /**
     * Colour stamped onto batches queued by addPolyLinesWith and the default colour of
     * configureAddingOfPolyLinesUsing; changing it does not recolour data already queued or drawn.
     */
    private var polyLineColorResource = R.color.white
    private val userInfo = mutableMapOf<String, Any>()
    /**
     * Style JSON held only while googleMap is still null; the getMapAsync callback applies it and
     * clears it.
     */
    private var mapStyle: String? = null
    /**
     * When true, addListOfMapPointInfo only queues and processDeferredListOfMapPointInfoToGetAdded
     * returns without drawing.
     */
    private var addingListOfMapPointInfoIsDeferred = false
    /**
     * When true, addPolyLinesWith queues instead of drawing and both polyline drain methods return
     * without drawing.
     */
    private var addingPolyLinesWithLocationsIsDeferred = false
    /**
     * Re-entrancy guard: the drain suspends at every main-thread hop, so another coroutine could
     * otherwise start a second drain over the same queue; addPolyLinesWith also ignores new
     * locations while it is set.
     */
    private var isProcessingDeferredDataForPolyLinesToGetAdded = false
    /**
     * Re-entrancy guard for processDeferredListOfMapPointInfoToGetAdded; it is cleared on both the
     * empty-result path and the normal path.
     */
    private var isProcessingDeferredListOfMapPointInfoToGetAdded = false
    private var mapView: MapView? = null
    private var googleMap: GoogleMap? = null
    private var lastRetrievedLocationMarker: Marker? = null
    private val drawingSessionStarts = mutableMapOf<String, Long>()
    /**
     * Starts at the default zoom and is consumed by the first animated
     * resetMapCameraBoundsForAddedLocations, which then nulls it; later calls read the map's
     * current zoom instead.
     */
    private var cameraPositionZoom: Float? = getMapDefaultZoomLevel()

    companion object {
        @JvmStatic
        fun newInstance() = EventsGradientMapFragment()
    }

    /**
     * The MapView is built here rather than in onCreateView so getMapAsync can start early and the
     * same view survives view recreation; onCreated fires only after it exists, though the map
     * itself may not be ready yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log("EventsGradientMapFragment onCreate")
        mapView = createMapView(savedInstanceState)
        onCreated?.let { it(this) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout root must be a ViewGroup to receive the map; if the cast fails, view is null
        // and the map is never attached.
        val view = inflater.inflate(R.layout.fragment_events_gradient_map, container, false) as? ViewGroup
        // mapView normally comes from onCreate and is reused here across view recreations.
        if (mapView == null) { mapView = createMapView(savedInstanceState) }
        (mapView?.parent as? ViewGroup)?.removeView(mapView)
        // Index 0 puts the map first in drawing order, so the status text, legend and reset button
        // declared in the layout draw over it.
        view?.addView(mapView, 0)
        log("EventsGradientMapFragment onCreateView")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        log("EventsGradientMapFragment onViewCreated")
        statusInfoTextView = view.findViewById(R.id.eventsGradientMapStatusInfoTextView)
        currentLocationResetButton = view.findViewById(R.id.eventsGradientMapCurrentLocationResetButton)
        val levelsContainer = view.findViewById<ViewGroup>(R.id.eventsGradientMapLevelsContainer)
        statusInfoTextView?.visibility = View.GONE
        levelTextViews.clear()
        // Only direct TextView children count, so nested or non-text children shift nothing; the
        // collected order decides which text and colour each label gets.
        for (x in 0 until levelsContainer.childCount) {
            val childView = levelsContainer.getChildAt(x)
            if (childView is TextView) { levelTextViews.add(childView) }
        }
        (view as ConstraintLayout).let {
            val constraintSetCelsius = ConstraintSet()
            constraintSetCelsius.clone(it)
            constraintSetCelsius.connect(
                R.id.eventsGradientMapView,
                ConstraintSet.START,
                R.id.eventsGradientMapLevelsContainer,
                ConstraintSet.END
            )
            constraintSetCelsius.connect(
                R.id.eventsGradientMapView,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END
            )
            constraintSetCelsius.connect(
                R.id.eventsGradientMapView,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            constraintSetCelsius.connect(
                R.id.eventsGradientMapView,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
            // A size of 0 means match constraints, so the map fills the space between the
            // connected edges instead of wrapping content.
            constraintSetCelsius.constrainWidth(R.id.eventsGradientMapView, 0)
            constraintSetCelsius.constrainHeight(R.id.eventsGradientMapView, 0)
            constraintSetCelsius.applyTo(it)
        }
        // The button does nothing unless fine location is granted and a provider is enabled; the
        // last-known-location lookup then runs on gradientMapScope.
        currentLocationResetButton?.setOnClickListener {
            if (view.context.areAllNeededPermissionsGranted() && context.isLocationEnabled()) { gradientMapScope.launch { resetToCurrentLocation() } }
        }
    }

    override fun onResume() {
        // The MapView is resumed before the fragment's own resume work so the map is live when
        // onLoaded runs.
        mapView?.onResume()
        super.onResume()

        log("EventsGradientMapFragment onResume addingListOfMapPointInfoIsDeferred=$addingListOfMapPointInfoIsDeferred, addingPolyLinesWithLocationsIsDeferred=$addingPolyLinesWithLocationsIsDeferred")

        // Before any request, requestNecessaryPermissions returns the current grant and, only when
        // it is denied, launches the prompt and sets the flag. Example: first resume denied gives
        // requested false and flag true; a later resume then only re-checks the grant.
        val requested = if (hasRequestedNecessaryPermissions) context.isAccessFineLocationGranted() else requestNecessaryPermissions().also { hasRequestedNecessaryPermissions = !it }
        // The reported state is true only when fine location is granted and a GPS or network
        // provider is on; the prompt's answer itself arrives later in onRequestPermissionsResult.
        val isGranted = when (requested) {
            true -> {
                val result = context.isLocationEnabled()
                if (isDebug()) { log("EventsGradientMapFragment onResume location service is enabled ? $result") }
                result
            }
            false -> false
        }
        // onLoaded fires on every resume, not just the first, with the fragment and that combined
        // state.
        onLoaded?.let { it(Pair(this, isGranted)) }
        if (isDebug()) { log("superfluous onResume") }
    }

    override fun onPause() {
        mapView?.onPause()
        // Fires after the MapView is paused, so the callback sees a paused map.
        onWillPause?.let { it(this) }
        super.onPause()
        if (isDebug()) { log("superfluous onPause") }
    }

    override fun onDestroy() {
        // The MapView is destroyed here, not in onDestroyView, because it is kept and re-parented
        // across view recreations.
        mapView?.onDestroy()
        super.onDestroy()
    }

    override fun onLowMemory() {
        mapView?.onLowMemory()
        super.onLowMemory()
    }

    override fun onDestroyView() {
        // The callback runs before observers and userInfo are cleared, so it can still read them.
        onViewWillDestroy?.let { it(this) }
        observers.clear()
        userInfo.clear()
        super.onDestroyView()
    }

    /**
     * Points stamped with a different session are not joined to earlier points by either drain
     * method; configureAddingOfPolyLinesUsing compares colours only.
     */
    fun setDrawingSessionId(value: String): EventsGradientMapFragment {
        sessionIdOfPolyLineDrawer = value
        return this
    }

    fun resetDrawingOfPolyLines(): EventsGradientMapFragment {
        // A fresh random id starts a new session for later batches from addPolyLinesWith.
        sessionIdOfPolyLineDrawer = UUID.randomUUID().toString()
        return this
    }

    /**
     * Stored until the next refresh, which writes entry i into the i-th level label.
     */
    fun levelTexts(list: List<String>): EventsGradientMapFragment {
        levelTexts = list
        return this
    }

    /**
     * Colour resource ids stored until the next refresh, which applies entry i to the i-th level
     * label.
     */
    fun colorResources(list: List<Int>): EventsGradientMapFragment {
        levelColorResources = list
        return this
    }

    /**
     * Receives the fragment and whether location is usable, on each onResume.
     */
    private var onLoaded: ((Pair<EventsGradientMapFragment, Boolean>) -> Unit)? = null
    fun onLoaded(callback: (Pair<EventsGradientMapFragment, Boolean>) -> Unit): EventsGradientMapFragment {
        onLoaded = callback
        return this
    }

    private var onViewWillDestroy: ((EventsGradientMapFragment) -> Unit)? = null
    /**
     * Called at the start of onDestroyView, before observers and userInfo are cleared.
     */
    fun onViewWillDestroy(callback: (EventsGradientMapFragment) -> Unit): EventsGradientMapFragment {
        onViewWillDestroy = callback
        return this
    }

    /**
     * Called from onRequestPermissionsResult once permission and location are both on, guarded by
     * isNeededToInvokeOnOkayToUseMapCallback, or on demand through performOnOkayToUseMap.
     */
    private var onOkayToUseMap: ((EventsGradientMapFragment) -> Unit)? = null
    fun onOkayToUseMap(callback: (EventsGradientMapFragment) -> Unit): EventsGradientMapFragment {
        onOkayToUseMap = callback
        return this
    }

    private var onCreated: ((EventsGradientMapFragment) -> Unit)? = null
    fun onCreated(callback: (EventsGradientMapFragment) -> Unit): EventsGradientMapFragment {
        onCreated = callback
        return this
    }

    /**
     * Called in onPause after the MapView has been paused.
     */
    private var onWillPause: ((EventsGradientMapFragment) -> Unit)? = null
    fun onWillPause(callback: (EventsGradientMapFragment) -> Unit): EventsGradientMapFragment {
        onWillPause = callback
        return this
    }

    /**
     * Receives the non-empty String tag of a marker whose info window was clicked;
     * insertAlarmItems sets that tag to the alarm item id.
     */
    private var onWillShowAlarmDetail: ((Pair<EventsGradientMapFragment, String>) -> Unit)? = null
    fun onWillShowAlarmDetail(callback: (Pair<EventsGradientMapFragment, String>) -> Unit): EventsGradientMapFragment {
        onWillShowAlarmDetail = callback
        return this
    }

    private var onWillRender: ((EventsGradientMapFragment) -> Unit)? = null
    fun onWillRender(callback: (EventsGradientMapFragment) -> Unit): EventsGradientMapFragment {
        onWillRender = callback
        return this
    }

    /**
     * Returns without touching the pending texts or colours when the labels are not bound yet, so
     * a call before onViewCreated leaves them for a later refresh. Otherwise it launches one
     * main-thread update per label and clears the pending lists; each launch captured its list, so
     * clearing the field does not affect it.
     */
    suspend fun refresh(): EventsGradientMapFragment {
        if (levelTextViews.isEmpty()) return this
        val levelTextViewsCount = levelTextViews.size
        val validIndices = 0 until levelTextViewsCount
        levelTexts?.let { texts ->
            levelTextViews.forEachIndexed { index, view -> if (index in validIndices) { uiScope.launch { setTextAtIndex(view, texts, index) } } }
            levelTexts = null
        }
        levelColorResources?.let { colorResources ->
            levelTextViews.forEachIndexed { index, view -> if (index in validIndices) { uiScope.launch { setBackgroundAtIndex(view, colorResources, index) } } }
            levelColorResources = null
        }
        return this
    }

    fun keptObservers(): List<BroadcastReceiver> {
        // Returns a copy, so later keep or clear calls do not change a list already handed out.
        return observers.toList()
    }

    fun keepObserver(value: BroadcastReceiver): EventsGradientMapFragment {
        observers.add(value)
        return this
    }

    fun clearObservers(): EventsGradientMapFragment {
        observers.clear()
        return this
    }

    fun userInfo(key: String, value: Any): EventsGradientMapFragment {
        // Overwrites any value already stored under the same key.
        userInfo[key] = value
        return this
    }

    fun userInfoFor(key: String): Any? {
        return userInfo[key]
    }

    fun removeUserInfoValueFor(key: String): EventsGradientMapFragment {
        userInfo.remove(key)
        return this
    }

    fun updatePolyLineColor(resource: Int): EventsGradientMapFragment {
        polyLineColorResource = resource
        return this
    }

    fun addPendingPolyLineData(list: List<PendingPolyLineData>): EventsGradientMapFragment {
        // An empty list returns early so no empty queue is created. Entries go in as given, with
        // their own colour, session and time, and are drawn at the next drain.
        if (list.isEmpty()) return this
        if (pendingDataForPolyLinesToGetAdded == null) pendingDataForPolyLinesToGetAdded = mutableListOf()
        pendingDataForPolyLinesToGetAdded?.addAll(list)
        return this
    }

    suspend fun addPolyLinesWith(
        locations: List<Location>
    ): EventsGradientMapFragment {
        // Empty input and any call made while a drain is running are ignored, not queued.
        if (!locations.isEmpty() && !isProcessingDeferredDataForPolyLinesToGetAdded) {
            // When not resumed, hidden, or deferred, the batch is queued with the current colour,
            // session and time instead of being drawn.
            if (!isResumed || addingPolyLinesWithLocationsIsDeferred || !isVisible) {
                if (pendingDataForPolyLinesToGetAdded == null) pendingDataForPolyLinesToGetAdded = mutableListOf()
                // A missing session id is created once and stored, so later queued batches share
                // it and stay joinable.
                val latestSessionId = sessionIdOfPolyLineDrawer ?: UUID.randomUUID().toString()
                if (sessionIdOfPolyLineDrawer == null) {
                    sessionIdOfPolyLineDrawer = latestSessionId
                }
                val newPolyLineData =
                    PendingPolyLineData(
                        locations = locations,
                        colorResource = polyLineColorResource,
                        drawingSessionId = latestSessionId,
                        addedOn = System.currentTimeMillis()
                    )
                pendingDataForPolyLinesToGetAdded?.add(newPolyLineData)
                return this
            }
            // A copy of the list is drawn now, with the current colour and session.
            configureAddingOfPolyLinesUsing(locations = locations.toList())
        }
        return this
    }

    /**
     * Drains the polyline queue only when resumed, visible, not deferred, not already draining,
     * and context and map exist; otherwise the queue stays for a later call. Each batch becomes
     * point infos whose addedIndex is the batch's position in the queue, so all points of one
     * batch share it.
     */
    suspend fun processDeferredDataForPolyLinesToGetAdded(): EventsGradientMapFragment {
        if (!isResumed || addingPolyLinesWithLocationsIsDeferred || !isVisible || isProcessingDeferredDataForPolyLinesToGetAdded) return this
        val context = this.context ?: return this
        val currentMap = googleMap ?: return this
        val startTime = System.currentTimeMillis()
        pendingDataForPolyLinesToGetAdded?.let { pendingData ->
            isProcessingDeferredDataForPolyLinesToGetAdded = true
            val listOfLocationsFromEachPendingPolyLineData =
                pendingData.mapIndexed { index, pendingPolyLineData ->
                    pendingPolyLineData.locations.map { location ->
                        val coordinate = Pair(location.latitude, location.longitude)
                        EventsGradientMapPointInfo(
                            coordinate = coordinate,
                            colorResource = pendingPolyLineData.colorResource,
                            drawingSessionId = pendingPolyLineData.drawingSessionId,
                            addedOn = pendingPolyLineData.addedOn,
                            addedIndex = index
                        )
                    }
                }
            // Points from all batches in queue order; they are appended to addedLocations before
            // drawing, so the next drain connects from the last of them.
            val locations = listOfLocationsFromEachPendingPolyLineData.flatten()
            // The last point drawn before this drain seeds the fold, so the first queued point can
            // connect to the existing track.
            var previouslyRetrievedLastLocation = addedLocations.lastOrNull()
            var previousLatLngFromLastEntry: LatLng? =
                previouslyRetrievedLastLocation?.let {
                    LatLng(
                        it.coordinate.first,
                        it.coordinate.second
                    )
                }
            addedLocations.addAll(locations)
            var previousDrawingSessionIdFromLastEntry: String? = previouslyRetrievedLastLocation?.drawingSessionId
            var previousColorResourceFromLastEntry: Int? = previouslyRetrievedLastLocation?.colorResource
            val polylineOptionsList = locations.fold(
                mutableListOf<Triple<PolylineOptions, String, Long>>()
            ) { acc, location ->
                when (val shouldAppendPointToLastPolyline =
                    previousDrawingSessionIdFromLastEntry == location.drawingSessionId &&
                            previousColorResourceFromLastEntry != null &&
                            previousColorResourceFromLastEntry == location.colorResource) {
                    false -> {
                        acc.add(
                            Triple(
                                PolylineOptions()
                                    .width(dpToPx(8).toFloat())
                                    .geodesic(true)
                                    .startCap(RoundCap())
                                    .endCap(RoundCap())
                                    .jointType(JointType.ROUND)
                                    .color(
                                        ContextCompat.getColor(
                                            context,
                                            location.colorResource
                                        )
                                    ).apply {
                                        // A new line begins at the previous point only within the
                                        // same session, so colour changes join up while a new
                                        // session starts apart.
                                        previousLatLngFromLastEntry?.let {
                                            if (previousDrawingSessionIdFromLastEntry == location.drawingSessionId) {
                                                add(it)
                                            }
                                        }
                                        add(
                                            LatLng(
                                                location.coordinate.first,
                                                location.coordinate.second
                                            )
                                        )
                                    },
                                location.drawingSessionId,
                                location.addedOn
                            )
                        )
                        previouslyRetrievedLastLocation = location.copy()
                        previousLatLngFromLastEntry =
                            LatLng(location.coordinate.first, location.coordinate.second)
                        previousDrawingSessionIdFromLastEntry = location.drawingSessionId
                        previousColorResourceFromLastEntry = location.colorResource
                    }
                    true -> {
                        // If a line was already started in this drain it is extended in place;
                        // otherwise a new two-point line from the previously drawn point is
                        // created rather than touching the polyline already on the map.
                        val polyLineExists = acc.isNotEmpty()
                        var polyLineOptions =
                            acc.lastOrNull()?.first ?: previouslyRetrievedLastLocation?.let {
                                PolylineOptions()
                                    .width(dpToPx(8).toFloat())
                                    .geodesic(true)
                                    .startCap(RoundCap())
                                    .endCap(RoundCap())
                                    .jointType(JointType.ROUND)
                                    .color(
                                        ContextCompat.getColor(
                                            context,
                                            location.colorResource
                                        )
                                    ).addAll(
                                        listOf(
                                            LatLng(it.coordinate.first, it.coordinate.second),
                                            LatLng(
                                                location.coordinate.first,
                                                location.coordinate.second
                                            )
                                        )
                                    )
                            }
                        if (polyLineOptions != null) {
                            if (polyLineExists) {
                                polyLineOptions.add(LatLng(location.coordinate.first, location.coordinate.second))
                            } else {
                                acc.add(Triple(polyLineOptions, location.drawingSessionId, location.addedOn))
                            }
                        }
                        previouslyRetrievedLastLocation = location.copy()
                        previousLatLngFromLastEntry =
                            LatLng(location.coordinate.first, location.coordinate.second)
                        previousDrawingSessionIdFromLastEntry = location.drawingSessionId
                    }
                }
                acc
            }
            val addedPolyLinesStartCount = addedPolyLines.count()
            // Lines with one point are not drawn, like [D] in the example above; their points
            // still stay in addedLocations. Each PolyLineInfo takes the session and time of the
            // point that started its line.
            polylineOptionsList.filter { it.first.points.count() > 1 }.forEach { (polylineOptions, sessionId, addedOn) ->
                val polyLine = withContext(uiScope.coroutineContext) { addPolylineTo(currentMap, polylineOptions) }
                addedPolyLines.add(
                    PolyLineInfo(
                        polyLine = polyLine,
                        drawingSessionId = sessionId,
                        addedOn = addedOn
                    )
                )
            }
            if (isDebug()) {
                polylineOptionsList.forEach {
                    log("superfluous processDeferredDataForPolyLinesToGetAdded polylineOptionsList entry = ${it.first.points.map { entry -> Pair(entry.latitude, entry.longitude) }}")
                }
                log("Number of added PolyLines: ${addedPolyLines.count() - addedPolyLinesStartCount}")
            }
            // The queue is set back to null and the guard released only after every line was
            // added.
            pendingDataForPolyLinesToGetAdded?.clear()
            pendingDataForPolyLinesToGetAdded = null
            drawingSessionStarts.clear()
            isProcessingDeferredDataForPolyLinesToGetAdded = false
        }
        if (isDebug()) {
            val endTime = System.currentTimeMillis()
            val elapsedTimeInMillis = endTime - startTime
            log(
                "Finished processing deferred locations for PolyLines: " +
                        "inMillis=${TimeUnit.MILLISECONDS.toMillis(elapsedTimeInMillis)}, " +
                        "inSeconds=${TimeUnit.MILLISECONDS.toSeconds(elapsedTimeInMillis)}, " +
                        "inMinutes=${TimeUnit.MILLISECONDS.toMinutes(elapsedTimeInMillis)}"
            )
        }
        return this
    }

    /**
     * Alternative drain that sends each queued batch through configureAddingOfPolyLinesUsing with
     * that batch's colour and session. addedOn is not passed, so the points get the current time
     * instead of their queue time; if context or map is missing the batch draws nothing and the
     * queue is still cleared below.
     */
    suspend fun processDeferredDataForPolyLinesToGetAdded2(): EventsGradientMapFragment {
        if (!isResumed || addingPolyLinesWithLocationsIsDeferred || !isVisible || isProcessingDeferredDataForPolyLinesToGetAdded) return this
        // A snapshot is iterated, so entries added while a batch is drawing are not part of this
        // pass.
        val pendingCollection = pendingDataForPolyLinesToGetAdded?.toList() ?: return this
        isProcessingDeferredDataForPolyLinesToGetAdded = true
        pendingCollection.forEach {
            configureAddingOfPolyLinesUsing(
                locations = it.locations,
                colorResource = it.colorResource,
                sessionIdOfDrawer = it.drawingSessionId
            )
        }
        pendingDataForPolyLinesToGetAdded?.clear()
        pendingDataForPolyLinesToGetAdded = null
        drawingSessionStarts.clear()
        isProcessingDeferredDataForPolyLinesToGetAdded = false
        return this
    }

    suspend fun addListOfMapPointInfo(list: List<EventsGradientMapPointInfo>): EventsGradientMapFragment {
        // Entries are always queued first, keeping their own colour, session, time and index, and
        // drawn right away only when the fragment is resumed, visible and not deferred.
        if (pendingListOfMapPointInfoToGetAdded == null) pendingListOfMapPointInfoToGetAdded = mutableListOf()
        pendingListOfMapPointInfoToGetAdded?.addAll(list)
        if (!isResumed || addingListOfMapPointInfoIsDeferred || !isVisible) return this
        processDeferredListOfMapPointInfoToGetAdded()
        return this
    }

    suspend fun processDeferredListOfMapPointInfoToGetAdded(): EventsGradientMapFragment {
        // Draws queued point infos grouped by session. Unlike
        // processDeferredDataForPolyLinesToGetAdded, it does not connect to points drawn earlier;
        // every session starts its own line.
        if (!isResumed || addingListOfMapPointInfoIsDeferred || !isVisible || isProcessingDeferredListOfMapPointInfoToGetAdded) return this
        val context = this.context ?: return this
        val currentMap = googleMap ?: return this
        val pendingEntries = pendingListOfMapPointInfoToGetAdded ?: return this
        if (isDebug()) {
            pendingEntries.forEach { entry ->
                log("superfluous processDeferredListOfMapPointInfoToGetAdded entry = ${entry.coordinate}")
            }
        }
        // A snapshot is drawn, and the same snapshot is what gets added to addedLocations
        // afterwards.
        val pendingList = pendingEntries.toList()
        isProcessingDeferredListOfMapPointInfoToGetAdded = true

        val perSession: Map<String, List<EventsGradientMapPointInfo>> =
            pendingList.groupBy { it.drawingSessionId }

        val sessionsWithStartingPoints: List<Pair<String, EventsGradientMapPointInfo>> =
            perSession.mapNotNull { (sessionId, entries) ->
                val startingPoint =
                    entries
                        .maxByOrNull { BigInteger(stringOrder(it)) }
                startingPoint?.let { sessionId to it }
            }

        // Sessions are drawn oldest-newest-entry first, which decides which session's lines end up
        // on top.
        val sessionsInOrder = sessionsWithStartingPoints.sortedBy { BigInteger(stringOrder(it.second)) }

        data class MapUpdate(
            val polylineOptions: PolylineOptions,
            val drawingSessionId: String,
            val addedOn: Long
        )

        val addedPolyLineInfoList = mutableListOf<PolyLineInfo>()
        val mapUpdates = mutableListOf<MapUpdate>()
        // Lines are added on the main thread one by one, but their records are collected locally
        // and appended to addedPolyLines only after all are added.
        val addPolyline: suspend (MapUpdate) -> Unit = { mapUpdate ->
            val line = withContext(uiScope.coroutineContext) { currentMap.addPolyline(mapUpdate.polylineOptions) }
            addedPolyLineInfoList.add(
                PolyLineInfo(
                    polyLine = line,
                    drawingSessionId = mapUpdate.drawingSessionId,
                    addedOn = mapUpdate.addedOn
                )
            )
        }

        sessionsInOrder.forEach { (sessionId, _) ->
            val perSessionEntries = perSession[sessionId]
            if (perSessionEntries == null || perSessionEntries.isEmpty()) return@forEach

            // Splits a session into consecutive same-colour runs. Example: colours red, red, blue,
            // red give [p1,p2], [p3], [p4].
            val runsWithSameColor: List<List<EventsGradientMapPointInfo>> =
                perSessionEntries
                    .fold(mutableListOf<MutableList<EventsGradientMapPointInfo>>()) { acc, entry ->
                        val color = entry.colorResource
                        val previousColor = acc.lastOrNull()?.lastOrNull()?.colorResource
                        // A new run starts at the first entry and at every colour change; equal
                        // colours later in the sequence do not merge with an earlier run.
                        if (previousColor == null || previousColor != color) acc.add(mutableListOf())
                        acc.last().add(entry)
                        acc
                    }
                    .filter { it.isNotEmpty() }

            // Each run starts at the last point of the previous run so the line stays connected
            var lastPointOfPreviousRun: LatLng? = null
            // Continuing the example: [p1,p2] red, [p2,p3] blue and [p3,p4] red. A session whose
            // first run has one point sends a one-point line to the map.
            runsWithSameColor.forEach { entries ->
                val locationsList =
                    listOf(lastPointOfPreviousRun).filterNotNull() +
                            entries.map { LatLng(it.coordinate.first, it.coordinate.second) }
                val colorResource = entries.first().colorResource
                // Lines are stamped with the drawing time, not the entries' own addedOn, so
                // age-based pruning of lines uses this moment.
                val addedOn = System.currentTimeMillis()
                lastPointOfPreviousRun = locationsList.last()
                val polylineOptions = PolylineOptions()
                    .addAll(locationsList)
                    .width(dpToPx(8).toFloat())
                    .geodesic(true)
                    .endCap(RoundCap())
                    .startCap(RoundCap())
                    .jointType(JointType.ROUND)
                    .color(ContextCompat.getColor(context, colorResource))
                mapUpdates.add(
                    MapUpdate(
                        polylineOptions = polylineOptions,
                        drawingSessionId = sessionId,
                        addedOn = addedOn
                    )
                )
            }
        }

        // This holds only when nothing was queued; the guard is released so later drains can run.
        if (mapUpdates.isEmpty()) {
            isProcessingDeferredListOfMapPointInfoToGetAdded = false
            return this
        }

        mapUpdates.forEach { addPolyline(it) }

        // Copies are stored, so the caller's objects and the recorded points do not share state.
        addedLocations.addAll(pendingList.map { it.copy() })
        addedPolyLines.addAll(addedPolyLineInfoList)

        pendingListOfMapPointInfoToGetAdded?.clear()
        pendingListOfMapPointInfoToGetAdded = null
        isProcessingDeferredListOfMapPointInfoToGetAdded = false

        return this
    }

    suspend fun moveMapMarkerToLastAddedLocation(): EventsGradientMapFragment {
        // Keeps a single location marker: the old one is removed before the new one is added at
        // the last recorded point, both on the main thread.
        if (!isResumed || !isVisible) return this
        val currentMap = googleMap ?: return this
        val lastLocation = addedLocations.lastOrNull() ?: return this
        val latLng = LatLng(lastLocation.coordinate.first, lastLocation.coordinate.second)
        // Anchor is based on x and y axes starting from upper left and increasing to the right and downward
        val markerOptions = MarkerOptions()
            .position(latLng)
            .anchor(0.5f, 0.5f)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location_icon))
        withContext(uiScope.coroutineContext) {
            lastRetrievedLocationMarker?.remove()
            lastRetrievedLocationMarker = currentMap.addMarker(markerOptions)
        }
        return this
    }

    /**
     * Must be set before the map is ready; the getMapAsync callback places the marker there once
     * and then clears it.
     */
    fun configureInitialLocation(value: Location?): EventsGradientMapFragment {
        initialLocation = value
        return this
    }

    suspend fun resetMap(): EventsGradientMapFragment {
        // Runs the bounds fit, then the marker move, then the zoom onto the last point; both
        // camera moves are launched on the main thread in that order.
        if (!isResumed || !isVisible) return this
        log("resetMap")
        return this
            .resetMapCameraBoundsForAddedLocations()
            .moveMapMarkerToLastAddedLocation()
            .resetMapCameraForLastAddedLocation()
    }

    /**
     * Fits the camera to all recorded points with 32 dp padding. When shouldMoveCamera is false,
     * the bounds are computed but nothing moves.
     */
    suspend fun resetMapCameraBoundsForAddedLocations(shouldMoveCamera: Boolean = true, shouldAnimateCamera: Boolean = false): EventsGradientMapFragment {
        if (!isResumed || !isVisible) return this
        val locations = addedLocations.toList()
        log("resetMapCameraBoundsForAddedLocations locations=${locations.count()}")
        if (locations.isEmpty()) return this
        val currentMap = googleMap ?: return this
        val minLatitude = locations.map { it.coordinate.first }.minOrNull() ?: 0.0
        val minLongitude = locations.map { it.coordinate.second }.minOrNull() ?: 0.0
        val maxLatitude = locations.map { it.coordinate.first }.maxOrNull() ?: 0.0
        val maxLongitude = locations.map { it.coordinate.second }.maxOrNull() ?: 0.0
        // The corners swap the longitudes: south-west takes the largest longitude and north-east
        // the smallest; the builder still includes both points.
        var southwest = LatLng(minLatitude, maxLongitude)
        var northeast = LatLng(maxLatitude, minLongitude)
        val bounds = getBoundsDistance(southwest, northeast).let {
            // Nearly coincident corners, under 10 m apart, are each pushed 100 m toward the
            // other's side, so they cross and span a diagonal of about 200 m instead of one point.
            if (it < 10F) {
                southwest = SphericalUtil.computeOffset(southwest, 100.0, 45.0)
                northeast = SphericalUtil.computeOffset(northeast, 100.0, 225.0)
            }
            LatLngBounds.Builder().include(southwest).include(northeast).build()
        }
        if (!shouldMoveCamera) return this
        var cameraUpdate: CameraUpdate? = null
        val latestBoundsUpdate = CameraUpdateFactory.newLatLngBounds(bounds, dpToPx(32))
        // The animated variant also builds a zoom onto the last point. The first time it uses the
        // stored default zoom, and later the map's current zoom read on the main thread.
        if (shouldAnimateCamera) {
            val lastLocation = locations.lastOrNull() ?: return this
            val latLng = LatLng(lastLocation.coordinate.first, lastLocation.coordinate.second)
            val zoom = cameraPositionZoom ?: withContext(uiScope.coroutineContext) { cameraZoom(currentMap) }
            cameraPositionZoom = null
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoom)
        } else {
            cameraUpdate = null
        }
        // animateCameraToBounds receives the bounds update and, only when animating, the zoom
        // update.
        uiScope.launch { animateCameraToBounds(currentMap, latestBoundsUpdate, cameraUpdate) }
        return this
    }

    fun isNeededToInvokeOnOkayToUseMapCallback(value: Boolean): EventsGradientMapFragment {
        isNeededToInvokeOnOkayToUseMapCallback = value
        return this
    }

    fun clearAlarmItems(): EventsGradientMapFragment {
        // Returns without removing anything until both the MapView and the GoogleMap exist.
        val currentMap = if (mapView == null) return this else googleMap ?: return this
        alarmItemMarkers.forEach {
            it.remove()
        }
        alarmItemMarkers.clear()
        return this
    }

    fun insertAlarmItems(items: List<EventsGradientMapAlarmItem>): EventsGradientMapFragment {
        // Returns without adding markers until the map is ready; the items are not kept for later.
        val currentMap = if (mapView == null) return this else googleMap ?: return this
        items.forEach { alarmItem ->
            val title = alarmItem.doseRateValueText
            val subTitle = alarmItem.beginDateText
            val latLng = LatLng(alarmItem.latitude, alarmItem.longitude)
            // Anchor is based on x and y axes starting from upper left and increasing to the right and downward
            val markerOptions = MarkerOptions()
                .title(title)
                .snippet(subTitle)
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(alarmItem.iconResource))
            // The tag carries the alarm id, which the info-window click listener passes to
            // onWillShowAlarmDetail when it is a non-empty String.
            val marker = currentMap.addMarker(markerOptions).apply { tag = alarmItem.id }
            alarmItemMarkers.add(marker)
        }
        return this
    }

    fun updateStatusInfo(text: String): EventsGradientMapFragment {
        // The status methods do nothing before onViewCreated has bound the view.
        statusInfoTextView?.text = text
        return this
    }

    fun hideStatusInfoTextView(): EventsGradientMapFragment {
        statusInfoTextView?.visibility = View.GONE
        return this
    }

    fun showStatusInfoTextView(): EventsGradientMapFragment {
        statusInfoTextView?.visibility = View.VISIBLE
        return this
    }

    fun mapStyle(value: String): EventsGradientMapFragment {
        // Applied at once when the map exists; otherwise stored for the getMapAsync callback.
        googleMap?.setMapStyle(MapStyleOptions(value))
        if (googleMap == null) { mapStyle = value }
        return this
    }

    fun listOfLocations(): List<EventsGradientMapPointInfo> {
        // Returns copies, so callers cannot change the recorded points.
        return addedLocations.map { it.copy() }
    }

    /**
     * Turning deferral off immediately tries to draw the queue; turning it on makes that attempt
     * return without drawing.
     */
    suspend fun addingListOfMapPointInfoIsDeferred(value: Boolean): EventsGradientMapFragment {
        addingListOfMapPointInfoIsDeferred = value
        processDeferredListOfMapPointInfoToGetAdded()
        return this
    }

    /**
     * Same as for the point list: clearing the flag drains queued polyline batches at once if the
     * fragment is resumed and visible.
     */
    suspend fun addingPolyLinesWithLocationsIsDeferred(value: Boolean): EventsGradientMapFragment {
        addingPolyLinesWithLocationsIsDeferred = value
        processDeferredDataForPolyLinesToGetAdded()
        return this
    }

    fun cleanUp(): EventsGradientMapFragment {
        mapViewOnLayoutChangeListener?.let { mapView?.removeOnLayoutChangeListener(it) }
        mapViewOnLayoutChangeListener = null
        return this
    }

    fun performOnOkayToUseMap(): EventsGradientMapFragment {
        // Fires regardless of isNeededToInvokeOnOkayToUseMapCallback.
        onOkayToUseMap?.let { it(this) }
        return this
    }

    /**
     * Empties both queues and the point history, then removes every line on the main thread. The
     * session id is unchanged, so new points keep joining the same session.
     */
    suspend fun removeAllPolyLines(): EventsGradientMapFragment {
        pendingDataForPolyLinesToGetAdded?.clear()
        pendingListOfMapPointInfoToGetAdded?.clear()
        addedLocations.clear()
        addedPolyLines.forEach { polyLineInfo ->
            val polyLine = polyLineInfo.polyLine
            withContext(uiScope.coroutineContext) { removePolyLine(polyLine) }
        }
        addedPolyLines.clear()
        return this
    }

    suspend fun removeAllPolyLinesOlderThan(time: Long): EventsGradientMapFragment {
        // Rebuilds the polyline queue without batches stamped before time; a batch stamped exactly
        // at time is kept.
        pendingDataForPolyLinesToGetAdded = mutableListOf<PendingPolyLineData>().apply {
            pendingDataForPolyLinesToGetAdded?.let { addAll(it) }
            removeAll { it.addedOn < time }
        }
        // Example with time 1000: entries with addedOn 999 fall in the discarded half, and entries
        // with 1000 survive.
        val (_, reAddPendingListOfMapPointInfoToGetAddedItemFilteredCollection) =
            pendingListOfMapPointInfoToGetAdded.orEmpty().partition { it.addedOn < time }
        val (_, reAddAddedLocationFilteredCollection) =
            addedLocations.partition { it.addedOn < time }
        addedLocations.clear()
        // Every line is removed, not only the old ones, because the survivors are redrawn from
        // their points below.
        addedPolyLines.toList().forEach { polyLineInfo ->
            val polyLine = polyLineInfo.polyLine
            withContext(uiScope.coroutineContext) { removePolyLine(polyLine) }
        }
        addedPolyLines.clear()
        pendingListOfMapPointInfoToGetAdded = null
        // Surviving drawn points come first, then surviving queued points, so both are regrouped
        // by session and colour runs in one drain. Queued polyline batches stay in their own
        // queue.
        addListOfMapPointInfo(reAddAddedLocationFilteredCollection + reAddPendingListOfMapPointInfoToGetAddedItemFilteredCollection)
        return this
    }

    /**
     * age defaults to three hours, 60,000·60·3 = 10,800,000 ms. Example: with currentTime
     * 20,000,000, a point at 9,000,000 is 11,000,000 old and dropped; one at 9,300,000 is
     * 10,700,000 old and kept.
     */
    suspend fun clearPolyLines(age: Long = 60_000L * 60L * 3L, currentTime: Long): EventsGradientMapFragment {
        val removePendingDataForPolyLinesToGetAddedFilteredCollection =
            pendingDataForPolyLinesToGetAdded?.filter { currentTime - it.addedOn >= age }
        val reAddPendingListOfMapPointInfoToGetAddedItemFilteredCollection =
            pendingListOfMapPointInfoToGetAdded?.filter { currentTime - it.addedOn < age }
        val reAddAddedLocationFilteredCollection =
            addedLocations.filter { currentTime - it.addedOn < age }
        // The pending list is emptied but stays non-null, so the re-adds below append to this same
        // list object.
        pendingListOfMapPointInfoToGetAdded?.removeAll { true }
        removePendingDataForPolyLinesToGetAddedFilteredCollection?.let { pendingDataForPolyLinesToGetAdded?.removeAll(it) }
        // All points and lines are cleared and the young points are redrawn from scratch.
        addedLocations.removeAll { true }
        addedPolyLines.toList().forEach { polyLineInfo ->
            withContext(uiScope.coroutineContext) { removePolyLine(polyLineInfo.polyLine) }
        }
        addedPolyLines.removeAll { true }
        // Surviving drawn points are added and drained separately from the surviving queued points
        // in the next call. When both drain at once, their sessions do not connect across the two
        // calls.
        addListOfMapPointInfo(reAddAddedLocationFilteredCollection)
        reAddPendingListOfMapPointInfoToGetAddedItemFilteredCollection?.let {
            addListOfMapPointInfo(it)
        }
        return this
    }

    /**
     * The bounds are computed only for the debug log; the camera goes to the last recorded point
     * at the default zoom.
     */
    suspend fun resetMapCameraForLastAddedLocation(): EventsGradientMapFragment {
        if (!isResumed || !isVisible) return this
        val currentMap = googleMap ?: return this
        val locations = addedLocations.toList()
        val lastLocation = locations.lastOrNull() ?: return this
        val minLatitude = locations.map { it.coordinate.first }.minOrNull() ?: 0.0
        val minLongitude = locations.map { it.coordinate.second }.minOrNull() ?: 0.0
        val maxLatitude = locations.map { it.coordinate.first }.maxOrNull() ?: 0.0
        val maxLongitude = locations.map { it.coordinate.second }.maxOrNull() ?: 0.0
        val southwest = LatLng(minLatitude, maxLongitude)
        val northeast = LatLng(maxLatitude, minLongitude)
        val bounds = LatLngBounds.Builder().include(southwest).include(northeast).build()
        val zoom = getMapDefaultZoomLevel()
        val latestBoundsUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(lastLocation.coordinate.first, lastLocation.coordinate.second), zoom)
        if (isDebug()) {
            log("EventsGradientMapFragment.resetMapCameraForLastRetrievedLocation bounds = $bounds")
            log("EventsGradientMapFragment.resetMapCameraForLastRetrievedLocation zoom = $zoom")
        }
        uiScope.launch { animateCameraForLastAddedLocation(currentMap, latestBoundsUpdate) }
        return this
    }

    /**
     * Draws a batch now instead of queueing it. The points are stamped with the given or current
     * colour, session, time and index, the per-point index when none is given, and recorded before
     * drawing. The previous last point decides whether to start a fresh line, start a line
     * connected to it, or extend the last polyline.
     */
    private suspend fun configureAddingOfPolyLinesUsing(
        locations: List<Location>,
        colorResource: Int = polyLineColorResource,
        sessionIdOfDrawer: String? = sessionIdOfPolyLineDrawer,
        addedOn: Long? = null,
        addedIndex: Int? = null
    ): EventsGradientMapFragment {
        if (locations.isEmpty()) return this
        val context = this.context ?: return this
        val currentMap = googleMap ?: return this
        val newPolyLineOptions = mutableListOf<PolylineOptions>()
        val latestDrawingSessionId = sessionIdOfDrawer ?: UUID.randomUUID().toString()
        if (sessionIdOfPolyLineDrawer == null) sessionIdOfPolyLineDrawer = latestDrawingSessionId
        // Captured before the new points are appended, so it is the point the batch continues
        // from.
        val lastRetrievedLocation = addedLocations.lastOrNull()
        val latestAddedOn = addedOn ?: System.currentTimeMillis()
        addedLocations.addAll(
            locations.mapIndexed { index, location ->
                EventsGradientMapPointInfo(
                    coordinate = Pair(location.latitude, location.longitude),
                    colorResource = colorResource,
                    drawingSessionId = latestDrawingSessionId,
                    addedOn = latestAddedOn,
                    addedIndex = addedIndex ?: index
                )
            }
        )
        // Each new line is added on the main thread and recorded with this batch's session and
        // time.
        val addLocationToEndOfPolyLine: suspend (PolylineOptions) -> Unit = { polyLineOptions ->
            val polyLine = withContext(uiScope.coroutineContext) { currentMap.addPolyline(polyLineOptions) }
            addedPolyLines.add(
                PolyLineInfo(
                    polyLine = polyLine,
                    drawingSessionId = latestDrawingSessionId,
                    addedOn = latestAddedOn
                )
            )
        }
        when (lastRetrievedLocation) {
            // Nothing was drawn before, so the batch becomes one standalone line.
            null -> {
                PolylineOptions()
                    .addAll(
                        locations.map { LatLng(it.latitude, it.longitude) }
                    )
                    .width(dpToPx(8).toFloat())
                    .geodesic(true)
                    .startCap(RoundCap())
                    .endCap(RoundCap())
                    .jointType(JointType.ROUND)
                    .color(ContextCompat.getColor(context, colorResource))
                    .also { newPolyLineOptions.add(it) }
                newPolyLineOptions.forEach { addLocationToEndOfPolyLine(it) }
                return this
            }
            else -> {
                // A colour change, or recorded points with no recorded line, as when a previous
                // drain skipped one-point lines, starts a new line that begins at the previous
                // point. Example: last point red, blue batch [P1,P2] gives [last,P1,P2] blue.
                if ((lastRetrievedLocation.colorResource != colorResource) ||
                    (lastRetrievedLocation != null && addedPolyLines.lastOrNull() == null)) {
                    PolylineOptions()
                        .addAll(
                            listOf(LatLng(lastRetrievedLocation.coordinate.first, lastRetrievedLocation.coordinate.second)) +
                                    locations.map { LatLng(it.latitude, it.longitude) }
                        )
                        .width(dpToPx(8).toFloat())
                        .geodesic(true)
                        .startCap(RoundCap())
                        .endCap(RoundCap())
                        .jointType(JointType.ROUND)
                        .color(ContextCompat.getColor(context, colorResource))
                        .also { newPolyLineOptions.add(it) }
                    newPolyLineOptions.forEach { addLocationToEndOfPolyLine(it) }
                }else {
                    // Same colour: the points are appended to the last recorded polyline on the
                    // main thread. Session ids are not compared here, so a new session in the same
                    // colour still extends the line.
                    val lastRetrievedPolyLine = addedPolyLines.lastOrNull() ?: return this
                    if (isDebug()) {
                        log("superfluous configureAddingOfPolyLinesUsing will append to last polyLine")
                        locations.forEach { log("superfluous configureAddingOfPolyLinesUsing appended point = ${Pair(it.latitude, it.longitude)}") }
                    }
                    withContext(uiScope.coroutineContext) {
                        addLocationsToPolyLine(lastRetrievedPolyLine, locations)
                    }
                    return this
                }
            }
        }
        // Only the connected new-line branch reaches this logging; the other two branches return
        // earlier.
        if (isDebug()) {
            log("superfluous configureAddingOfPolyLinesUsing will add polyLine")
            newPolyLineOptions.forEach {
                log("superfluous configureAddingOfPolyLinesUsing polyLineOptionsList entry = ${it.points.map { entry -> Pair(entry.latitude, entry.longitude) }}")
            }
        }
        return this
    }

    private var mapViewOnLayoutChangeListener: View.OnLayoutChangeListener? = null
    /**
     * Creates the MapView with the id the constraints in onViewCreated target and forwards the
     * saved state. getMapAsync later stores the map, applies any pending style, sets the minimum
     * zoom, wires alarm info-window clicks and places the initial location marker once.
     */
    private fun createMapView(savedInstanceState: Bundle?) =
        MapView(context).apply {
            id = R.id.eventsGradientMapView
            onCreate(savedInstanceState)
            getMapAsync { currentMap ->
                googleMap = currentMap
                mapStyle?.let {
                    googleMap?.setMapStyle(MapStyleOptions(it))
                    mapStyle = null
                }
                googleMap?.setMinZoomPreference(getMapDefaultMinZoom())
                googleMap?.setOnInfoWindowClickListener { marker->
                    val tag = marker.tag as? String ?: return@setOnInfoWindowClickListener
                    if (tag.isEmpty()) {
                        return@setOnInfoWindowClickListener
                    }
                    onWillShowAlarmDetail?.let { it(Pair(this@EventsGradientMapFragment, marker.tag as String)) }
                }
                // Copied to a local and cleared before launching, so a second map callback cannot
                // place it again.
                val initialLocationLocal = initialLocation
                if (initialLocationLocal != null) {
                    initialLocation = null
                    gradientMapScope.launch {
                        placeCurrentLocationMarker(
                            location = initialLocationLocal,
                            googleMap = currentMap,
                        )
                    }
                }
            }
        }

    /**
     * Returns the grant state at call time. The prompt is launched only when it is denied, and its
     * answer arrives in onRequestPermissionsResult, not in this return value.
     */
    private fun requestNecessaryPermissions(): Boolean {
        val isGranted = context.isAccessFineLocationGranted()
        if (!isGranted) {
            requestPermissions(neededPermissions(), PERMISSION_REQUEST_CODE)
        }
        return isGranted
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // The actual grant state is re-read instead of trusting grantResults, and location
                // services must also be on before onOkayToUseMap may fire.
                val isGranted = context.areAllNeededPermissionsGranted()
                when (isGranted) {
                    true -> {
                        val result = context.isLocationEnabled()
                        if (isDebug()) { log("EventsGradientMapFragment.onRequestPermissionsResult location service is enabled ? $result") }
                        when (result) {
                            true -> {
                                if (isNeededToInvokeOnOkayToUseMapCallback) {
                                    isNeededToInvokeOnOkayToUseMapCallback = false
                                    onOkayToUseMap?.let { it(this) }
                                }
                            }
                            false -> { }
                        }
                    }
                    false -> {
                        if (isDebug()) { log("EventsGradientMapFragment.onRequestPermissionsResult all needed permissions are NOT granted") }
                    }
                }
            }
        }
    }


    /**
     * Builds a centred marker and a camera update at the default zoom, then does both map changes
     * in one main-thread launch; the function returns without waiting for them.
     */
    private suspend fun EventsGradientMapFragment.placeCurrentLocationMarker(
          location: Location,
          googleMap: GoogleMap) {
        val currentLatLng = LatLng(
            location.latitude, location.longitude)
        val markerOptions = MarkerOptions()
            .position(currentLatLng)
            .anchor(0.5f, 0.5f)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location_icon))
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng,
                                                             getMapDefaultZoomLevel())
        uiScope.launch {
          lastRetrievedLocationMarker?.remove()
          lastRetrievedLocationMarker = googleMap.addMarker(markerOptions)
          // The camera is moved on the fragment's own map, not the one passed in
          this@placeCurrentLocationMarker.googleMap?.animateCamera(cameraUpdate)
        }
      }

    /**
     * Marks and centres the device's newest last-known fix from the enabled providers; the reset
     * button calls this only while fine location is granted and location is on.
     */
    @SuppressLint("MissingPermission")
    private suspend fun resetToCurrentLocation() {
        val currentMap = googleMap ?: return
        val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        // Providers are read only when enabled, those with no last fix are skipped, and the newest
        // by time wins; with no fix at all nothing happens.
        val location = locationManager.getProviders(true)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time } ?: return
        placeCurrentLocationMarker(location, currentMap)
    }

}

/**
 * Must match the request code checked in onRequestPermissionsResult.
 */
private const val PERMISSION_REQUEST_CODE = 11235

internal fun neededPermissions(): Array<String> = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

/**
 * Only fine location counts as the needed permission.
 */
internal fun Context?.areAllNeededPermissionsGranted(): Boolean {
    return isAccessFineLocationGranted()
}

private fun Context?.isAccessCoarseLocationGranted(): Boolean {
    if (this == null) return false
    return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
}

internal fun Context?.isAccessFineLocationGranted(): Boolean {
    if (this == null) return false
    return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
}

/**
 * A null context counts as disabled. On API 26 and later, GPS or network enough; older versions
 * read the location mode setting. Any exception from the provider checks counts as disabled.
 */
internal fun Context?.isLocationEnabled(): Boolean {
    if (this == null) return false
    val locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return try {
        if (Build.VERSION.SDK_INT >= 26)
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        else
            isGpsEnabled()
    } catch (t: Throwable) {
        false
    }
}

/**
 * Reads the Settings.Secure location mode; a missing setting counts as disabled.
 */
private fun Context?.isGpsEnabled(): Boolean {
    if (this == null) return false
    return try {
        val gpsMode = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE)
        // Only the modes that use the GPS sensor count as enabled
        gpsMode != Settings.Secure.LOCATION_MODE_OFF && (gpsMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY || gpsMode != Settings.Secure.LOCATION_MODE_BATTERY_SAVING && gpsMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
    } catch (e: SettingNotFoundException) {
        false
    }
}

/**
 * Applied as the map's minimum zoom preference once the map is ready.
 */
fun getMapDefaultMinZoom() = 8f

/**
 * Returns the same fixed level whatever bounds and size are passed.
 */
fun getMapDefaultZoomLevel(bounds: LatLngBounds? = null, mapDim: Size? = null): Float =
    17.09806f

/**
 * Straight-line distance in metres between the two corners, as measured by Location.distanceTo.
 */
internal fun getBoundsDistance(topLeftCorner: LatLng, bottomRightCorner: LatLng): Float {
    val cornerA = Location("").apply {
        latitude = topLeftCorner.latitude
        longitude = topLeftCorner.longitude
    }
    val cornerB = Location("").apply {
        latitude = bottomRightCorner.latitude
        longitude = bottomRightCorner.longitude
    }

    return cornerA.distanceTo(cornerB)
}

/**
 * Pixel width and height of the whole world at zoom 0 in zoom().
 */
private const val TILE_SIZE = 256

// Highest zoom level (capped at 21) at which the bounds fit into a map of the given pixel size
fun getBoundsZoomLevel(bounds: LatLngBounds, mapDim: Size): Double {
    val tileSize = Size(TILE_SIZE, TILE_SIZE)

    val northEast = bounds.northeast
    val southWest = bounds.southwest

    // Share of the world's Mercator height covered by the latitude span.
    val latFraction = (latRad(northEast.latitude) - latRad(southWest.latitude)) / PI
    val lngDiff = northEast.longitude - southWest.longitude
    // A negative span means the bounds cross the antimeridian. Example: south-west 170, north-east
    // -170 gives -340, plus 360 = 20, so the fraction is 20/360.
    val lngFraction = (if (lngDiff < 0) (lngDiff + 360) else lngDiff) / 360
    val latZoom = zoom(mapDim.height, tileSize.height, latFraction)
    val lngZoom = zoom(mapDim.width, tileSize.width, lngFraction)

    // The tighter axis decides, and the result never exceeds 21.
    return min(latZoom, min(lngZoom, 21.0))
}

// Mercator projection of the latitude, halved
private fun latRad(lat: Double): Double {
    val sin = sin(lat * PI / 180)
    val radX2: Double = ln((1 + sin) / (1 - sin)) / 2
    // Clamping to ±π keeps the poles finite. Example: latitude 0 gives 0, and latitude 90 divides
    // by zero to infinity, clamped to π and returned as π/2.
    return max(min(radX2, PI), -PI) / 2
}

/**
 * floor(log2(mapPx / worldPx / fraction)). Example: 1024 px, 256, fraction 0.01 gives 400, log2 ≈
 * 8.64, so 8. A fraction of 0 yields infinity, which the 21 cap then limits.
 */
private fun zoom(mapPx: Int, worldPx: Int, fraction: Double) =
    floor(ln(mapPx.toDouble() / worldPx / fraction) / ln(2.0))

/**
 * Packs addedOn into the high 8 bytes and addedIndex into the low 8 bytes of a 16-byte big-endian
 * number. For non-negative values, comparing the numbers orders by addedOn, then by addedIndex.
 * Example: addedOn 1000, index 2 gives 1000·2^64 + 2.
 */
fun stringOrder(info: EventsGradientMapPointInfo) =
    BigInteger(
        ByteBuffer.allocate(Long.SIZE_BYTES * 2).putLong(info.addedOn).putLong(
            info.addedIndex.toLong()
        ).array()
    ).toString()

/**
 * Coroutines launched on gradientMapScope run one at a time on this single thread.
 */
private val gradientMapProcessorDispatcher =
    newSingleThreadContext("raphael.gradient.map.processor.dispatcher")

/**
 * Its parent is a plain Job, so an uncaught failure in one launched coroutine cancels the scope
 * along with its other coroutines.
 */
val gradientMapScope = CoroutineScope(Job() + gradientMapProcessorDispatcher)

/**
 * Main-thread scope; withContext(uiScope.coroutineContext) is how the suspend methods run map
 * calls on the main thread.
 */
internal val uiScope = CoroutineScope(Dispatchers.Main)
