package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

object HighDoseRateUsabilityObserver : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        // Toggles only the alarm; the thresholds in doseRate.high are kept.
        prdSettings.alarmsSettingsItem.highDoseRateAlarmEnabled = value
    }

}
