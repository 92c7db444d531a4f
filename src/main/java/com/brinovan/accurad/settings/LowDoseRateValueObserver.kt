/*
 * Two listeners handle a new low dose rate number: one formats it for the alarms settings screen
 * and the other stores it. The stored unit byte of the pair is kept.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.getPrdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * Handles new low dose rate value.
 */
internal class AlarmsLowDoseRateValueObserver(private val fragment: AlarmsSettingsFragment): (Float) -> Unit {
    /**
     * Pairs the new number with the stored unit so that the value text and the unit text describe
     * the same pair; the value text is set before the unit text.
     */
    override fun invoke(newValue: Float) {
        val lowDoseRate = Pair(newValue, getPrdSettings().alarmsSettingsItem.doseRate.low.second)
        val lowDoseRateValue: String = fragment.valueConverter()
            .lowDoseRateValueText(lowDoseRate, fragment.context)
        val lowDoseRateUnitValue = fragment.optionsProvider()
            .lowDoseRateUnitText(lowDoseRate, fragment.context)
        fragment.updateLowDoseRateValue(lowDoseRateValue).updateLowDoseRateUnit(lowDoseRateUnitValue)
    }
}

internal object LowDoseRateValueObserver : (Float) -> Unit
{
    override fun invoke(param: Float)
    {
        // Only the first half of the pair changes: a stored (0.3f, 1) given 0.5f becomes (0.5f,
        // 1).
        prdSettings.alarmsSettingsItem.doseRate.low =
            prdSettings.alarmsSettingsItem.doseRate.low.copy(first = param)
    }
}
