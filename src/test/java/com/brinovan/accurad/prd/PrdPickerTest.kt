/*
 * Runs the two PRD picking overlays, the scan list and the NFC-pending screen, inside a bare
 * AppCompatActivity under Robolectric, with PrdStandIn as the PRD. The test does the service's
 * work itself: scanRequests answers the picker's scan request by starting the search, and once a
 * PRD connects, each test opens communication. Closing is observed through the onWillDismiss
 * callback, which sets a local flag. tearDown removes the receiver, stops the scan and NFC
 * listening, and then stops PrdTestHost.
 */
package com.brinovan.accurad.prd

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.PrdTestHost.await
import com.brinovan.accurad.raiden.PrdTestHost.context
import com.brinovan.accurad.raiden.R
import com.brinovan.accurad.raiden.bluetooth.coroutine.connectedPrdPeripheral
import com.brinovan.accurad.raiden.bluetooth.coroutine.startCommunicating
import com.brinovan.accurad.raiden.nfc.hasPendingPrdFromNfc
import com.brinovan.accurad.raiden.bluetooth.startSearchingForPrds
import com.brinovan.accurad.raiden.bluetooth.stopSearchingForPrds
import com.brinovan.accurad.raiden.nfc.stopListeningOnNfc
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raiden.nfc.startListeningOnNfc
import com.brinovan.accurad.raiden.shared.nfcAdapter
import com.brinovan.accurad.raiden.shared.prdStartScanRequestObserver
import standin.PrdStandIn
import standin.PrdTagStandIn
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The overlays MainActivity opens to pick a PRD: the scan list and the NFC-pending screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PrdTagStandIn.IsoDepShadow::class])
class PrdPickerTest {
    @Before fun setUp() = PrdTestHost.start()

    // The service's part in these tests: it starts the scan the picker asks for.
    private val scanRequests = prdStartScanRequestObserver { startSearchingForPrds(context) }!!

    @After fun tearDown() {
        // first is the receiver the observer registered; removing it keeps this instance from
        // answering scan requests sent in later tests.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(scanRequests.first)
        stopSearchingForPrds(context)
        stopListeningOnNfc(activity)
        PrdTestHost.stop()
    }

    /**
     * Lazy, so the activity is built when a test first uses it, after setUp has started the host.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    @Test
    fun listsTheScannedPrdsAndConnectsTheOneTapped() {
        val prd = PrdStandIn()
        PrdTestHost.observe(scanRequests)
        var dismissed = false
        val container = PrdPeripheralsContainerFragment.newInstance().onWillDismiss { dismissed = true }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, container).commitNow()

        val list = container.requireView().findViewById<RecyclerView>(R.id.prdPeripheralsRecyclerView)
        // advertise runs on each poll until the row exists and is laid out, so there is a view to
        // click.
        await { prd.advertise(); list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("1A2B3C", row.findViewById<TextView>(R.id.prdPeripheralCellnameTextView).text.toString())

        row.performClick()
        // Waits until the tapped PRD is the connected peripheral before communication is opened.
        await { connectedPrdPeripheral()?.address == prd.address }
        // On CONNECTED the service opens communication; the picker then closes itself.
        startCommunicating(context)
        await { dismissed }
    }

    @Test
    fun pickerWhoseViewWasRecreatedStillClosesOnceThePrdCommunicates() {
        val prd = PrdStandIn()
        PrdTestHost.observe(scanRequests)
        var dismissed = false
        val container = PrdPeripheralsContainerFragment.newInstance().onWillDismiss { dismissed = true }
        val manager = activity.supportFragmentManager
        manager.beginTransaction().add(android.R.id.content, container).commitNow()
        // Detach and attach destroy the container's view and build a new one.
        manager.beginTransaction().detach(container).commitNow()
        manager.beginTransaction().attach(container).commitNow()

        // Looked up after the reattach, so this is the list in the rebuilt view.
        val list = container.requireView().findViewById<RecyclerView>(R.id.prdPeripheralsRecyclerView)
        await { prd.advertise(); list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        await { connectedPrdPeripheral()?.address == prd.address }
        startCommunicating(context)
        // The onWillDismiss callback set before the view was rebuilt still fires.
        await { dismissed }
    }

    @Test
    fun nfcPendingScreenPairsWithTheTagsPrd() {
        val prd = PrdStandIn()
        assertTrue(startListeningOnNfc(activity))
        PrdTagStandIn(prd.address, prd.name).tap(nfcAdapter()!!)
        // The tag's PRD is pending before the screen opens, so it is there for the screen to take
        // up.
        await { hasPendingPrdFromNfc() }
        var dismissed = false
        val container = NfcPendingPrdContainerFragment.newInstance().onWillDismiss { dismissed = true }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, container).commitNow()

        // No row is tapped here: the screen connects to the tag's PRD by itself.
        await { connectedPrdPeripheral()?.address == prd.address }
        val title = container.requireView().findViewById<TextView>(R.id.nfcPendingPrdTitleTextView)
        assertEquals(prd.name, title.text.toString())
        startCommunicating(context)
        await {
            // idleFor moves the paused main looper's clock 100 ms per poll, so work posted with a
            // delay gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            dismissed
        }
    }
}
