/*
 * Two listeners handle a new high dose rate unit byte: one refreshes the screen and the other
 * stores it. The rate is kept as a pair of a number and a unit byte, and only the unit half
 * changes.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.getPrdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * Handles new high dose rate unit value.
 */
internal class AlarmsHighDoseRateUnitObserver(private val fragment: AlarmsSettingsFragment): (Byte) -> Unit {
    /**
     * Keeps the stored number and puts in the new unit, then recomputes both the value text and
     * the unit text, because both formatters take the whole pair.
     */
    override fun invoke(newIndex: Byte) {
        val highDoseRate = Pair(getPrdSettings().alarmsSettingsItem.doseRate.high.first, newIndex)
        val highDoseRateValue: String = fragment.valueConverter()
            .highDoseRateValueText(highDoseRate, fragment.context)
        val highDoseRateUnitValue = fragment.optionsProvider()
            .highDoseRateUnitText(highDoseRate, fragment.context)
        fragment.updateHighDoseRateValue(highDoseRateValue).updateHighDoseRateUnit(highDoseRateUnitValue)
    }
}

object HighDoseRateUnitObserver : (Byte) -> Unit {

    override fun invoke(value: Byte) {
        // copy keeps the number, so a stored (2.0f, 0) given unit 1 becomes (2.0f, 1).
        prdSettings.alarmsSettingsItem.doseRate.high = prdSettings.alarmsSettingsItem.doseRate.high.copy(second = value)
    }
}
