package com.brinovan.accurad.settings

import com.brinovan.accurad.models.getPrdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

/**
 * Handles new low dose rate unit value.
 */
internal class LowDoseRateUnitObserver(private val fragment: AlarmsSettingsFragment): (Byte) -> Unit {
    override fun invoke(newIndex: Byte) {
        // Keeps the stored value and swaps in the new unit index; both texts are rebuilt because
        // each takes the whole pair.
        val lowDoseRate = Pair(getPrdSettings().alarmsSettingsItem.doseRate.low.first, newIndex)
        val lowDoseRateValue: String = fragment.valueConverter()
            .lowDoseRateValueText(lowDoseRate, fragment.context)
        val lowDoseRateUnitValue = fragment.optionsProvider()
            .lowDoseRateUnitText(lowDoseRate, fragment.context)
        fragment.updateLowDoseRateValue(lowDoseRateValue).updateLowDoseRateUnit(lowDoseRateUnitValue)
    }
}
