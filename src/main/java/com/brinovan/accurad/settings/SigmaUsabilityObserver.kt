package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

/**
 * Handles new sigma usability value.
 */
internal class SigmaUsabilityObserver(private val fragment: AlarmsSettingsFragment): (Boolean) -> Unit {
    /**
     * Passed straight through; no stored settings are read or text built.
     */
    override fun invoke(newValue: Boolean) { fragment.updateSigmaUsability(newValue) }
}
