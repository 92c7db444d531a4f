package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

internal object LowDoseRateValueObserver : (Float) -> Unit
{
    override fun invoke(param: Float)
    {
        // The copy keeps the second component, so the choice made by LowDoseRateUnitObserver is
        // kept.
        prdSettings.alarmsSettingsItem.doseRate.low =
            prdSettings.alarmsSettingsItem.doseRate.low.copy(first = param)
    }
}
