package com.brinovan.accurad.raiden.nfc

import android.app.Activity
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.PrdTestHost.await
import com.brinovan.accurad.raiden.PrdTestHost.context
import com.brinovan.accurad.raiden.bluetooth.coroutine.connectNfcPendingPrd
import com.brinovan.accurad.raiden.bluetooth.coroutine.connectedPrdPeripheral
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raiden.shared.nfcAdapter
import standin.PrdStandIn
import standin.PrdTagStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PrdTagStandIn.IsoDepShadow::class])
class NfcTapToPairTest {
    @Before fun setUp() = PrdTestHost.start()

    @After fun tearDown() = PrdTestHost.stop()

    @Test
    fun tappingThePrdTagPairsAndConnectsIt() {
        val prd = PrdStandIn()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var found: PrdPeripheral? = null
        PrdTestHost.observe(deviceFoundViaNfcObserver { found = it })

        assertTrue(startListeningOnNfc(activity))
        // PrdTestHost.start declared the NFC system feature, which this test relies on when it
        // dereferences the adapter with !!.
        PrdTagStandIn(prd.address, prd.name).tap(nfcAdapter()!!)
        await { found != null }
        // Once the broadcast has arrived, pendingPrdFromNfc holds the tapped PRD, and that PRD is
        // the one connected.
        assertTrue(connectNfcPendingPrd(pendingPrdFromNfc()!!, context))
        await { connectedPrdPeripheral() != null }

        assertEquals(PrdPeripheral(prd.address, prd.name), found)
        assertEquals(prd.address, connectedPrdPeripheral()!!.address)
        assertTrue(stopListeningOnNfc(activity))
    }
}
