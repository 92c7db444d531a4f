/*
 * Opens the About and Bluetooth screens of the settings tab while the ConnectedPrd rule keeps a
 * PRD connected. Each check waits with `await` until the screen's texts include the values the PRD
 * reports, because the screens fill in asynchronously. The tall screen qualifier lays every row
 * out at once.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raphael.settings.AboutSettingsFragment
import com.brinovan.accurad.raphael.settings.BluetoothSettingsFragment
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The read-only PRD screens of the settings tab, against the PRD stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class AboutBluetoothSettingsTest {
    @get:Rule val connected = ConnectedPrd()

    @Test
    fun aboutAndBluetoothShowWhatThePrdReports() {
        val prd = connected.prd
        val tab = SettingsTabHost()

        val about = tab.open<AboutSettingsFragment>("About")
        PrdTestHost.await { tab.texts(about).contains("1A2B3C") }
        // The texts are passed as the failure message, so a miss shows what the screen held.
        assertTrue(tab.texts(about).toString(), tab.texts(about).contains("1.4.0.0"))
        // The bar button is clicked and the tab idled before the Bluetooth screen is opened.
        tab.barButton(about).performClick()
        tab.idle()

        val bluetooth = tab.open<BluetoothSettingsFragment>("Bluetooth")
        PrdTestHost.await { tab.texts(bluetooth).contains(prd.address) }
        assertTrue(tab.texts(bluetooth).toString(), tab.texts(bluetooth).contains(prd.name))
    }
}
