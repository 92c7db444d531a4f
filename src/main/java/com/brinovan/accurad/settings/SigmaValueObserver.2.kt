package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

internal object SigmaValueObserver : (Float) -> Unit
{
    override fun invoke(param: Float)
    {
        // This is stored even while sigmaEnabled is false, because the two are set independently.
        prdSettings.alarmsSettingsItem.sigmaValue = param
    }
}
