/*
 * Two listeners handle turning the sigma check on or off: one passes the flag to the screen and
 * the other stores it in isSigmaEnabled.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * Handles new sigma usability value.
 */
internal class AlarmsSigmaUsabilityObserver(private val fragment: AlarmsSettingsFragment): (Boolean) -> Unit {
    /**
     * The flag goes to the fragment unchanged, with no formatting.
     */
    override fun invoke(newValue: Boolean) { fragment.updateSigmaUsability(newValue) }
}

internal object SigmaUsabilityObserver : (Boolean) -> Unit
{
    override fun invoke(param: Boolean)
    {
        prdSettings.alarmsSettingsItem.isSigmaEnabled = param
    }
}
