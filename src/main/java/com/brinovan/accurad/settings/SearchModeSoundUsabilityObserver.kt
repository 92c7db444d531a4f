package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.IndicatorsSettingsFragment
import com.brinovan.accurad.models.prdSettings

/**
 * The [IndicatorsSearchModeSoundUsabilityObserver] is a [Function1] with [Boolean] as argument that updates the UI when
 * the [Boolean] state changes.
 *
 * @property fragment an instance of [IndicatorsSettingsFragment] used to perform the UI update.
 *
 * @see Function1
 * @see IndicatorsSettingsFragment
 */
internal class IndicatorsSearchModeSoundUsabilityObserver(private val fragment: IndicatorsSettingsFragment) : (Boolean) -> Unit {

    /**
     * Forwards each value to the fragment unchanged; duplicates are not filtered here, so every
     * value updates the UI again.
     */
    override fun invoke(isSoundUsable: Boolean) {
        fragment.updateSearchModeSoundUsability(isSoundUsable)
    }
}

internal object SearchModeSoundUsabilityObserver : (Boolean) -> Unit
{
    override fun invoke(param: Boolean)
    {
        // This is set independently of the LED and chirp vibration flags in searchMode.
        prdSettings.indicatorSettingsItem.searchMode.isSoundEnabled = param
    }
}
