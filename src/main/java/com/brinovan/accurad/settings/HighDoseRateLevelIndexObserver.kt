package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

/**
 * Handles new high dose rate level index.
 */
internal class HighDoseRateLevelIndexObserver(private val fragment: AlarmsSettingsFragment): (Int) -> Unit {
    override fun invoke(newIndex: Int) {
        // The index alone picks the text; no stored settings are read here.
        val highDoseRateLevelValue = fragment.optionsProvider()
            .highDoseRateLevelText(newIndex, fragment.context)
        fragment.updateHighDoseRateLevelValue(highDoseRateLevelValue)
    }
}
