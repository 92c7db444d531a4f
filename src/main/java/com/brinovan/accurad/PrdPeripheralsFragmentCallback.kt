/*
 * When the peripherals container fragment calls back, the activity first dismisses the presented
 * fragment, then tries to show its app-data alert.
 */
package com.brinovan.accurad

import com.brinovan.accurad.prd.PrdPeripheralsContainerFragment

class PrdPeripheralsFragmentCallback(
    private val activity: MainActivity
) :
    (PrdPeripheralsContainerFragment) -> Unit {
    override fun invoke(it: PrdPeripheralsContainerFragment) {
        activity.dismissPresentedFragment()
        activity.tryToShowAppDataAlert()
    }
}
