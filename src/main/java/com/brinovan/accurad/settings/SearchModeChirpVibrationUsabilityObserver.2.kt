package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

internal object SearchModeChirpVibrationUsabilityObserver :
    (Boolean) -> Unit
{
    override fun invoke(param: Boolean)
    {
        // Only this flag changes. The LED and sound flags in searchMode each have their own
        // observer.
        prdSettings.indicatorSettingsItem.searchMode.chirpVibrationEnabled =
            param
    }
}
