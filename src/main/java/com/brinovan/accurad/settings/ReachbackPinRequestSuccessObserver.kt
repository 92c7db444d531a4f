/*
 * Receives a PIN request id. Only the reachback settings id unlocks the fragment and hides its
 * lock button, and other ids are ignored.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raphael.settings.ReachbackSettingsFragment

class ReachbackPinRequestSuccessObserver(
    private val fragment: ReachbackSettingsFragment
) : (Int) -> Unit {

    override operator fun invoke(requestId: Int) {

        if(requestId == PIN_REQUEST_ID_FOR_REACHBACK_SETTINGS) {

            fragment.isLocked(false).hideLockButton()
        }
    }
}
