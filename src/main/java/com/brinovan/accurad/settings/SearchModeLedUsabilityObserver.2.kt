package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

internal object SearchModeLedUsabilityObserver : (Boolean) -> Unit
{
    override fun invoke(param: Boolean)
    {
        // This is set independently of the sound and chirp vibration flags in searchMode.
        prdSettings.indicatorSettingsItem.searchMode.ledEnabled = param
    }
}
