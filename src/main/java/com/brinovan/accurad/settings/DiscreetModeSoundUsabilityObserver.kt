package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * The [IndicatorsDiscreetModeSoundUsabilityObserver] is a [Function1] with [Boolean] as argument that updates the UI when
 * the [Boolean] state changes.
 *
 * @property fragment an instance of [IndicatorsSettingsFragment] used to perform the UI update.
 *
 * @see Function1
 * @see IndicatorsSettingsFragment
 */
internal class IndicatorsDiscreetModeSoundUsabilityObserver(private val fragment: IndicatorsSettingsFragment) : (Boolean) -> Unit {

    /**
     * Passes each value straight to the fragment; repeated values are not filtered, so duplicates
     * trigger another UI update.
     */
    override fun invoke(isSoundUsable: Boolean) {
        fragment.updateDiscreetModeSoundUsability(isSoundUsable)
    }
}

object DiscreetModeSoundUsabilityObserver : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        // Only the discreet-mode sound flag changes; the LED flag is kept.
        prdSettings.indicatorSettingsItem.discreetMode.isSoundEnabled = value
    }
}
