package com.brinovan.accurad.settings

import com.brinovan.accurad.models.getPrdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

/**
 * Handles new high dose rate unit value.
 */
internal class HighDoseRateUnitObserver(private val fragment: AlarmsSettingsFragment): (Byte) -> Unit {
    override fun invoke(newIndex: Byte) {
        // Keeps the stored value and swaps in the new unit index; both texts are rebuilt because
        // each takes the whole pair.
        val highDoseRate = Pair(getPrdSettings().alarmsSettingsItem.doseRate.high.first, newIndex)
        val highDoseRateValue: String = fragment.valueConverter()
            .highDoseRateValueText(highDoseRate, fragment.context)
        val highDoseRateUnitValue = fragment.optionsProvider()
            .highDoseRateUnitText(highDoseRate, fragment.context)
        fragment.updateHighDoseRateValue(highDoseRateValue).updateHighDoseRateUnit(highDoseRateUnitValue)
    }
}
