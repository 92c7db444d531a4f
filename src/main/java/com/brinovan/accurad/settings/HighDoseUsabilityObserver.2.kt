package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

internal object HighDoseUsabilityObserver : (Boolean) -> Unit
{
    override fun invoke(param: Boolean)
    {
        // Each call overwrites the flag, even when the value has not changed.
        prdSettings.alarmsSettingsItem.highDoseAlarmEnabled = param
    }
}
