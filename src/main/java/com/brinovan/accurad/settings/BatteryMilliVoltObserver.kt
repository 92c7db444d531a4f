/*
 * Two battery-voltage observers format millivolts as text, so 3700 becomes "3700 mV". One writes
 * the text into the about fragment's battery field; the other stores it on the stored about item.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AboutSettingsFragment
import com.brinovan.accurad.models.prdSettings

class AboutBatteryMilliVoltObserver(
    private val fragment: AboutSettingsFragment
) : (Int) -> Unit {

    override operator fun invoke(millivolts: Int) {
        fragment.updateBatteryVoltage("$millivolts mV")
    }
}

internal object BatteryMilliVoltObserver : (Int) -> Unit {
    override fun invoke(milliVolts: Int) {
        prdSettings.aboutSettingsItem.batteryVoltageText = "$milliVolts mV"
    }
}
