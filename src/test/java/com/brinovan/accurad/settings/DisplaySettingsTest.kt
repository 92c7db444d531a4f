/*
 * Drives the display settings screen through SettingsTabHost and reads the PRD back over the
 * connection to check what was written. The first test flips every option away from the PRD's
 * current value and compares each field. The second reconnects with a given firmware version and
 * expects a language choice to be refused and left unsaved. The third locks the screen and checks
 * that only the PRD's PIN opens it. Each test waits for updatedDisplaySettingsItem before tapping,
 * so the taps land on rows filled from the PRD.
 */
package com.brinovan.accurad.settings

import android.view.View
import android.widget.TextView
import com.brinovan.accurad.R
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.PrdTestHost.result
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchDisplayData
import com.brinovan.accurad.raiden.models.datatransferobject.DisplayData
import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment
import com.brinovan.accurad.raphael.settings.PinRequesterFragment
import com.brinovan.accurad.raphael.shared.SimplePromptFragment
import com.brinovan.accurad.shared.onWillShowPinRequesterObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The display screen of the settings tab, its PIN lock and its language check, against the PRD stand-in. */
// A screen tall enough that every row is laid out where a finger taps it.
@Config(qualifiers = "w400dp-h4000dp")
@RunWith(RobolectricTestRunner::class)
class DisplaySettingsTest {
    @get:Rule val connected = ConnectedPrd()
    private val prd get() = connected.prd

    /**
     * Reads the display data straight from the PRD rather than through the screen; the !! makes a
     * failed read fail the test.
     */
    private fun display() = result<DisplayData?> { fetchDisplayData(it) }!!

    @Test
    fun displayChangesAreWrittenToThePrd() {
        val before = display()
        val tab = SettingsTabHost()
        val screen = tab.open<DisplaySettingsFragment>("Display")
        PrdTestHost.await { screen.updatedDisplaySettingsItem() != null }

        val units = screen.updatedDisplaySettingsItem()!!.units
        // Picks the first option whose text differs from the selected one, so the unit changes
        // whatever the PRD starts with.
        tab.tap(screen, "Measurement unit", units.measurementUnit.options.first { it != units.measurementUnit.selectedText })
        // Each toggle taps the opposite of the value read before: for example, with 0-9 mode on it
        // taps Disabled. Every field compared below is therefore expected to differ.
        tab.tap(screen, "0-9", if (before.isZeroNineModeEnabled) "Disabled" else "Enabled")
        tab.tap(screen, "Display sleep", if (before.shouldSleepDisplay) "Disabled" else "Enabled")
        tab.tap(screen, "Display backlight", if (before.shouldDisplayBackLight) "Disabled" else "Enabled")
        val trend = screen.updatedDisplaySettingsItem()!!.behavior.showTrendCurveOn
        tab.tap(screen, "Show trend curve", trend.options.first { it != trend.selectedText })
        tab.tap(screen, "Dark mode", if (before.darkMode) "Disabled" else "Enabled")
        tab.tap(screen, "Lock keys", if (before.lockKeys) "Disabled" else "Enabled")
        // save waits until the screen is removed before the PRD is read back.
        tab.save(screen)

        val after = display()
        assertTrue(after.measurementUnit != before.measurementUnit)
        assertTrue(after.isZeroNineModeEnabled != before.isZeroNineModeEnabled)
        assertTrue(after.shouldSleepDisplay != before.shouldSleepDisplay)
        assertTrue(after.shouldDisplayBackLight != before.shouldDisplayBackLight)
        assertTrue(after.showTrendCurveWhen != before.showTrendCurveWhen)
        assertTrue(after.darkMode != before.darkMode)
        assertTrue(after.lockKeys != before.lockKeys)
    }

    @Test
    fun aLanguageTheFirmwareLacksIsRefused() {
        // The PRD is stopped and reconnected so that the connection starts with this firmware
        // version.
        PrdTestHost.stop()
        prd.firmwareVersion = 0x01030000
        PrdTestHost.connectAndStream(prd)
        val before = display()
        val tab = SettingsTabHost()
        val screen = tab.open<DisplaySettingsFragment>("Display")
        PrdTestHost.await { screen.updatedDisplaySettingsItem() != null }

        tab.choose(screen, "Select language", "Polski")
        assertTrue(tab.presented<SimplePromptFragment>().isAdded)
        assertEquals("English", screen.updatedDisplaySettingsItem()!!.language.selectedText)
        tab.save(screen)
        // Saving after the refusal leaves the PRD's language as it was.
        assertEquals(before.language, display().language)
    }

    @Test
    fun theLockedScreenOpensOnlyWithThePrdsPin() {
        shouldAskForPin(true)
        val tab = SettingsTabHost()
        // MainActivity's part: it presents the PIN prompt asked for.
        PrdTestHost.observe(onWillShowPinRequesterObserver { requestId ->
            tab.activity.supportFragmentManager.beginTransaction().add(android.R.id.content,
                PinRequesterContainerFragment().requestId(requestId).onWillDismiss { prompt ->
                    prompt.parentFragmentManager.beginTransaction().remove(prompt).commitNow()
                }).commitNow()
        })
        val screen = tab.open<DisplaySettingsFragment>("Display")
        PrdTestHost.await { screen.updatedDisplaySettingsItem() != null }
        assertTrue(screen.isLocked())

        screen.requireView().findViewById<View>(R.id.subSettingsLockButton).tapAsUser()
        val keypad = tab.presented<PinRequesterFragment>()
        // A wrong PIN shows an error text on the keypad and leaves the screen locked, with the
        // keypad still up for a second try.
        enter(tab, keypad, "1234")
        PrdTestHost.await { keypad.requireView().findViewById<TextView>(R.id.pinRequesterErrorTextView).text.isNotEmpty() }
        assertTrue(screen.isLocked())

        // 0000 is the PIN the test expects the connected PRD to hold. Entering it unlocks the
        // screen, and the keypad is dismissed through onWillDismiss.
        enter(tab, keypad, "0000")
        PrdTestHost.await { !screen.isLocked() }
        assertFalse(keypad.isAdded)
    }

    /**
     * Ordered so that a digit's value is its index: the zero key, pinRequesterButton10, comes
     * first.
     */
    private val digitButtons = listOf(
        R.id.pinRequesterButton10, R.id.pinRequesterButton1, R.id.pinRequesterButton2, R.id.pinRequesterButton3,
        R.id.pinRequesterButton4, R.id.pinRequesterButton5, R.id.pinRequesterButton6, R.id.pinRequesterButton7,
        R.id.pinRequesterButton8, R.id.pinRequesterButton9
    )

    private fun enter(tab: SettingsTabHost, keypad: PinRequesterFragment, pin: String) = pin.forEach { digit ->
        keypad.requireView().findViewById<View>(digitButtons[digit - '0']).performClick()
        // The looper runs after each press so the keypad handles one digit before the next.
        tab.idle()
    }
}
