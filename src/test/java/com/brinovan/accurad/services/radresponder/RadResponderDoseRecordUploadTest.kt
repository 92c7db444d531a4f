/*
 * Tests the RadResponder upload path against a RadResponderStandIn server. In the first test,
 * PrdDataService sends the dose log stored on `prd` as dose readings. In the second, readings are
 * queued directly and wait for a token. setUp starts the app, PrdTestHost and the server. tearDown
 * stops the server, destroys any service and clears `drEvent`, a top-level variable that would
 * otherwise carry an event into the next test. The first test sets up sign-in, token, event and
 * supervision before the service starts, so its first connection already uploads.
 */
package com.brinovan.accurad.services.radresponder

import android.bluetooth.BluetoothAdapter
import com.brinovan.accurad.R
import com.brinovan.accurad.database.startApp
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.models.setSelectedPrd
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.richie.radresponder.RadResponderTestHost
import com.brinovan.accurad.richie.radresponder.handleAuthResponse
import com.brinovan.accurad.richie.radresponder.models.Event
import com.brinovan.accurad.richie.radresponder.models.RadResponderCoordinate
import com.brinovan.accurad.richie.radresponder.models.RadResponderDoseReading
import com.brinovan.accurad.richie.radresponder.requestDoseRateToken
import com.brinovan.accurad.richie.shared.drAccessToken
import com.brinovan.accurad.richie.shared.drEvent
import com.brinovan.accurad.services.PrdDataService
import com.brinovan.accurad.services.getDoseRecordIndex
import com.brinovan.accurad.services.setPrdServiceAutoStartEnabled
import com.brinovan.accurad.services.setRadResponderSupervisionEnabled
import com.brinovan.accurad.services.startPrdDataService
import standin.PrdStandIn
import standin.RadResponderStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class RadResponderDoseRecordUploadTest {
    private val context = RadResponderTestHost.context
    private val prd by lazy { PrdStandIn() }
    private lateinit var server: RadResponderStandIn
    private var controller: ServiceController<PrdDataService>? = null

    @Before
    fun setUp() {
        startApp()
        PrdTestHost.start()
        server = RadResponderTestHost.start()
    }

    @After
    fun tearDown() {
        server.stop()
        controller?.destroy()
        PrdTestHost.stop()
        drEvent = null
    }

    @Test
    fun serviceSendsThePrdDoseLogAsDoseReadingsAndRetriesARefusedPost() {
        // Signed in, an event chosen, upload enabled: what the supervision settings leave behind.
        handleAuthResponse(RadResponderTestHost.signInResult(server)) {}
        // The dose-rate token request must report success through its callback.
        assertTrue(RadResponderTestHost.result<Boolean> { requestDoseRateToken(context, it) })
        drEvent = Event(7, "Flood", isActive = true)
        setRadResponderSupervisionEnabled(context, true)
        prd.doseRate = 0.25f
        // Two log entries. The test expects only the one at 120 s to be posted, and the stored
        // record index to end on the last entry, `doseLog.size - 1`.
        prd.logDose(60)
        prd.logDose(120)
        // The server refuses one post, so two POSTs to the reading path are expected, with one
        // reading kept.
        server.refusedDoseReadingPosts = 1

        setSelectedPrd(context, PrdPeripheral(prd.address, prd.name))
        setPrdServiceAutoStartEnabled(context, true)
        startPrdDataService(context)
        controller = Robolectric.buildService(PrdDataService::class.java, shadowOf(context).nextStartedService)
            .create().startCommand(0, 1)
        val scanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner
        PrdTestHost.await { shadowOf(scanner).activeScans.isNotEmpty() }
        prd.advertise()
        PrdTestHost.await { getConnectedPrdDisplayItem(context).isStreaming }

        // The first post is refused; the same reading goes again 10 s later and is kept.
        PrdTestHost.await(60_000) { server.doseReadings.isNotEmpty() }
        val path = context.getString(R.string.rad_responder_api_dose_reading_url)
        assertEquals(2, server.requests.count { it == "POST $path" })
        val reading = server.doseReadings.single()
        assertEquals(7, reading.getInt("eventId"))
        assertEquals(120, reading.getInt("elapsedTimeInSeconds"))
        assertEquals(0.25, reading.getDouble("doseRateValue"), 1e-6)
        // The reading's comment names the connected PRD by its serial number.
        assertTrue(reading.getString("comment").contains(connectedPrdInfo.about.device.serialNumberText()))
        PrdTestHost.await { getDoseRecordIndex(context) == prd.doseLog.size - 1 }
    }

    /** Without a token the reading waits in the queue; once signed in, an expired token is refreshed first. */
    @Test
    fun readingWaitsForATokenAndAnExpiredTokenIsRefreshedBeforeSending() {
        drEvent = Event(7, "Flood", isActive = true)
        val reading = RadResponderDoseReading(
            index = 4, eventId = 7, collectionDate = "2026-12-17 10:04", coordinate = RadResponderCoordinate("45.5", "-73.6"),
            radiationType = "gamma", doseRateRadiationUnit = "uSv/h", doseRateValue = 0.3, elapsedTimeInSeconds = 60
        )
        enqueueRadResponderReadings(context, listOf(reading))
        // Gives the queue time to act. Without a token nothing is sent, and the reading stays
        // buffered.
        Thread.sleep(500)
        assertTrue(hasBufferedData())
        assertTrue(server.doseReadings.isEmpty())

        // A lifetime of 0 makes the token obtained next already expired. Restoring 3600 before
        // activation means the refresh yields a usable token.
        server.tokenLifetimeSeconds = 0
        handleAuthResponse(RadResponderTestHost.signInResult(server)) {}
        assertTrue(RadResponderTestHost.result<Boolean> { requestDoseRateToken(context, it) })
        val expired = drAccessToken
        server.tokenLifetimeSeconds = 3600
        activateRadresponderService(context)

        PrdTestHost.await { server.doseReadings.isNotEmpty() }
        assertEquals("2026-12-17 10:04", server.doseReadings.single().getString("collectionDate"))
        // The token differs from the expired one saved above, so it was refreshed before the
        // reading went out.
        assertTrue(drAccessToken != expired)
        // The buffer empties once the server has the reading.
        PrdTestHost.await { !hasBufferedData() }
    }
}
