package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.BatterySettingsFragment

/**
 * When the battery type changes, update the battery type text on the UI.
 */
class BatteryTypeObserver(private val fragment: BatterySettingsFragment) : (Byte) -> Unit {

    /**
     * The byte is passed through unchanged as the index of the option to show.
     */
    override fun invoke(batteryTypeChipIndex: Byte) {
        // Update UI display of battery type.
        fragment.updateBatteryTypeValueTextWithOptionAt(batteryTypeChipIndex)
    }
}
