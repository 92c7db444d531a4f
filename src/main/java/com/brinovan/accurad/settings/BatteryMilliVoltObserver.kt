package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AboutSettingsFragment

class BatteryMilliVoltObserver(
    private val fragment: AboutSettingsFragment
) : (Int) -> Unit {

    /**
     * Shows the raw reading with a unit suffix, e.g. 3700 becomes "3700 mV".
     */
    override operator fun invoke(millivolts: Int) {
        fragment.updateBatteryVoltage("$millivolts mV")
    }
}
