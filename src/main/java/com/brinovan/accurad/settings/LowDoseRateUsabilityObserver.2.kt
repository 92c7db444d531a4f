package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

internal object LowDoseRateUsabilityObserver : (Boolean) -> Unit
{
    override fun invoke(param: Boolean)
    {
        // This changes only the enable flag. The value and unit in doseRate.low are left as they
        // are.
        prdSettings.alarmsSettingsItem.lowDoseRateAlarmEnabled = param
    }
}
