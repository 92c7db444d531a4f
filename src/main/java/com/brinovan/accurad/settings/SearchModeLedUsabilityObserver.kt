package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * The [IndicatorsSearchModeLedUsabilityObserver] is a [Function1] with [Boolean] as argument that updates the UI when
 * the [Boolean] state changes.
 *
 * @property fragment an instance of [IndicatorsSettingsFragment] used to perform the UI update.
 *
 * @see Function1
 * @see IndicatorsSettingsFragment
 */
internal class IndicatorsSearchModeLedUsabilityObserver(private val fragment: IndicatorsSettingsFragment) : (Boolean) -> Unit {

    /**
     * Passes the value straight to the fragment; repeated values are not filtered, so each one
     * triggers a UI update.
     */
    override fun invoke(isLedUsable: Boolean) {
        fragment.updateSearchModeLedUsability(isLedUsable)
    }
}

internal object SearchModeLedUsabilityObserver : (Boolean) -> Unit
{
    override fun invoke(param: Boolean)
    {
        // This is set independently of the sound and chirp vibration flags in searchMode.
        prdSettings.indicatorSettingsItem.searchMode.isLedEnabled = param
    }
}
