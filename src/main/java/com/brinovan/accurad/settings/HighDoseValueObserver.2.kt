package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

internal object HighDoseValueObserver : (Float) -> Unit
{
    override fun invoke(param: Float)
    {
        // Only the first component changes, so the unit set by HighDoseUnitObserver is kept.
        prdSettings.alarmsSettingsItem.dose.high =
            prdSettings.alarmsSettingsItem.dose.high.copy(first = param)
    }
}
