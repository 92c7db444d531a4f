/*
 * Two listeners handle a new low dose rate unit byte: one refreshes the alarms settings screen and
 * the other stores it. The rate is a pair of a number and a unit, and only the unit half changes.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.getPrdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * Handles new low dose rate unit value.
 */
internal class AlarmsLowDoseRateUnitObserver(private val fragment: AlarmsSettingsFragment): (Byte) -> Unit {
    /**
     * Keeps the stored number and puts in the new unit, then redraws both the value text and the
     * unit text, because both formatters take the whole pair.
     */
    override fun invoke(newIndex: Byte) {
        val lowDoseRate = Pair(getPrdSettings().alarmsSettingsItem.doseRate.low.first, newIndex)
        val lowDoseRateValue: String = fragment.valueConverter()
            .lowDoseRateValueText(lowDoseRate, fragment.context)
        val lowDoseRateUnitValue = fragment.optionsProvider()
            .lowDoseRateUnitText(lowDoseRate, fragment.context)
        fragment.updateLowDoseRateValue(lowDoseRateValue).updateLowDoseRateUnit(lowDoseRateUnitValue)
    }
}

internal object LowDoseRateUnitObserver : (Byte) -> Unit
{
    override fun invoke(param: Byte)
    {
        // Assigns a new pair built by copy, so a stored (0.3f, 0) given unit 1 becomes (0.3f, 1)
        // and the number is kept.
        prdSettings.alarmsSettingsItem.doseRate.low =
            prdSettings.alarmsSettingsItem.doseRate.low.copy(second = param)
    }
}
