/*
 * Two listeners handle a new danger dose number: one shows it on the alarms settings screen and
 * the other stores it. Both treat the danger dose as a pair of a number and a unit, and they
 * change only the number.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.getPrdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * Handles new danger dose value.
*/
internal class AlarmsDangerDoseValueObserver(private val fragment: AlarmsSettingsFragment): (Float) -> Unit {
    /**
     * Pairs the new number with the unit already stored, so the value text and the unit text are
     * formatted from the same pair; the value text is set before the unit text.
     */
    override fun invoke(newValue: Float) {
        val dangerDose = Pair(newValue, getPrdSettings().alarmsSettingsItem.dose.danger.second)
        val dangerDoseValue: String = fragment.valueConverter().dangerDoseValueText(dangerDose, fragment.context)
        val dangerDoseUnitValue = fragment.optionsProvider()
            .dangerDoseUnitText(dangerDose, fragment.context)
        fragment.updateDangerDoseValue(dangerDoseValue).updateDangerDoseUnit(dangerDoseUnitValue)
    }
}

object DangerDoseValueObserver : (Float) -> Unit {

    override fun invoke(value: Float) {
        // Assigns a new pair built by copy, so a stored (5.0f, 2) given 7.5f becomes (7.5f, 2) and
        // the unit is kept.
        prdSettings.alarmsSettingsItem.dose.danger = prdSettings.alarmsSettingsItem.dose.danger.copy(first = value)
    }
}
