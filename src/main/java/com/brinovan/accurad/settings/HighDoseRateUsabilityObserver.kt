package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

/**
 * Handles new high dose rate usability value.
 */
internal class HighDoseRateUsabilityObserver(private val fragment: AlarmsSettingsFragment): (Boolean) -> Unit {
    override fun invoke(newValue: Boolean) {
        // Passed straight through; no stored settings are read or text built.
        fragment.updateHighDoseRateUsability(newValue)
    }
}
