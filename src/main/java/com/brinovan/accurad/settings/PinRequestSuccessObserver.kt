package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.BatterySettingsFragment

/**
 * This indicates that the pin was validated and so let's allow user to modify battery settings.
 */
class PinRequestSuccessObserver(
    private val fragment: BatterySettingsFragment
) : (Int) -> Unit {

    override fun invoke(requestCode: Int) {
        // Only react to the battery settings pin request.
        if (requestCode != 92733) {
            return
        }

        fragment
            .isLocked(false)
            .hideLockButton()
    }
}
