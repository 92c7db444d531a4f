/*
 * Two listeners handle a new high dose number: one formats it for the alarms settings screen and
 * the other stores it. The stored unit byte of the pair is kept.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.getPrdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * Handles new high dose value.
 */
internal class AlarmsHighDoseValueObserver(private val fragment: AlarmsSettingsFragment): (Float) -> Unit {
    /**
     * Pairs the new number with the stored unit and refreshes both texts, because each formatter
     * takes the whole pair.
     */
    override fun invoke(newValue: Float) {
        val highDose = Pair(newValue, getPrdSettings().alarmsSettingsItem.dose.high.second)
        val highDoseValue: String = fragment.valueConverter().highDoseValueText(highDose, fragment.context)
        val highDoseUnitValue = fragment.optionsProvider().highDoseUnitText(highDose, fragment.context)
        fragment.updateHighDoseValue(highDoseValue).updateHighDoseUnit(highDoseUnitValue)
    }
}

internal object HighDoseValueObserver : (Float) -> Unit
{
    override fun invoke(param: Float)
    {
        // copy keeps the unit, so a stored (10.0f, 2) given 12.5f becomes (12.5f, 2).
        prdSettings.alarmsSettingsItem.dose.high =
            prdSettings.alarmsSettingsItem.dose.high.copy(first = param)
    }
}
