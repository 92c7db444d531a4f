/*
 * Runs when the zero-nine editor reports a save. It reloads the dose-rate level options on the
 * alarms fragment for both the high and danger selectors, then reselects each stored level if its
 * index still fits the new list.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.raphael.settings.LevelZeroNineAlarmsEditorFragment

class LevelZeroNineEditorSaved(private val fragment: AlarmsSettingsFragment) :
        Function1<LevelZeroNineAlarmsEditorFragment, Unit> {

    override fun invoke(editor: LevelZeroNineAlarmsEditorFragment) {
        val doseRateLevels = fragment.optionsProvider().doseRateLevelOptionsList(fragment.context)
        val doseRateLevelsCount = doseRateLevels.size
        val alarmsSettingsItem = fragment.updatedAlarmsSettingsItem()
        val selectedHighDoseRateLevelIndex = alarmsSettingsItem?.zeroNineMode?.indexOfHigh
        val selectedDangerDoseRateLevelIndex = alarmsSettingsItem?.zeroNineMode?.indexOfDanger

        // Each selector gets its own mutable copy of the list.
        fragment
                .updateHighDoseRateLevelOptions(doseRateLevels.toMutableList())
                .updateDangerDoseRateLevelOptions(doseRateLevels.toMutableList())

        // A null or out-of-range index leaves the shown value unchanged; with ten options, index
        // 10 fails the 0 until 10 check.
        if (selectedHighDoseRateLevelIndex != null
                && (0 until doseRateLevelsCount).contains(selectedHighDoseRateLevelIndex)) {
            fragment.updateHighDoseRateLevelValue(doseRateLevels[selectedHighDoseRateLevelIndex])
        }

        if (selectedDangerDoseRateLevelIndex != null
                && (0 until doseRateLevelsCount).contains(selectedDangerDoseRateLevelIndex)) {
            fragment.updateDangerDoseRateLevelValue(doseRateLevels[selectedDangerDoseRateLevelIndex])
        }
    }

}
