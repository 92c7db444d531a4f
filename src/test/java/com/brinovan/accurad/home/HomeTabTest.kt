/*
 * Runs the Home fragment made by createHomeFragment inside a bare AppCompatActivity under
 * Robolectric. Its data comes either from PrdDataService streaming a PrdStandIn's readings or from
 * rows written straight to the database. setUp resets the app with startApp and starts
 * PrdTestHost. tearDown destroys the activity, then the service, stops the host and resets the app
 * again. Because the main looper runs only when told, the helpers call idle after attaching the
 * fragment or asking for the map, so posted work has run before views are read.
 */
package com.brinovan.accurad.home

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.R
import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.database.entities.DoseRate
import com.brinovan.accurad.database.openDb
import com.brinovan.accurad.database.settle
import com.brinovan.accurad.database.startApp
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.PrdTestHost.await
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.models.setSelectedPrd
import com.brinovan.accurad.raphael.models.AlarmCategory
import com.brinovan.accurad.services.PrdDataService
import com.brinovan.accurad.services.lastActivity
import com.brinovan.accurad.settings.tapAsUser
import standin.PrdStandIn
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.MapView
import androidx.core.content.ContextCompat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

/** The Home tab as the tab pager makes it, with the service streaming from the PRD stand-in. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the streaming link of the path test starts from a fresh Bluetooth state
class HomeTabTest {
    private val context = PrdTestHost.context
    /**
     * This is the first reading streamThroughTheService waits for, and the header shows it to
     * three decimals, as 0.250.
     */
    private val prd = PrdStandIn().apply { doseRate = 0.25f }
    /**
     * Nullable and set only by the helpers that build them, so tearDown destroys only what a test
     * built.
     */
    private var service: ServiceController<PrdDataService>? = null
    private var activity: ActivityController<AppCompatActivity>? = null

    @Before fun setUp() {
        startApp()
        PrdTestHost.start()
    }

    @After fun tearDown() {
        activity?.destroy() // its Home unregisters, so no later test's broadcasts reach it
        service?.destroy()
        PrdTestHost.stop()
        startApp()
    }

    /**
     * Runs the tasks already due on the paused main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun streamThroughTheService() {
        setSelectedPrd(context, PrdPeripheral(prd.address, prd.name))
        // startCommand(0, 1) delivers onStartCommand with no flags and start id 1.
        service = Robolectric.buildService(PrdDataService::class.java).create().startCommand(0, 1)
        await { prd.advertise(); getConnectedPrdDisplayItem(context).run { isStreaming && doseValueText.startsWith("0.25") } }
    }

    private fun shownHome(): HomeFragment {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val home = createHomeFragment() as HomeFragment
        // commitNow attaches the fragment synchronously, so its view exists when this returns, and
        // idle then runs what its setup posted.
        activity!!.get().supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        idle()
        return home
    }

    private fun HomeFragment.googleMap(): GoogleMap {
        var map: GoogleMap? = null
        // getMapAsync hands the map over in a posted callback, which the idle below runs; map!!
        // fails the test if the callback never came.
        gradientMapFragment()!!.requireView().findViewById<MapView>(R.id.eventsGradientMapView).getMapAsync { map = it }
        idle()
        return map!!
    }

    /**
     * Level n counts from 1, so level(1) is the first entry of gradientMapLevelColorResources,
     * resolved to a colour int to compare with Polyline colours.
     */
    private fun level(n: Int) = ContextCompat.getColor(context, gradientMapLevelColorResources[n - 1])

    @Test
    fun showsThePrdHeaderTheLiveReadingAndTodaysAlarms() {
        val db = openDb()
        val now = System.currentTimeMillis()
        // Every alarm is HIGH with the same place and dose; only its event id and start differ,
        // and each lasts 2000 ms.
        fun alarm(eventId: Int, at: Long) = AppAlarm(prdAddress = prd.address, eventId = eventId, prdName = prd.name, isFromApp = true,
            category = AlarmCategory.HIGH.toString(), doseValue = 3.0, timestamp = at, timestampEnd = at + 2000,
            latitude = 45.5, longitude = -73.6, flags = 0, timeZoneIndex = 0)
        db.insertAppAlarm(alarm(4, now - 1000)) {}
        // This one starts an hour before today's start.
        db.insertAppAlarm(alarm(3, startOfTodayInMilliSeconds - 3_600_000)) {}
        db.settle()
        streamThroughTheService()

        val home = shownHome()
        db.settle()
        fun doseText() = home.requireView().findViewById<TextView>(R.id.prdSnapshotDoseValueTextView).text.toString()
        assertEquals("0.250", doseText())
        prd.doseRate = 0.5f // a later reading on the PRD reaches the header
        // The new reading arrives asynchronously, so this waits, with a longer limit than the
        // other awaits.
        await(20_000) { doseText() == "0.500" }
        val list = home.requireView().findViewById<RecyclerView>(R.id.collectionRecyclerView)
        // Only the alarm from one second ago counts as today's.
        assertEquals(1, list.adapter!!.itemCount)

        val toggle = home.requireView().findViewById<View>(R.id.eventsHomeMapListToggleSwitch)
        // The first click shows the map and unhides the gradient map fragment; the second click
        // returns to the list.
        toggle.performClick()
        assertEquals(true, home.isMapVisible())
        assertEquals(false, home.gradientMapFragment()!!.isHidden)
        toggle.performClick()
        assertEquals(false, home.isMapVisible())
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp") // a phone's screen, where the map/list toggle sits in the map's corner
    fun gradientMapDrawsThePathInTheColourOfTheDoseRates() {
        val home = shownHome()
        // The map is shown before streaming starts, so the gradient map is there for every
        // reading.
        home.requireView().findViewById<View>(R.id.eventsHomeMapListToggleSwitch).performClick()
        lastActivity = 0L // the phone lies still: the service may reuse its last fix, but has none yet
        streamThroughTheService() // its first reading, with no fix, puts no point on the map
        val locationManager = shadowOf(context.getSystemService(LocationManager::class.java))
        // Waits until the service has registered for location updates; otherwise the simulated
        // fixes below would reach no listener.
        await { locationManager.getLocationUpdateListeners().isNotEmpty() }

        // Each reading differs enough from the one before (halved below 1 µSv/h, by half above) for
        // the service to record it with the fix at once.
        listOf(45.0 to 0.05f, 45.001 to 0.02f, 45.002 to 1.9f, 45.003 to 1.2f).forEachIndexed { i, (latitude, doseRate) ->
            locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                // Each fix comes 5 s of elapsed time after the one before (5, 10, 15, 20 s), all
                // at longitude 7.0.
                this.latitude = latitude; longitude = 7.0; time = System.currentTimeMillis(); elapsedRealtimeNanos = (i + 1) * 5_000_000_000L
            })
            idle()
            // The dose rate changes only after the fix is in, so the reading pairs with that fix.
            prd.doseRate = doseRate
            // The loop moves on only once the gradient map's best location is this fix, and idle
            // runs on each poll so posted updates land.
            await { idle(); (home.gradientMapFragment()!!.userInfoFor("user.info.key.best.location") as? Location)?.latitude == latitude }
        }

        val lines = home.googleMap().polylines
        // Readings 0.05 and 0.02 give level 1 and readings 1.9 and 1.2 give level 5. The second
        // line starts at 45.001, the last point of the first line, so the path shows no gap where
        // its colour changes.
        assertEquals(listOf(level(1), level(5)), lines.map { it.color })
        assertEquals(listOf(listOf(45.0, 45.001), listOf(45.001, 45.002, 45.003)), lines.map { line -> line.points.map { it.latitude } })

        // Panned away, the user taps My location and the map comes back to where they stand.
        home.googleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(44.0, 7.0), 15f))
        home.gradientMapFragment()!!.requireView().findViewById<View>(R.id.eventsGradientMapCurrentLocationResetButton).tapAsUser()
        await { idle(); home.googleMap().cameraPosition.target.latitude == 45.003 }
    }

    @Test
    fun pathOfTodayIsRestoredAfterARestartWithoutOlderPoints() {
        val db = openDb()
        val today = startOfTodayInMilliSeconds
        fun point(addedOn: Long, latitude: Double, doseRate: Double) = DoseRate(prdAddress = prd.address, eventId = 0,
            doseValue_uSv_h = doseRate, timestampStart = addedOn, timestampEnd = addedOn, latitude = latitude, longitude = 7.0,
            shouldDraw = true, drawingSessionId = if (addedOn < today) "yesterday" else "today", addedOn = addedOn)
        // Two points lie two hours before today's start at 44.x, and three lie today at 45.x, the
        // last at 200.0.
        listOf(point(today - 7_200_000, 44.0, 0.05), point(today - 7_100_000, 44.001, 0.05),
            point(today + 1_000, 45.0, 0.05), point(today + 2_000, 45.001, 0.05), point(today + 3_000, 45.002, 200.0)
        ).forEach { db.insertDoseRate(it) {} }
        db.settle()
        setSelectedPrd(context, PrdPeripheral(prd.address, prd.name))
        // The collection start lies a full day back, so yesterday's points fall inside it, and
        // they stay off the map only because they are not from today.
        setLocationCollectionStart(today - 86_400_000)

        val home = shownHome()
        // No service runs in this test: the path comes from the database alone once the map is
        // shown.
        home.requireView().findViewById<View>(R.id.eventsHomeMapListToggleSwitch).performClick()
        // settle runs on each poll, so the map's reads can finish before the polylines are
        // counted.
        await { db.settle(); home.googleMap().polylines.size == 2 }

        val lines = home.googleMap().polylines
        // 0.05 gives level 1 and 200.0 gives level 12; both lines share 45.001, and nothing at
        // 44.x is drawn.
        assertEquals(listOf(level(1), level(12)), lines.map { it.color })
        assertEquals(listOf(listOf(45.0, 45.001), listOf(45.001, 45.002)), lines.map { line -> line.points.map { it.latitude } })
    }

    @Test
    fun statusShowsWhenLocationIsTurnedOff() {
        val home = shownHome()
        val status = home.gradientMapFragment()!!.requireView().findViewById<TextView>(R.id.eventsGradientMapStatusInfoTextView)
        assertEquals(View.GONE, status.visibility)

        val locationManager = shadowOf(context.getSystemService(LocationManager::class.java))
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        // The change is broadcast as the system would broadcast it, and idle delivers it to the
        // fragment's receiver.
        context.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION)); idle()

        assertEquals(View.VISIBLE, status.visibility)
        assertEquals(context.getString(R.string.location_service_is_disabled_please_turn_on), status.text.toString())
    }
}
