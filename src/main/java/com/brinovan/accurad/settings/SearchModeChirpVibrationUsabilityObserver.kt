package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * The [IndicatorsSearchModeChirpVibrationUsabilityObserver] is a [Function1] with [Boolean] as argument that updates
 * the UI when the [Boolean] state changes.
 *
 * @property fragment an instance of [IndicatorsSettingsFragment] used to perform the UI update.
 *
 * @see Function1
 * @see IndicatorsSettingsFragment
 */
internal class IndicatorsSearchModeChirpVibrationUsabilityObserver(private val fragment: IndicatorsSettingsFragment) : (Boolean) -> Unit {

    /**
     * Forwards each usability value to the fragment as received; repeated values are not filtered,
     * so every one updates the UI.
     */
    override fun invoke(isChirpVibrationUsable: Boolean) {
        fragment.updateSearchModeChirpVibrationUsability(isChirpVibrationUsable)
    }
}

internal object SearchModeChirpVibrationUsabilityObserver :
    (Boolean) -> Unit
{
    override fun invoke(param: Boolean)
    {
        // Only this flag changes. The LED and sound flags in searchMode each have their own
        // observer.
        prdSettings.indicatorSettingsItem.searchMode.isChirpVibrationEnabled =
            param
    }
}
