package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

/**
 * Handles new sigma value.
 */
internal class SigmaValueObserver(private val fragment: AlarmsSettingsFragment): (Float) -> Unit {
    override fun invoke(newValue: Float) {
        // Unlike the dose observers, no unit is paired or read from settings.
        val sigmaValue: String = fragment.valueConverter().sigmaValueText(newValue, fragment.context)
        fragment.updateSigmaValue(sigmaValue)
    }
}
