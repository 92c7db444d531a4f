/*
 * Exercises EventsGradientMapFragment, which draws a dose-rate path on a map as polylines coloured
 * by level, restores stored points, drops old lines, shows a status line while location is off,
 * and shows a legend of levels. The dose-rate-to-level mapping is also checked directly. The
 * fragment's work runs on gradientMapScope and hops to the main looper for map calls, so
 * onMapScope keeps pumping the looper until that work completes. shownMap grants fine location and
 * hosts the fragment on a plain FragmentActivity, and each assertion reads the polylines back from
 * the map.
 */
package com.brinovan.accurad.home

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.brinovan.accurad.R
import com.brinovan.accurad.database.entities.AppGradientMapLocation
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raphael.events.EventsGradientMapFragment
import com.brinovan.accurad.raphael.events.gradientMapScope
import com.brinovan.accurad.raphael.events.stringOrder
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GradientMapTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The map's work runs on its own thread and hops to the main looper for the map calls.
    private fun <T> onMapScope(block: suspend () -> T): T {
        // The test thread is the main looper here, so the loop must keep idling it; otherwise a
        // hop to the main thread inside the block would never run and the job would never
        // complete.
        val result = gradientMapScope.async { block() }
        while (!result.isCompleted) { idle(); Thread.sleep(2) }
        idle()
        // await rethrows anything the block threw, so failures inside the map scope fail the test.
        return runBlocking { result.await() }
    }

    private fun shownMap(): EventsGradientMapFragment {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The colour resources are set before the fragment is added, so level colours resolve
        // against gradientMapLevelColorResources.
        val fragment = EventsGradientMapFragment.newInstance().colorResources(gradientMapLevelColorResources)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    private fun EventsGradientMapFragment.googleMap(): GoogleMap {
        var map: GoogleMap? = null
        requireView().findViewById<MapView>(R.id.eventsGradientMapView).getMapAsync { map = it }
        idle()
        return map!!
    }

    /**
     * n is 1-based: level 1 is the first colour in the list.
     */
    private fun level(n: Int) = ContextCompat.getColor(app, gradientMapLevelColorResources[n - 1])

    /**
     * The longitude is fixed, so each point is told apart by its latitude alone.
     */
    private fun location(latitude: Double) = Location("gps").apply { this.latitude = latitude; longitude = 7.0 }

    @Test
    fun drawsThePathInTheColourOfEachDoseRateLevel() {
        val map = shownMap()
        val path = listOf(location(45.0) to 0.05f, location(45.001) to 0.07f, location(45.002) to 3f, location(45.003) to 3f, location(45.004) to 200f)

        onMapScope {
            // With deferral off, each call adds its point at once inside this block.
            map.addingPolyLinesWithLocationsIsDeferred(false)
            // The path's rates map to levels 1, 1, 6, 6 and 12. A new polyline starts at each
            // colour change and begins at the previous point, so 45.001 and 45.003 each appear in
            // two lines.
            path.forEach { (point, doseRate) -> map.updatePolyLineColor(colorResourceFor(doseRate)).addPolyLinesWith(listOf(point)) }
        }

        val lines = map.googleMap().polylines
        assertEquals(listOf(level(1), level(6), level(12)), lines.map { it.color })
        assertEquals(listOf(listOf(45.0, 45.001), listOf(45.001, 45.002, 45.003), listOf(45.003, 45.004)),
            lines.map { line -> line.points.map { it.latitude } })
    }

    @Test
    fun storedPointsOfTodayAreDrawnAndOlderOnesCleared() {
        val map = shownMap()
        val today = startOfTodayInMilliSeconds
        fun stored(addedOn: Long, session: String, index: Int, level: Int, latitude: Double) =
            AppGradientMapLocation(colorResourceIndex = level, addedOn = addedOn, drawingSessionId = session, addedIndex = index, latitude = latitude, longitude = 7.0)
        val points = listOf(
            stored(today - 7_200_000, "yesterday", 0, 0, 44.0), stored(today - 7_200_000, "yesterday", 1, 0, 44.001),
            stored(today + 60_000, "today", 0, 0, 45.0), stored(today + 60_000, "today", 1, 0, 45.001), stored(today + 60_000, "today", 2, 16, 45.002)
        ).map { it.toEventsGradientMapPointInfo() }.sortedBy { stringOrder(it) }

        onMapScope { map.addingListOfMapPointInfoIsDeferred(false); map.addListOfMapPointInfo(points) }
        // Three lines: yesterday's pair, today's level-1 pair, and the level-17 segment from
        // 45.001 to 45.002 begun at the colour change.
        assertEquals(3, map.googleMap().polylines.size)

        // Only the lines whose points were added before the start of today are removed.
        onMapScope { map.removeAllPolyLinesOlderThan(today) }
        val lines = map.googleMap().polylines
        assertEquals(listOf(level(1), level(17)), lines.map { it.color })
        assertEquals(listOf(listOf(45.0, 45.001), listOf(45.001, 45.002)), lines.map { line -> line.points.map { it.latitude } })
    }

    @Test
    fun clearPolyLinesTakesExpiredLinesOffTheMap() {
        val map = shownMap()
        val now = System.currentTimeMillis()
        fun point(addedOn: Long, session: String, index: Int, latitude: Double) =
            AppGradientMapLocation(colorResourceIndex = 0, addedOn = addedOn, drawingSessionId = session, addedIndex = index, latitude = latitude, longitude = 7.0).toEventsGradientMapPointInfo()
        // One session four hours old and one a minute old, both at index 0, so each session forms
        // one line.
        val points = listOf(point(now - 4 * 3_600_000L, "old", 0, 44.0), point(now - 4 * 3_600_000L, "old", 1, 44.001),
            point(now - 60_000L, "new", 0, 45.0), point(now - 60_000L, "new", 1, 45.001))
        onMapScope { map.addingListOfMapPointInfoIsDeferred(false); map.addListOfMapPointInfo(points) }
        assertEquals(2, map.googleMap().polylines.size)

        onMapScope { map.clearPolyLines(currentTime = now) }
        // Only the minute-old line is left on the map after the clear.
        assertEquals(listOf(listOf(45.0, 45.001)), map.googleMap().polylines.map { line -> line.points.map { it.latitude } })
    }

    @Test
    fun mapIsPutBackWhenTheViewIsRecreated() {
        val map = shownMap()
        // Detaching and attaching destroys the fragment's view and builds a new one, so the
        // MapView has to be put back under the new root.
        map.parentFragmentManager.beginTransaction().detach(map).commitNow()
        map.parentFragmentManager.beginTransaction().attach(map).commitNow()
        idle()
        assertEquals(map.requireView(), map.requireView().findViewById<MapView>(R.id.eventsGradientMapView).parent)
    }

    @Test
    fun statusShowsWhileLocationIsOff() {
        val map = shownMap()
        val status = map.requireView().findViewById<TextView>(R.id.eventsGradientMapStatusInfoTextView)
        // The receiver is registered here by hand, so the providers-changed broadcasts below reach
        // the status toggle for this fragment.
        app.registerReceiver(LocationServiceChangedReceiver(StatusInfoTextViewToggle(map)), IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))

        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        // With both GPS and network off, the status text shows and asks for location to be turned
        // on.
        app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION)); idle()
        assertEquals(View.VISIBLE, status.visibility)
        assertEquals(app.getString(R.string.location_service_is_disabled_please_turn_on), status.text.toString())

        // Turning one provider back on is enough to hide the status text.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION)); idle()
        assertEquals(View.GONE, status.visibility)
    }

    @Test
    fun levelsFollowA125SeriesInMicroSievertPerHour() {
        // Rates below 0.1 give 0, and 0.1, 0.5 and 1 give 1, 3 and 4. 9 999 gives 15, while 10 000
        // and above stay capped at 16. Negative input and NaN fall back to 0.
        assertEquals(listOf(0, 0, 1, 3, 4, 15, 16, 16, 0, 0),
            listOf(0f, 0.099f, 0.1f, 0.5f, 1f, 9_999f, 10_000f, 1e9f, -1f, Float.NaN).map { it.colorResourceIndexFor() })
        // 1.5 falls into index 4, which is the fifth colour.
        assertEquals(R.color.gradient_map_level_5, colorResourceFor(1.5f))
    }

    @Test
    fun legendShowsEachLevelInItsColourAndTheUnitOfMeasure() {
        val map = shownMap()
        val legend = map.requireView().findViewById<ViewGroup>(R.id.eventsGradientMapLevelsContainer)
        fun texts() = (0 until legend.childCount).map { (legend.getChildAt(it) as TextView).text.toString() }

        map.updateLevelTextsOf(DoseMeasureUnit.ROENTGEN)
        // The empty block drains the work that the legend update queued on the map scope and the
        // main looper.
        onMapScope { }
        assertEquals(17, texts().size)
        // The legend has 17 cells, one per level, and in roentgen units the labels change from
        // µrem/h to mrem/h at the top.
        assertEquals(listOf("0 µrem/h", "10 µrem/h", "1000 mrem/h"), listOf(texts()[0], texts()[1], texts()[16]))
        // Each cell's background is its level's colour, so cell 16 carries level 17.
        assertEquals(level(17), (legend.getChildAt(16).background as ColorDrawable).color)

        map.updateLevelTextsOf(DoseMeasureUnit.SIEVERT)
        onMapScope { }
        // Switching to sievert relabels the same 17 cells, moving from µSv/h to mSv/h by cell 13.
        assertEquals(listOf("0.1 µSv/h", "1 mSv/h", "10 mSv/h"), listOf(texts()[1], texts()[13], texts()[16]))
    }
}
