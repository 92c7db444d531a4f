package com.brinovan.accurad.settings

import com.brinovan.accurad.models.prdSettings

/**
 * Updates the 0-9 mode enabled flag in alarm and display units settings
 */
object DisplayStyleObserver : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // Both flags get the same value, so display and alarm settings stay in step.
        prdSettings.displaySettingsItem.units.isZeroNineModeEnabled = value
        prdSettings.alarmsSettingsItem.isZeroNineModeEnabled = value
    }
}
