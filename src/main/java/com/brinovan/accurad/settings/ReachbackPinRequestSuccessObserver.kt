package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.ReachbackSettingsFragment

class ReachbackPinRequestSuccessObserver(
    private val fragment: ReachbackSettingsFragment
) : (Int) -> Unit {

    override operator fun invoke(flag: Int) {

        // Must equal the code that ReachbackUnlockHandler passes to notifyOnWillShowPinRequester.
        if(flag == 12299) {

            fragment.isLocked(false).hideLockButton()
        }
    }
}
