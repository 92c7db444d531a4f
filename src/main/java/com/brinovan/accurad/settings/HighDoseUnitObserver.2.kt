package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

internal object HighDoseUnitObserver : (Byte) -> Unit
{
    override fun invoke(param: Byte)
    {
        // Rebuilds the pair with a new second component. The first component, the threshold value,
        // is kept.
        prdSettings.alarmsSettingsItem.dose.high =
            prdSettings.alarmsSettingsItem.dose.high.copy(second = param)
    }
}
