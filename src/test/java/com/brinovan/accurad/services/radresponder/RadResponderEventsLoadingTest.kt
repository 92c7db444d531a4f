package com.brinovan.accurad.services.radresponder

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.models.getConnectedPrdInfo
import com.brinovan.accurad.models.getRadResponderEvents
import com.brinovan.accurad.models.setSelectedPrd
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.richie.radresponder.RadResponderTestHost
import com.brinovan.accurad.richie.radresponder.handleAuthResponse
import com.brinovan.accurad.standins.RadResponderStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.keystore.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
class RadResponderEventsLoadingTest {
    private val context = RadResponderTestHost.context
    private lateinit var server: RadResponderStandIn
    private var updates = 0

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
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

        handleAuthResponse(RadResponderTestHost.signInResult(server)) { loadRadResponderEvents(context) }
        RadResponderTestHost.await { updates == 2 && !isLoadingRadResponderData() }
        assertTrue(isRadResponderEquipmentRegistered())
        assertEquals(listOf(7), getRadResponderEvents().map { it.id })
    }
}
