/*
 * Two listeners handle turning the high dose rate alarm on or off: one passes the flag to the
 * alarms settings screen and the other stores it.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * Handles new high dose rate usability value.
 */
internal class AlarmsHighDoseRateUsabilityObserver(private val fragment: AlarmsSettingsFragment): (Boolean) -> Unit {
    /**
     * No text is formatted here; the flag goes straight to the fragment.
     */
    override fun invoke(newValue: Boolean) {
        fragment.updateHighDoseRateUsability(newValue)
    }
}

object HighDoseRateUsabilityObserver : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        prdSettings.alarmsSettingsItem.isHighDoseRateAlarmEnabled = value
    }

}
