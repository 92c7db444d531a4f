/*
 * When the danger dose-rate unit changes, it pairs the stored danger value with the new unit. It
 * builds both the value text and the unit text from that pair and pushes them into the fragment in
 * one chain.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

class AlarmsDangerDoseRateUnitObserver(
        private val fragment: AlarmsSettingsFragment
) : (Byte) -> Unit {

    override operator fun invoke(unit: Byte) {
        // Only the unit comes from the event; the value is read from prdSettings. For example, a
        // stored 5.0 with new unit 2 gives the pair (5.0, 2).
        val value = prdSettings.alarmsSettingsItem.doseRate.danger.first
        val valueUnit = Pair(value, unit)
        val dangerDoseRateValueText = fragment.valueConverter()
                .dangerDoseRateValueText(valueUnit, fragment.context)
        val dangerDoseRateUnitText = fragment.optionsProvider()
                .dangerDoseRateUnitText(valueUnit, fragment.context)
        fragment.updateDangerDoseRateValue(dangerDoseRateValueText)
                .updateDangerDoseRateUnit(dangerDoseRateUnitText)
    }
}
