/*
 * When the danger dose-rate value changes, it pairs the new value with the stored danger unit. It
 * builds both the value text and the unit text from that pair and pushes them into the fragment
 * together.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

class AlarmsDangerDoseRateValueObserver(
        private val fragment: AlarmsSettingsFragment
) : (Float) -> Unit {

    override operator fun invoke(value: Float) {
        // Only the value comes from the event; the unit is read from prdSettings. For example, new
        // value 1.5 with stored unit 0 gives (1.5, 0).
        val unit = prdSettings.alarmsSettingsItem.doseRate.danger.second
        val valueUnit = Pair(value, unit)
        val dangerDoseRateValueText = fragment.valueConverter()
                .dangerDoseRateValueText(valueUnit, fragment.context)
        val dangerDoseRateUnitText = fragment.optionsProvider()
                .dangerDoseRateUnitText(valueUnit, fragment.context)
        fragment.updateDangerDoseRateValue(dangerDoseRateValueText)
                .updateDangerDoseRateUnit(dangerDoseRateUnitText)
    }
}
