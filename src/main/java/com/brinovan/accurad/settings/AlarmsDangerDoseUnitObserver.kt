/*
 * Same pattern for the danger dose rather than the dose rate. On a unit change it pairs the stored
 * danger dose value with the new unit and formats both texts from that pair. It then updates the
 * fragment's value and unit fields together.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

class AlarmsDangerDoseUnitObserver(
    private val fragment: AlarmsSettingsFragment
) : (Byte) -> Unit {

    override operator fun invoke(unit: Byte) {
        val value = prdSettings.alarmsSettingsItem.dose.danger.first
        val valueUnit = Pair(value, unit)
        val dangerDoseValueText = fragment.valueConverter()
            .dangerDoseValueText(valueUnit, fragment.context)
        val dangerDoseUnitText = fragment.optionsProvider()
            .dangerDoseUnitText(valueUnit, fragment.context)
        fragment.updateDangerDoseValue(dangerDoseValueText)
            .updateDangerDoseUnit(dangerDoseUnitText)
    }
}
