package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

/**
 * Swaps the high and danger dose-rate alarm rows between the zero-nine-mode layout and the
 * standard layout.
 */
class ZeroNineModeObserver(private val fragment: AlarmsSettingsFragment) : Function1<Boolean, Unit> {

    override fun invoke(usable: Boolean) {
        if (usable) {
            // Both row sets are removed before one is added, so the result does not depend on
            // which layout was shown before.
            fragment
                    .removeStandardHighDangerDoseRateAlarmItems()
                    .removeZeroNineModeHighDangerDoseRateAlarmItems()
                    .addZeroNineModeHighDangerDoseRateAlarmItems(
                            prdSettings.alarmsSettingsItem.zeroNineMode.copy(),
                            prdSettings.alarmsSettingsItem.isHighDoseRateAlarmEnabled)
        } else {
            fragment
                    .removeZeroNineModeHighDangerDoseRateAlarmItems()
                    .removeStandardHighDangerDoseRateAlarmItems()
                    .addStandardHighDangerDoseRateAlarmItems(
                            prdSettings.alarmsSettingsItem.doseRate.copy(),
                            prdSettings.alarmsSettingsItem.isHighDoseRateAlarmEnabled)
        }
    }

}
