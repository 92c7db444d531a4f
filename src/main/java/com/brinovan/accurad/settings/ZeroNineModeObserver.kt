package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.LevelZeroNineAlarmsEditorFragment
import com.brinovan.accurad.models.prdSettings
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

/**
 * [ZeroNineModeObserver] is used to observe when the zero-nine mode setting is changed. When it becomes disabled,
 * it performs the fragment's will-pop callback, as if the back button had been pressed, to exit the screen.
 *
 * @property fragment the [LevelZeroNineAlarmsEditorFragment] which has the ZeroNine Alarms Editor.
 */
internal class ZeroNineModeObserver(private val fragment: LevelZeroNineAlarmsEditorFragment) : (Boolean) -> Unit {

    override fun invoke(isZeroNineModeEnabled: Boolean) {
        // Only a disabled mode pops the screen; an enabled value, even repeated, leaves the screen
        // as it is.
        if (!isZeroNineModeEnabled) {
            fragment.performOnWillPopCallback()
        }
    }
}

/**
 * Swaps the high and danger dose-rate alarm rows between the zero-nine-mode layout and the
 * standard layout.
 */
class AlarmsZeroNineModeObserver(private val fragment: AlarmsSettingsFragment) : Function1<Boolean, Unit> {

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
