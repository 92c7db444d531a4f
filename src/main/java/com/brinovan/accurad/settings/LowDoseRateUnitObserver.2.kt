package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

internal object LowDoseRateUnitObserver : (Byte) -> Unit
{
    override fun invoke(param: Byte)
    {
        // The copy replaces only the second component and keeps the low dose rate value.
        prdSettings.alarmsSettingsItem.doseRate.low =
            prdSettings.alarmsSettingsItem.doseRate.low.copy(second = param)
    }
}
