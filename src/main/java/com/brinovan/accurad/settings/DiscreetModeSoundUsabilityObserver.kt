package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment

/**
 * The [DiscreetModeSoundUsabilityObserver] is a [Function1] with [Boolean] as argument that updates the UI when
 * the [Boolean] state changes.
 *
 * @property fragment an instance of [IndicatorsSettingsFragment] used to perform the UI update.
 *
 * @see Function1
 * @see IndicatorsSettingsFragment
 */
internal class DiscreetModeSoundUsabilityObserver(private val fragment: IndicatorsSettingsFragment) : (Boolean) -> Unit {

    /**
     * Passes each value straight to the fragment; repeated values are not filtered, so duplicates
     * trigger another UI update.
     */
    override fun invoke(isSoundUsable: Boolean) {
        fragment.updateDiscreetModeSoundUsability(isSoundUsable)
    }
}
