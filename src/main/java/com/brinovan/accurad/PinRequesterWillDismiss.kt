package com.brinovan.accurad

import com.brinovan.accurad.settings.PinRequesterContainerFragment

/**
 * Dismisses the presented fragment when the PIN requester container is about to be dismissed.
 */
internal class PinRequesterWillDismiss(val activity: MainActivity) : (PinRequesterContainerFragment) -> Unit {
    /**
     * The fragment argument is not used. Whatever the activity currently presents is dismissed.
     */
    override fun invoke(fragment: PinRequesterContainerFragment) {
        activity.dismissPresentedFragment()
    }
}
