/*
 * Runs when the reachback settings sub-screen asks to unlock. It disables back navigation on the
 * parent's navigation controller and hands that controller to the activity. It then announces a
 * PIN request for the reachback id and registers a local broadcast receiver wrapping
 * ReachbackPinRequestSuccessObserver.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.navigationControllerWhoseBackPressIsDisabled
import com.brinovan.accurad.raphael.settings.ReachbackSettingsFragment
import com.brinovan.accurad.raphael.settings.SubSettingsFragment
import com.brinovan.accurad.shared.navigationController
import com.brinovan.accurad.shared.notifyOnWillShowPinRequester
import com.brinovan.accurad.shared.onPinRequestSuccessfulObserver

class ReachbackUnlockHandler(
    private val fragment: ReachbackSettingsFragment
) : (SubSettingsFragment) -> Unit {

    override operator fun invoke(subFragment: SubSettingsFragment) {

        // If the parent has no navigation controller, back press stays enabled, but the PIN
        // request still goes out.
        subFragment.parentFragment?.navigationController()?.let { navigationController ->

            navigationController.disableBackPress()

            subFragment.activity?.navigationControllerWhoseBackPressIsDisabled(navigationController)
        }

        // ReachbackPinRequestSuccessObserver checks for this same id, so the two must match.
        subFragment.context.notifyOnWillShowPinRequester(PIN_REQUEST_ID_FOR_REACHBACK_SETTINGS)

        (subFragment as? ReachbackSettingsFragment)?.let { reachback ->

            reachback.context?.let { context ->

                for (observer in listOf(onPinRequestSuccessfulObserver(ReachbackPinRequestSuccessObserver(fragment)))) {

                    // Registration happens only when the sub-fragment is a
                    // ReachbackSettingsFragment with a context. first is the receiver and second
                    // its filter.
                    LocalBroadcastManager.getInstance(context).registerReceiver(observer.first, observer.second)

                    // Keeping the receiver lets ReachbackFragmentTeardown unregister it later.
                    fragment.keepObserver(observer.first)
                }
            }
        }
    }
}
