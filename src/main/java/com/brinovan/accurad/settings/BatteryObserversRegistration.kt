/*
 * Serves as the no-argument callback the battery setup runs after settings display.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.BatterySettingsFragment

class BatteryObserversRegistration(private val fragment: BatterySettingsFragment) : () -> Unit {

    override fun invoke() {
    }
}
