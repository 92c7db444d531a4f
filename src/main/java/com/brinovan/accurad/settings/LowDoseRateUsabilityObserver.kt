package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

/**
 * Handles new low dose rate usability value.
 */
internal class LowDoseRateUsabilityObserver(private val fragment: AlarmsSettingsFragment): (Boolean) -> Unit {
    override fun invoke(newValue: Boolean) {
        // Passed straight through; no stored settings are read or text built.
        fragment.updateLowDoseRateUsability(newValue)
    }
}
