/*
 * Observer for the danger dose-rate level: it turns the new level into text through the fragment's
 * options provider and writes that text into the fragment's level field.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

class AlarmsDangerDoseRateLevelObserver(
    private val fragment: AlarmsSettingsFragment
) : (Int) -> Unit {

    override operator fun invoke(clearLevel: Int) {
        val dangerDoseRateLevelText = fragment.optionsProvider()
            .dangerDoseRateLevelText(clearLevel, fragment.context)
        fragment.updateDangerDoseRateLevelValue(dangerDoseRateLevelText)
    }
}
