/*
 * Keeps an alarms settings fragment as a no-argument callback, run directly by the setup code or
 * handed to its query handler.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment

class RegisterObservers(private val fragment: AlarmsSettingsFragment) : Function0<Unit> {

    override fun invoke() {

    }

}
