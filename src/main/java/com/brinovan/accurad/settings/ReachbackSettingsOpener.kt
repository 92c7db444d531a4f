/*
 * A singleton function object that hands the given fragment to showReachbackSettingsFrom.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.MainSettingsFragment

internal object ReachbackSettingsOpener : (MainSettingsFragment) -> Unit {
    override fun invoke(fragment: MainSettingsFragment) {
        showReachbackSettingsFrom(fragment)
    }
}
