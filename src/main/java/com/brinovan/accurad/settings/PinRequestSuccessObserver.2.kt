package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.CustomMessagesSettingsFragment

/**
 * Receives PIN success broadcasts for every request code.
 */
class PinRequestSuccessObserver(
    private val fragment: CustomMessagesSettingsFragment)
    : (Int) -> Unit {

    override fun invoke(requestCode: Int) {
        // Only react to the custom messages PIN request
        if(requestCode != 11299) return
        // Unlocks the fragment and hides its lock button.
        fragment.isLocked(false).hideLockButton()
    }
}
