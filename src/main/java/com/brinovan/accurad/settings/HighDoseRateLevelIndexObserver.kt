/*
 * Two listeners handle a new high dose rate level index: one shows the matching option text on the
 * alarms settings screen and the other stores the index.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * Handles new high dose rate level index.
 */
internal class AlarmsHighDoseRateLevelIndexObserver(private val fragment: AlarmsSettingsFragment): (Int) -> Unit {
    /**
     * The index goes to the options provider as it is, with no range check here.
     */
    override fun invoke(newIndex: Int) {
        val highDoseRateLevelValue = fragment.optionsProvider()
            .highDoseRateLevelText(newIndex, fragment.context)
        fragment.updateHighDoseRateLevelValue(highDoseRateLevelValue)
    }
}

object HighDoseRateLevelIndexObserver : (Int) -> Unit {


    override fun invoke(value: Int) {
        // Writes into the zeroNineMode part of the alarm settings, not into the doseRate pair.
        prdSettings.alarmsSettingsItem.zeroNineMode.indexOfHigh = value
    }

}
