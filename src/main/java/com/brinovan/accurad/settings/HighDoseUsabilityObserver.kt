/*
 * Two listeners handle turning the high dose alarm on or off: one passes the flag to the screen
 * and the other stores it in isHighDoseAlarmEnabled.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * Handles new high dose usability value.
 */
internal class AlarmsHighDoseUsabilityObserver(private val fragment: AlarmsSettingsFragment): (Boolean) -> Unit {
    /**
     * The flag is passed on unchanged; nothing is read from the stored settings.
     */
    override fun invoke(newValue: Boolean) {
        fragment.updateHighDoseUsability(newValue)
    }
}

internal object HighDoseUsabilityObserver : (Boolean) -> Unit
{
    override fun invoke(param: Boolean)
    {
        prdSettings.alarmsSettingsItem.isHighDoseAlarmEnabled = param
    }
}
