/*
 * Each test opens one settings screen from the main list, changes a value as a finger would,
 * saves, and then reads the PRD again over the connection to see that the change arrived. The last
 * test calls DateTimeSettingsItem.toDateTimeData directly without any screen. The custom message
 * test also reopens its screen and triggers the display on the PRD. It then advances the looper
 * clock until the PRD clears its remote control state and the prompt goes away.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.PrdTestHost.result
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchBatteryType
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchCustomMessagesData
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchDateTimeData
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchIndicatorsData
import com.brinovan.accurad.raiden.models.datatransferobject.BATTERY_TYPE_NIMH
import com.brinovan.accurad.raiden.models.datatransferobject.CustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.DateTimeData
import com.brinovan.accurad.raiden.models.datatransferobject.IndicatorsData
import com.brinovan.accurad.raiden.models.datatransferobject.PrdTimezone
import com.brinovan.accurad.raphael.models.DateTimeSettingsItem
import com.brinovan.accurad.raphael.settings.BatterySettingsFragment
import com.brinovan.accurad.raphael.settings.CustomMessagesSettingsFragment
import com.brinovan.accurad.raphael.settings.DateTimeSettingsFragment
import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The indicators, date/time, battery and custom messages screens of the settings tab, against the PRD stand-in. */
// A screen tall enough that every row is laid out where a finger taps it.
@Config(qualifiers = "w400dp-h4000dp")
@RunWith(RobolectricTestRunner::class)
class PrdSettingsScreensTest {
    @get:Rule val connected = ConnectedPrd()
    private val prd get() = connected.prd

    @Test
    fun indicatorsAreWrittenToThePrd() {
        val before = result<IndicatorsData?> { fetchIndicatorsData(it) }!!
        val tab = SettingsTabHost()
        val screen = tab.open<IndicatorsSettingsFragment>("Indicators")
        // The screen has two rows titled LED; the wait makes sure both are laid out before the
        // first one is tapped.
        PrdTestHost.await { tab.list(screen).rows("LED").size == 2 }

        tab.tap(screen, "LED", if (before.isLedEnabledInDiscreetMode) "Disabled" else "Enabled")
        // index = 1 taps the second row titled Sound, the one the assertion reads as search mode.
        tab.tap(screen, "Sound", if (before.isSoundEnabledInSearchMode) "Disabled" else "Enabled", index = 1)
        tab.save(screen)

        val after = result<IndicatorsData?> { fetchIndicatorsData(it) }!!
        assertNotEquals(before.isLedEnabledInDiscreetMode, after.isLedEnabledInDiscreetMode)
        assertNotEquals(before.isSoundEnabledInSearchMode, after.isSoundEnabledInSearchMode)
        // The chirp vibration was not touched, so it must be unchanged; this catches a save that
        // also writes neighbouring fields.
        assertEquals(before.isChirpVibrationEnabledInSearchMode, after.isChirpVibrationEnabledInSearchMode)
    }

    @Test
    fun theTimeFormatIsWrittenToThePrd() {
        val before = result<DateTimeData?> { fetchDateTimeData(it) }!!
        val tab = SettingsTabHost()
        val screen = tab.open<DateTimeSettingsFragment>("Date and time")
        PrdTestHost.await { screen.updatedDateTimeSettingsItem() != null }

        // With timeFormat 0 it picks 12 hours, and otherwise 24 hours, so the chosen format is
        // always the other one. index = 1 is the second Set format row.
        tab.choose(screen, "Set format", if (before.timeFormat.toInt() == 0) "12 hours" else "24 hours", index = 1)
        tab.save(screen)

        assertNotEquals(before.timeFormat, result<DateTimeData?> { fetchDateTimeData(it) }!!.timeFormat)
    }

    @Test
    fun theBatteryTypeIsWrittenToThePrd() {
        val tab = SettingsTabHost()
        val screen = tab.open<BatterySettingsFragment>("Battery")
        PrdTestHost.await { screen.updatedBatterySettingsItem() != null }

        tab.choose(screen, "Select battery", "NiMH")
        tab.save(screen)

        assertEquals(BATTERY_TYPE_NIMH, result<Byte?> { fetchBatteryType(it) })
    }

    @Test
    fun aCustomMessageIsWrittenAndShownOnThePrd() {
        val tab = SettingsTabHost()
        val screen = tab.open<CustomMessagesSettingsFragment>("Custom messages")
        PrdTestHost.await { screen.updatedCustomMessagesSettingsItem().items.isNotEmpty() }

        // The message can be typed once it is enabled.
        tab.tap(screen, "Enabled", "Yes")
        tab.type(screen, "Message", "Leave the area")
        tab.save(screen)
        // Reads back the message whose option is 0, the one the test expects the edited row to
        // write.
        val low = result<List<CustomMessage>?> { fetchCustomMessagesData(it) }!!.first { it.option == 0 }
        // The stored bytes may carry trailing zero chars, so they are trimmed before comparing:
        // "Leave the area" followed by padding still matches.
        assertEquals("Leave the area", String(low.data).trimEnd(Char(0)))

        val again = tab.open<CustomMessagesSettingsFragment>("Custom messages")
        PrdTestHost.await { again.updatedCustomMessagesSettingsItem().items.isNotEmpty() }
        tab.list(again).row("Display message on device").find("Display message on device").performClick()
        // Any non-zero remoteControl means the PRD was told to show the message.
        PrdTestHost.await { prd.remoteControl != 0 }
        // It is hidden again 15 s later.
        PrdTestHost.await { tab.idleFor(Duration.ofSeconds(1)); prd.remoteControl == 0 }
        // and the screen's prompt with it
        PrdTestHost.await { again.childFragmentManager.findFragmentByTag("remote.control.prompt.message.tag") == null }
        // Hiding the prompt must not pop the screen itself.
        assertTrue(again.isAdded)
    }

    @Test
    fun aTimeWithoutItsAmPmMarkerGivesNoDateTimeData() {
        val zones = PrdTimezone.values().map { it.name }
        val item = DateTimeSettingsItem(
            date = "01.02.2024", dateFormat = "DD.MM.YYYY",
            time = "1:30", timeFormat = "12 hours",
            timezone = zones[0],
            dateFormats = listOf("DD.MM.YYYY"), timeFormats = listOf("24 hours", "12 hours"), timezones = zones
        )

        // In 12-hour format, 1:30 without an AM or PM marker cannot be turned into a time, so the
        // conversion yields null.
        assertNull(item.toDateTimeData())
    }
}
