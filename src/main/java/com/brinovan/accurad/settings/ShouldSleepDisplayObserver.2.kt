package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

/**
 * The value is kept only in prdSettings.displaySettingsItem.behavior, not in this object.
 */
internal object ShouldSleepDisplayObserver : (Boolean) -> Unit
{
    override fun invoke(param: Boolean)
    {
        prdSettings.displaySettingsItem.behavior.shouldSleepDisplay = param
    }
}
