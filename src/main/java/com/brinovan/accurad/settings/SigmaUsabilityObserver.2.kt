package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

internal object SigmaUsabilityObserver : (Boolean) -> Unit
{
    override fun invoke(param: Boolean)
    {
        // This sets only the enable flag. sigmaValue is kept and is set by SigmaValueObserver.
        prdSettings.alarmsSettingsItem.sigmaEnabled = param
    }
}
