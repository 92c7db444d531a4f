package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

/**
 * The last call wins, because this object holds no state of its own.
 */
internal object ShouldDisplayBackLightObserver : (Boolean) -> Unit
{
    override fun invoke(param: Boolean)
    {
        prdSettings.displaySettingsItem.behavior.shouldDisplayBackLight = param
    }
}
