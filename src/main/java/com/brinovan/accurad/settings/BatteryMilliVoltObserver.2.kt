package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

internal object BatteryMilliVoltObserver : (Int) -> Unit {
    override fun invoke(milliVolts: Int) {
        // Example: 3700 gives "3700 mV"; the value is shown without a range check.
        prdSettings.aboutSettingsItem.batteryVoltageText = "$milliVolts mV"
    }
}
