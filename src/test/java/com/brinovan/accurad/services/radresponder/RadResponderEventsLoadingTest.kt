/*
 * Checks that the RadResponder events list loads only after sign-in, counting each list-update
 * broadcast received through LocalBroadcastManager. setUp selects a PRD and gives the connected
 * PRD info the serial from RadResponderTestHost, then registers the counting receiver. The test
 * loads once with no sign-in and expects an empty list. It then replays a sign-in result into
 * MainActivity and expects a second update with event 7 and the equipment registered. Each await
 * waits for both the update count and the end of loading.
 */
package com.brinovan.accurad.services.radresponder

import android.app.Activity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.MainActivity
import com.brinovan.accurad.database.startApp
import com.brinovan.accurad.models.getConnectedPrdInfo
import com.brinovan.accurad.models.getRadResponderEvents
import com.brinovan.accurad.models.setSelectedPrd
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.richie.radresponder.RadResponderTestHost
import standin.RadResponderStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadResponderEventsLoadingTest {
    private val context = RadResponderTestHost.context
    private lateinit var server: RadResponderStandIn
    /**
     * Counts list-update broadcasts: 1 after the first load, 2 after the sign-in.
     */
    private var updates = 0

    @Before
    fun setUp() {
        startApp()
        PrdTestHost.start()
        server = RadResponderTestHost.start()
        setSelectedPrd(context, PrdPeripheral("00:11:22:33:44:55", "PRD"))
        getConnectedPrdInfo().about.device.serialNumber = RadResponderTestHost.SERIAL.toByteArray()
        val (receiver, filter) = onRadResponderEventsListUpdate { updates++ }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun eventsListLoadsAfterTheSignInResult() {
        // Before the sign-in no dose-rate token can be had: the list is told updated, and empty.
        loadRadResponderEvents(context)
        RadResponderTestHost.await { updates == 1 && !isLoadingRadResponderData() }
        assertEquals(emptyList<Int>(), getRadResponderEvents().map { it.id })

        // The sign-in page is asked for by the supervision settings and answers to MainActivity.
        val signInResult = RadResponderTestHost.signInResult(server)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The page is started for a result. The shadow returns the recorded request to the
        // activity with RESULT_OK and the sign-in data, which sets off the second load.
        showRadResponderDoseRateAuthorizationPage(controller.get(), 103)
        val request = shadowOf(controller.get()).nextStartedActivityForResult.intent
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, signInResult)
        RadResponderTestHost.await { updates == 2 && !isLoadingRadResponderData() }
        assertTrue(isRadResponderEquipmentRegistered())
        assertEquals(listOf(7), getRadResponderEvents().map { it.id })
        // Ends the activity's lifecycle before the test returns.
        controller.pause().stop().destroy()
    }
}
