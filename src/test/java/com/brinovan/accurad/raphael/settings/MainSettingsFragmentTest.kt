/*
 * Tests of the main settings list: its row count and connectivity view with and without a PRD
 * connected through PrdTestHost and a PrdStandIn. It also checks the callback fired by tapping a
 * row, and the alarms page's switch after its interactivity is set again. PrdTestHost is started
 * before and stopped after every test.
 */
package com.brinovan.accurad.raphael.settings

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem
import com.brinovan.accurad.raphael.models.TitledRunningSwitchDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.settings.SettingsTabHost
import com.brinovan.accurad.settings.shouldAskForPin
import standin.PrdStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainSettingsFragmentTest {

    /**
     * Runs every main-looper task queued so far.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(fragment: MainSettingsFragment): RecyclerView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        // The !! fails the test if the fragment has no list view after being shown.
        return fragment.collectionView()!!
    }

    @Before fun setUp() = PrdTestHost.start()

    @After fun tearDown() = PrdTestHost.stop()

    @Test
    fun prdRowsAreListedOnlyWhileAPrdIsConnected() {
        // The settings tab as the tab bar builds it, first with no PRD, then with the stand-in connected.
        val tab = SettingsTabHost()
        val adapter = tab.main.collectionView()!!.adapter as CollectionFragmentAdapter<*, *>
        // Six rows are listed while no PRD is connected, and the connectivity view stays visible.
        assertEquals(6, adapter.itemCount)
        assertEquals(View.VISIBLE, tab.main.requireView().findViewById<View>(R.id.mainSettingsPrdConnectivityView).visibility)
        val version = adapter.itemWith("main.settings.app.version.title.id") as TitleAndSubtitleSecondStyleDisplayItem
        assertEquals("Version 2.3.0", version.subtitleText)

        val prd = PrdStandIn()
        PrdTestHost.connectAndStream(prd)
        // A fresh tab is built after connecting, so its list is made with the PRD present.
        val connected = SettingsTabHost()
        assertEquals(33, connected.main.collectionView()!!.adapter!!.itemCount)
        assertEquals(View.INVISIBLE, connected.main.requireView().findViewById<View>(R.id.mainSettingsPrdConnectivityView).visibility)

        prd.disconnect()
        // After the disconnect, the test polls until the same tab's list is back to six rows.
        PrdTestHost.await { connected.main.collectionView()!!.adapter!!.itemCount == 6 }
    }

    @Test
    fun tappingARowOpensItsScreen() {
        var opened: MainSettingsFragment? = null
        // The callback receives the fragment itself, which assertSame checks below.
        val fragment = MainSettingsFragment.newInstance().onWillShowManageAppData { opened = it }
        val list = show(fragment)

        // Searches the laid-out rows for the one titled "Manage app data" and clicks the whole
        // row.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { child ->
            child.findViewById<TextView>(R.id.detailIndicatingCellTitleTextView)?.text == "Manage app data"
        }
        row.performClick()

        assertSame(fragment, opened)
    }

    @Test
    fun settingTheSameInteractivityAgainLeavesThePageAsItIs() {
        PrdTestHost.connectAndStream(PrdStandIn())
        shouldAskForPin(false)
        val tab = SettingsTabHost()
        val alarms = tab.open<AlarmsSettingsFragment>("Alarms")
        // The test waits for a non-null alarms settings item before reading any of the page's
        // rows.
        PrdTestHost.await { alarms.updatedAlarmsSettingsItem() != null }
        // Looks the item up again on every call, so the second check sees the list as it stands
        // after isInteractive.
        fun sigma() = alarms.adapter!!.itemWith("sigma.usability.running.switch.id") as TitledRunningSwitchDisplayItem
        assertTrue(sigma().isSwitchClickable)

        // The page is already interactive; setting it again must leave the switch clickable.
        alarms.isInteractive(true)
        assertTrue(sigma().isSwitchClickable)
    }
}
