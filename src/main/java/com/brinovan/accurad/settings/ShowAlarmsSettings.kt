/*
 * Function object that opens the alarms settings from the given settings fragment.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.MainSettingsFragment

object ShowAlarmsSettings : (MainSettingsFragment) -> Unit {
    override fun invoke(fragment: MainSettingsFragment) {
        showAlarmsSettingsFrom(fragment)
    }
}
