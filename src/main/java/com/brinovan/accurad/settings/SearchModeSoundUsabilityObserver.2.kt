package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

internal object SearchModeSoundUsabilityObserver : (Boolean) -> Unit
{
    override fun invoke(param: Boolean)
    {
        // This is set independently of the LED and chirp vibration flags in searchMode.
        prdSettings.indicatorSettingsItem.searchMode.soundEnabled = param
    }
}
