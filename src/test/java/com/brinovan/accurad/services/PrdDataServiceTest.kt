/*
 * Drives PrdDataService under Robolectric against a PrdStandIn, which plays the PRD over the
 * shadow Bluetooth stack. Each test starts the app and PrdTestHost, then calls either `start`,
 * which only builds and starts the service, or `startAndStream`, which also waits for a scan, lets
 * `prd` advertise and waits until the connected display item reports streaming. The service works
 * asynchronously, so the checks poll with `await` on what it leaves behind: dose-rate rows and
 * alarms in the database, shadow notifications, and the in-app banner. tearDown destroys any
 * service before stopping PrdTestHost.
 */
package com.brinovan.accurad.services

import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.brinovan.accurad.R
import com.brinovan.accurad.database.entities.DoseRate
import com.brinovan.accurad.database.onDbThread
import com.brinovan.accurad.database.openDb
import com.brinovan.accurad.database.startApp
import com.brinovan.accurad.home.locUpdateObserver
import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.models.setSelectedPrd
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.PrdTestHost.await
import com.brinovan.accurad.raiden.PrdTestHost.context
import com.brinovan.accurad.raiden.PrdTestHost.observe
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raphael.models.AlarmCategory
import com.brinovan.accurad.shared.DebugUtil
import com.brinovan.accurad.shared.PRD_SOFTWARE_MIN_VERSION
import com.brinovan.accurad.shared.getInAppNotificationData
import com.brinovan.accurad.shared.onGradientMapUpdateObserver
import com.brinovan.accurad.shared.onLocationUpdateObserver
import com.brinovan.accurad.shared.onReceiveShowInAppNotification
import standin.PrdStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class PrdDataServiceTest {
    /**
     * Built on first use, which in every test comes after setUp has started PrdTestHost.
     */
    private val prd by lazy { PrdStandIn() }
    /**
     * Stays null in tests that never build the service, and tearDown skips the destroy in that
     * case.
     */
    private var controller: ServiceController<PrdDataService>? = null
    /**
     * A getter, so each read inside an `await` sees the notifications posted so far.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        startApp()
        PrdTestHost.start()
    }

    @After
    fun tearDown() {
        controller?.destroy()
        PrdTestHost.stop()
    }

    /** Starts the service as MainActivity.onResume does, with the stand-in selected. */
    private fun start(): PrdDataService {
        setSelectedPrd(context, PrdPeripheral(prd.address, prd.name))
        setPrdServiceAutoStartEnabled(context, true)
        // Under Robolectric this call only records the intent. The next two lines take that intent
        // and build the service from it with create and startCommand.
        startPrdDataService(context)
        val intent = shadowOf(context).nextStartedService
        controller = Robolectric.buildService(PrdDataService::class.java, intent).create().startCommand(0, 1)
        return controller!!.get()
    }

    /** Starts the service and lets it find and stream the selected PRD. */
    private fun startAndStream(): PrdDataService {
        start()
        val scanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner
        // `prd` advertises only once the service has an active scan on the shadow scanner, so the
        // advertisement reaches that scan.
        await { shadowOf(scanner).activeScans.isNotEmpty() }
        prd.advertise()
        await { getConnectedPrdDisplayItem(context).isStreaming }
        return controller!!.get()
    }

    /**
     * Reads every row for this address over the whole time range, on the database thread.
     */
    private fun rows(): List<DoseRate> = openDb().onDbThread { doseRateDao().getRange(prd.address, 0, Long.MAX_VALUE) }

    private fun banner(): String? = getInAppNotificationData()?.content

    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun startsInTheForegroundAndStreamsTheSelectedPrd() {
        val service = startAndStream()

        val foreground = shadowOf(service).lastForegroundNotification
        assertEquals(context.getString(R.string.prd_service_title), foreground.extras.getString(Notification.EXTRA_TITLE))
        await { notifications.any { it.text() == context.getString(R.string.streaming_data) } }
        assertEquals(prd.address, getConnectedPrdDisplayItem(context).address)
    }

    @Test
    fun writesDoseRateRowsAsTheReadingChanges() {
        prd.doseRate = 0.25f
        startAndStream()
        // Polls until a row carries the first reading, and only then changes the rate, so the two
        // readings land in separate rows.
        await { rows().any { it.doseValue_uSv_h == 0.25 } }
        prd.doseRate = 2f
        await { rows().any { it.doseValue_uSv_h == 2.0 } }

        val (first, second) = rows()
        assertTrue(second.timestampStart > first.timestampStart)
        assertTrue(rows().all { it.prdAddress == prd.address && it.groupId.startsWith("dr_") })
    }

    @Test
    fun anAlarmOnThePrdBecomesAnAppAlarmAndANotification() {
        startAndStream()
        // Raising the rate to 5 and then dropping it to 0.1 makes the alarm. The await holds the
        // drop until 5 is shown and `prd.events` is still empty.
        prd.doseRate = 5f
        await { prd.events.isEmpty() && getConnectedPrdDisplayItem(context).doseValueText.startsWith("5") }
        prd.doseRate = 0.1f
        val alarms = { openDb().onDbThread { appAlarmDao().getAllForPrd(prd.address) } }
        // Waits up to 30 s, longer than the default, for the alarm row.
        await(30_000) { alarms().isNotEmpty() }

        val alarm = alarms().single()
        // The stored alarm refers to the event that `prd` recorded, and it keeps the peak of 5
        // µSv/h.
        assertEquals(prd.events.single().id, alarm.eventId)
        assertEquals(5.0, alarm.doseValue, 1e-3)
        // The notification title is the category's name string in upper case.
        val title = context.getString(AlarmCategory.valueOf(alarm.category).nameStringResource()).uppercase()
        await { notifications.any { it.extras.getString(Notification.EXTRA_TITLE) == title } }
    }

    @Test
    fun aLocationFixLandsOnTheRowsAndOnTheGradientMap() {
        var mapPoint: Pair<Location, Float>? = null
        observe(onGradientMapUpdateObserver { mapPoint = it })
        // Set only for this test and cleared in `finally`, so later tests start without an
        // observer.
        locUpdateObserver = onLocationUpdateObserver { }
        try {
            startAndStream()
            val fix = Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 45.5; longitude = -73.6; accuracy = 5f; time = System.currentTimeMillis()
            }
            // simulateLocation hands the fix to the location listeners. Idling the main looper
            // then runs any callbacks they posted.
            shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(fix)
            shadowOf(Looper.getMainLooper()).idle()
            val first = prd.doseRate
            prd.doseRate = 1f // the PRD reports changes only: a reading after the fix, if the first came before it
            await { rows().any { it.latitude == 45.5 && it.longitude == -73.6 } }
            await { mapPoint?.first?.latitude == 45.5 }
            // The map point carries the dose rate in force when the fix came: either the reading
            // from before the change or 1.
            assertTrue(mapPoint!!.second in listOf(first, 1f))
        } finally {
            locUpdateObserver = null
        }
    }

    @Test
    fun bluetoothOffReachesTheInAppBanner() {
        var shown = 0
        observe(onReceiveShowInAppNotification { shown++ })
        start()
        // No banner is shown while Bluetooth is on.
        assertEquals(0, shown)

        // The shadow adapter is switched off and the state change is broadcast by hand, and the
        // service's receiver then shows the bluetooth_is_off banner.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        context.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED))
        await { shown > 0 }
        assertEquals(context.getString(R.string.bluetooth_is_off), banner())
    }

    @Test
    fun bootCompletedStartsTheServiceUnlessTheUserStoppedIt() {
        setPrdServiceAutoStartEnabled(context, false) // as the user's stop leaves it
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // With auto-start off, the boot broadcast starts nothing. peekNextStartedService leaves
        // any recorded intent in place, while the final `nextStartedService` takes it.
        assertNull(shadowOf(context).peekNextStartedService())

        setPrdServiceAutoStartEnabled(context, true) // as MainActivity does when it starts the service
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        await { shadowOf(context).peekNextStartedService() != null }
        assertEquals(PrdDataService::class.java.name, shadowOf(context).nextStartedService.component!!.className)
    }

    // Rules the jobs rest on.

    @Test
    fun rowsFollowTheSpacingAndTheChangeThreshold() {
        prd.doseRate = 0.25f
        startAndStream()
        await { rows().isNotEmpty() }
        // Taken after the first row exists, so sleeping until `start` plus 3200 ms leaves more
        // than 3100 ms since that row.
        val start = System.currentTimeMillis()

        // Below 1 µSv/h a change under 100 % within the 3100 ms spacing writes no row.
        prd.doseRate = 0.375f
        // Waits until the display shows 0.375, so the service has seen it. 0.25 to 0.375 is a 50 %
        // rise, under 100 %, so after another 500 ms there is still one row.
        await { getConnectedPrdDisplayItem(context).doseValueText.startsWith("0.37") }
        Thread.sleep(500)
        assertEquals(listOf(0.25), rows().map { it.doseValue_uSv_h })

        // Past the spacing the next change is written.
        Thread.sleep(maxOf(0, start + 3200 - System.currentTimeMillis()))
        // 0.25 to 0.5 is a 100 % rise, and the spacing has passed, so a second row follows.
        prd.doseRate = 0.5f
        await { rows().size == 2 }
        assertTrue(rows()[1].timestampStart - rows()[0].timestampStart >= 3100)

        // At 1 µSv/h and above a change of 50 % is written at once.
        prd.doseRate = 2f
        await { rows().size == 3 }
        assertEquals(2.0, rows()[2].doseValue_uSv_h, 1e-6)
        assertTrue(rows()[2].timestampStart - rows()[1].timestampStart < 3100)
    }

    @Test
    fun warningsShowInTheirOrderWhileConnectedAndHideWhenAllIsWell() {
        prd.calibrationExpired = true
        prd.batteryLow = true
        val debug = DebugUtil.getInstance(context)
        // A minimum above the firmware version `prd` reports raises the firmware warning, which
        // shows before the calibration and battery warnings.
        debug.updateStringSetting(PRD_SOFTWARE_MIN_VERSION, "1.5.0.0")
        try {
            startAndStream()
            await { banner() == context.getString(R.string.prd_firmware_warning) }
            // The service checks the warnings on each new reading.
            debug.updateStringSetting(PRD_SOFTWARE_MIN_VERSION, "")
            prd.doseRate = 0.5f
            // With the firmware check cleared and a new reading, the calibration warning comes
            // next. Clearing each flag in turn then reveals the next warning, until no banner
            // remains.
            await { banner() == context.getString(R.string.prd_needs_calibration) }
            prd.calibrationExpired = false
            prd.doseRate = 0.25f
            await { banner() == context.getString(R.string.prd_battery_low) }
            prd.batteryLow = false
            prd.doseRate = 0.5f
            await { banner() == null }
        } finally {
            // Reset in `finally`, so the setting never carries over into other tests.
            debug.updateStringSetting(PRD_SOFTWARE_MIN_VERSION, "")
        }
    }
}
