/*
 * Tests the alarms settings screen and its 0-9 level editor while ConnectedPrd keeps a PRD
 * connected. Each test reads the alarms from the PRD with fetchAlarmsData, edits them through
 * SettingsTabHost by typing, tapping and saving, then reads them back from the PRD to see what was
 * written. `open` waits until the screen has its alarms settings item, so no edit is made before
 * the screen has loaded.
 */
package com.brinovan.accurad.settings

import android.view.inputmethod.EditorInfo
import com.brinovan.accurad.raiden.PrdTestHost
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchDisplayData
import com.brinovan.accurad.raiden.bluetooth.coroutine.updateDisplayDataTo
import com.brinovan.accurad.raiden.models.datatransferobject.DisplayData
import com.brinovan.accurad.raphael.models.TitledRunningSwitchDisplayItem
import com.brinovan.accurad.raphael.settings.LevelZeroNineAlarmsEditorFragment
import com.brinovan.accurad.raiden.PrdTestHost.result
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchAlarmsData
import com.brinovan.accurad.raiden.models.datatransferobject.AlarmsData
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.raphael.shared.SimplePromptFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The alarms screen of the settings tab and its 0-9 level editor, against the PRD stand-in. */
// A screen tall enough that every row is laid out where a finger taps it.
@Config(qualifiers = "w400dp-h4000dp")
@RunWith(RobolectricTestRunner::class)
class AlarmsSettingsTest {
    @get:Rule val connected = ConnectedPrd()

    /**
     * `result` waits for the callback's value, and `!!` fails the test when the fetch yields null.
     */
    private fun alarms() = result<AlarmsData?> { fetchAlarmsData(it) }!!

    private fun open(tab: SettingsTabHost) = tab.open<AlarmsSettingsFragment>("Alarms").also { screen ->
        PrdTestHost.await { screen.updatedAlarmsSettingsItem() != null }
    }

    @Test
    fun sigmaVbsAndThresholdsAreWrittenToThePrd() {
        val before = alarms()
        val tab = SettingsTabHost()
        val screen = open(tab)

        tab.type(screen, "Sigma value", "4.5")
        // Taps the opposite of the current VBS state, so the check after saving holds whichever
        // way it started.
        tab.tap(screen, "VBS", if (before.low.isVbsEnabled) "Disabled" else "Enabled")
        tab.type(screen, "High alarm value", "3")
        tab.save(screen)

        val after = alarms()
        assertEquals(4.5f, after.low.sigmaValue)
        assertTrue(after.low.isVbsEnabled != before.low.isVbsEnabled)
        assertEquals(3f, after.highAndDanger.highValue)
    }

    @Test
    fun aValueOutOfRangeIsRefused() {
        val before = alarms()
        val tab = SettingsTabHost()
        val screen = open(tab)

        // 0.5 is refused as a sigma value: a SimplePromptFragment appears, the screen stays, and
        // the PRD keeps its old sigma.
        tab.type(screen, "Sigma value", "0.5")
        tab.barButton(screen).performClick()
        tab.idle()

        assertTrue(tab.presented<SimplePromptFragment>().isAdded)
        assertTrue(screen.isAdded)
        assertEquals(before.low.sigmaValue, alarms().low.sigmaValue)
    }

    @Test
    fun anEditedZeroNineLevelIsWrittenWithTheAlarms() {
        val display = result<DisplayData?> { fetchDisplayData(it) }!!
        // 0-9 mode is turned on in the PRD's display data before the screen opens, and the update
        // must report success.
        assertTrue(result<Boolean> { updateDisplayDataTo(display.copy(isZeroNineModeEnabled = true), it) })
        val levels = alarms().zeroNineMode.doseRateLevels
        val tab = SettingsTabHost()
        val screen = open(tab)

        tab.list(screen).row("Level 0-9 alarms").find("EDIT").performClick()
        val editor = tab.screen<LevelZeroNineAlarmsEditorFragment>()
        // The new level is the mean of levels 0 and 2; for example, 1 and 3 give 2. It goes into
        // the second input, so level 1 should read it back within 0.01.
        val newLevel = (levels[0] + levels[2]) / 2
        val input = tab.inputs(editor)[1]
        input.requestFocus()
        input.setText(newLevel.toString())
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The editor is saved first, then the screen, which writes the level along with the
        // alarms.
        tab.save(editor)
        tab.save(screen)

        assertEquals(newLevel, alarms().zeroNineMode.doseRateLevels[1], 0.01f)
    }

    @Test
    fun turningSigmaOffLocksVbs() {
        val tab = SettingsTabHost()
        val screen = open(tab)
        // Looks the VBS item up by id on each call, so every check sees its current state.
        fun vbs() = screen.adapter!!.itemWith("vbs.usability.running.switch.id") as TitledRunningSwitchDisplayItem

        tab.tap(screen, "Sigma", "Enabled")
        assertTrue(vbs().isSwitchClickable)
        // A switch takes one tap per 750 ms.
        tab.idleFor(Duration.ofSeconds(1))
        tab.tap(screen, "Sigma", "Disabled")
        // Turning sigma off selects VBS's disabled item and makes the switch no longer clickable.
        assertEquals("disabled.switch.item.id", vbs().idOfSelectedItem)
        assertFalse(vbs().isSwitchClickable)
    }
}
