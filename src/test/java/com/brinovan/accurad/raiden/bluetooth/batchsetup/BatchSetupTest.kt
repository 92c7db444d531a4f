package com.brinovan.accurad.raiden.bluetooth.batchsetup

import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.PrdTestHost.await
import com.brinovan.accurad.raiden.PrdTestHost.context
import com.brinovan.accurad.raiden.PrdTestHost.result
import com.brinovan.accurad.raiden.bluetooth.coroutine.cloneDataForBatchSetup
import com.brinovan.accurad.raiden.bluetooth.coroutine.connectedPrdPeripheral
import com.brinovan.accurad.raiden.bluetooth.coroutine.unpairPrd
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateBatteryType
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateRadResponderUsability
import com.brinovan.accurad.raiden.bluetooth.startSearchingForPrds
import com.brinovan.accurad.raiden.bluetooth.stopSearchingForPrds
import com.brinovan.accurad.raiden.models.datatransferobject.BATTERY_TYPE_LITHIUM
import com.brinovan.accurad.raiden.models.datatransferobject.UserAreaPartition
import com.brinovan.accurad.raiden.models.datatransferobject.decompressGzipBytes
import standin.PrdStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BatchSetupTest {
    @Before fun setUp() = PrdTestHost.start()

    /**
     * Closes the batch-setup link first, then PrdTestHost.stop disconnects and clears the ordinary
     * PRD link.
     */
    @After fun tearDown() {
        disconnectPrd()
        PrdTestHost.stop()
    }

    @Test
    fun clonesOnePrdAndDeploysToAnother() {
        val source = PrdStandIn()
        val target = PrdStandIn("00:1A:2B:3C:4D:70", "1A2B70_PRD")
        var phases = emptyList<BatchSetupPhase>()
        // Registered before any connection is made, so no phase broadcast is missed.
        PrdTestHost.observe(batchSetupResultObserver { phases = phases + it.phase })
        PrdTestHost.connectAndStream(source)
        // Gives the source a non-default battery type and responder contact, so the check on the
        // target shows that they were carried across.
        assertTrue(result<Boolean> { updateBatteryType(BATTERY_TYPE_LITHIUM, it) })
        assertTrue(result<Boolean> { updateRadResponderUsability(true, listOf("ops@example.org"), listOf("+15550100"), it) })

        clearOverwriteInfo()
        assertTrue(result<Boolean> { cloneDataForBatchSetup(it) })
        unpairPrd(context)
        await { connectedPrdPeripheral() == null }
        assertTrue(startSearchingForPrds(context))
        target.advertise()
        stopSearchingForPrds(context)
        assertTrue(connectPrdWith(target.address, context))
        // The target connection is checked through batchSetupConnectedPeripheral, not
        // connectedPrdPeripheral.
        await { batchSetupConnectedPeripheral() != null }
        assertTrue(startDeployment(context))
        // Waits for either terminal phase, so a failed deployment fails the assertion below
        // instead of timing out.
        await { BatchSetupPhase.SUCCESSFULLY_DEPLOYED in phases || BatchSetupPhase.FAILED_TO_DEPLOY in phases }

        assertEquals(BatchSetupPhase.SUCCESSFULLY_DEPLOYED, phases.last())
        // Byte 1 of the BEHAVIOR block is 0x41, the same value PrdLinkTest reads after writing the
        // lithium battery type.
        assertEquals(0x41, target.block(PrdStandIn.BEHAVIOR)[1].toInt())
        // Bytes 1000 to 1999 of the target's user area (1000 bytes) are wrapped as a partition and
        // decompressed. The result must contain the address given to updateRadResponderUsability
        // on the source.
        val reachback = UserAreaPartition(true, target.userArea.copyOfRange(1000, 2000)).gzipData().decompressGzipBytes()
        assertTrue(reachback!!.contains("ops@example.org"))
    }
}
