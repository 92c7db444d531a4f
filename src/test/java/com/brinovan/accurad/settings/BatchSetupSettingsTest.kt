package com.brinovan.accurad.settings

import com.brinovan.accurad.raiden.PrdTestHost.await
import com.brinovan.accurad.raiden.PrdTestHost.result
import com.brinovan.accurad.raiden.bluetooth.coroutine.connectedPrdPeripheral
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateBatteryType
import com.brinovan.accurad.raiden.models.datatransferobject.BATTERY_TYPE_LITHIUM
import com.brinovan.accurad.raiden.nfc.startListeningOnNfc
import com.brinovan.accurad.raiden.shared.nfcAdapter
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raphael.settings.PrdBatchSetUpSettingsFragment
import com.brinovan.accurad.shared.onWillShowPrdBatchSetupSettingsObserver
import standin.PrdStandIn
import standin.PrdTagStandIn
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Batch setup from the settings tab: the connected PRD stand-in's settings deployed to others. */
@Config(shadows = [PrdTagStandIn.IsoDepShadow::class])
@RunWith(RobolectricTestRunner::class)
class BatchSetupSettingsTest {
    @get:Rule val connected = ConnectedPrd(picked = true)

    private fun PrdStandIn.isLithium() = block(PrdStandIn.BEHAVIOR)[1].toInt() == 0x41

    @Test
    fun settingsClonedFromTheConnectedPrdAreDeployedToOnesFoundByScanAndByNfc() {
        assertTrue(result<Boolean> { updateBatteryType(BATTERY_TYPE_LITHIUM, it) })
        val tab = SettingsTab()
        var asked = false
        PrdTestHost.observe(onWillShowPrdBatchSetupSettingsObserver { asked = true })
        tab.tap(tab.main.collectionView()!!, "main.settings.app.batch.setup.detail.id")
        assertTrue(asked)

        // What MainActivity presents once the user confirms; it listens on NFC while resumed.
        val container = createPrdBatchSetupSettingsContainerFragment()
        tab.activity.supportFragmentManager.beginTransaction().add(android.R.id.content, container).commitNow()
        assertTrue(startListeningOnNfc(tab.activity))
        val screen = container.childFragmentManager.fragments.filterIsInstance<PrdBatchSetUpSettingsFragment>().single()
        // Cloned, the source PRD is let go and the search starts.
        await { screen.hasRow("refresh.button.id") }
        // As a user would, the next PRD is taken up only once the source one has gone.
        await { connectedPrdPeripheral() == null }

        val scanned = PrdStandIn("00:1A:2B:3C:4D:71", "1A2B71_PRD").apply { advertise() }
        await { screen.hasRow(scanned.address) }
        tab.tap(screen.list(), scanned.address)
        await { scanned.isLithium() && screen.hasRow("${scanned.address}.processed.device.id") }

        val tapped = PrdStandIn("00:1A:2B:3C:4D:72", "1A2B72_PRD")
        PrdTagStandIn(tapped.address, tapped.name).tap(nfcAdapter()!!)
        await { tapped.isLithium() && screen.hasRow("${tapped.address}.processed.device.id") }
    }
}
