/*
 * Two listeners handle a new high dose rate number, matching the unit listeners: one refreshes the
 * screen and the other stores the number. The unit byte of the pair is left as it is.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.getPrdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * Handles new high dose rate value.
 */
internal class AlarmsHighDoseRateValueObserver(private val fragment: AlarmsSettingsFragment): (Float) -> Unit {
    /**
     * Pairs the new number with the stored unit and redraws the unit text too, because both
     * formatters take the whole pair.
     */
    override fun invoke(newValue: Float) {
        val highDoseRate = Pair(newValue, getPrdSettings().alarmsSettingsItem.doseRate.high.second)
        val highDoseRateValue: String = fragment.valueConverter()
            .highDoseRateValueText(highDoseRate, fragment.context)
        val highDoseRateUnitValue = fragment.optionsProvider()
            .highDoseRateUnitText(highDoseRate, fragment.context)
        fragment.updateHighDoseRateValue(highDoseRateValue).updateHighDoseRateUnit(highDoseRateUnitValue)
    }
}

object HighDoseRateValueObserver : (Float) -> Unit {

    override fun invoke(value: Float) {
        // Given 4.5f, a stored (2.0f, 1) becomes (4.5f, 1); only the first half of the pair is
        // replaced.
        prdSettings.alarmsSettingsItem.doseRate.high = prdSettings.alarmsSettingsItem.doseRate.high.copy(first = value)
    }
}
