package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * The [IndicatorsDiscreetModeLedUsabilityObserver] is a [Function1] with [Boolean] as argument that updates the UI when
 * the [Boolean] state changes.
 *
 * @property fragment an instance of [IndicatorsSettingsFragment] used to perform the UI update.
 *
 * @see Function1
 * @see IndicatorsSettingsFragment
 */
internal class IndicatorsDiscreetModeLedUsabilityObserver(private val fragment: IndicatorsSettingsFragment) : (Boolean) -> Unit {

    /**
     * Forwards every received value to the fragment unchanged; repeated values are not filtered
     * here, so duplicates still reach the UI.
     */
    override fun invoke(isLedUsable: Boolean) {
        fragment.updateDiscreetModeLedUsability(isLedUsable)
    }
}

object DiscreetModeLedUsabilityObserver : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // Only the discreet-mode LED flag changes; the sound flag is kept.
        prdSettings.indicatorSettingsItem.discreetMode.isLedEnabled = value
    }
}
