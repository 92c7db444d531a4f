/*
 * Two listeners handle a new sigma value: one formats it for the alarms settings screen and the
 * other stores it.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * Handles new sigma value.
 */
internal class AlarmsSigmaValueObserver(private val fragment: AlarmsSettingsFragment): (Float) -> Unit {
    /**
     * Sigma is a single number with no unit, unlike the dose values, so only one text is formatted
     * and shown.
     */
    override fun invoke(newValue: Float) {
        val sigmaValue: String = fragment.valueConverter().sigmaValueText(newValue, fragment.context)
        fragment.updateSigmaValue(sigmaValue)
    }
}

internal object SigmaValueObserver : (Float) -> Unit
{
    override fun invoke(param: Float)
    {
        // Overwrites the stored value directly, because there is no pair to copy.
        prdSettings.alarmsSettingsItem.sigmaValue = param
    }
}
