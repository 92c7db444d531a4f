/*
 * Two listeners handle turning the low dose rate alarm on or off: one passes the flag to the
 * screen and the other stores it in isLowDoseRateAlarmEnabled.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * Handles new low dose rate usability value.
 */
internal class AlarmsLowDoseRateUsabilityObserver(private val fragment: AlarmsSettingsFragment): (Boolean) -> Unit {
    /**
     * No text is formatted here; the flag goes straight to the fragment.
     */
    override fun invoke(newValue: Boolean) {
        fragment.updateLowDoseRateUsability(newValue)
    }
}

internal object LowDoseRateUsabilityObserver : (Boolean) -> Unit
{
    override fun invoke(param: Boolean)
    {
        prdSettings.alarmsSettingsItem.isLowDoseRateAlarmEnabled = param
    }
}
