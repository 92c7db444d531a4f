/*
 * Two listeners handle a new high dose unit byte: one refreshes the alarms settings screen and the
 * other stores the unit in the dose pair. The number half of the pair is kept.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.getPrdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * Handles new high dose unit value.
 */
internal class AlarmsHighDoseUnitObserver(private val fragment: AlarmsSettingsFragment): (Byte) -> Unit {
    /**
     * Takes the stored number with the new unit, so that the value text and the unit text both
     * match the new unit.
     */
    override fun invoke(newIndex: Byte) {
        val highDose = Pair(getPrdSettings().alarmsSettingsItem.dose.high.first, newIndex)
        val highDoseValue: String = fragment.valueConverter().highDoseValueText(highDose, fragment.context)
        val highDoseUnitValue = fragment.optionsProvider().highDoseUnitText(highDose, fragment.context)
        fragment.updateHighDoseValue(highDoseValue).updateHighDoseUnit(highDoseUnitValue)
    }
}

internal object HighDoseUnitObserver : (Byte) -> Unit
{
    override fun invoke(param: Byte)
    {
        // Replaces the whole pair with a copy: a stored (10.0f, 0) given 3 becomes (10.0f, 3).
        prdSettings.alarmsSettingsItem.dose.high =
            prdSettings.alarmsSettingsItem.dose.high.copy(second = param)
    }
}
