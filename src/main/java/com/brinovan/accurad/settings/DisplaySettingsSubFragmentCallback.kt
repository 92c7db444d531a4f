/*
 * Gets ready for a pin request when a sub settings screen opens. It disables back press on the
 * parent fragment's navigation controller and passes that controller to the activity. It then
 * announces the pin request using the display settings request id. For display settings screens
 * only, it also registers a pin-success observer with the local broadcast manager, bound to the
 * outer fragment.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.navigationControllerWhoseBackPressIsDisabled
import com.brinovan.accurad.raphael.settings.DisplaySettingsFragment
import com.brinovan.accurad.raphael.settings.SubSettingsFragment
import com.brinovan.accurad.shared.navigationController
import com.brinovan.accurad.shared.onPinRequestSuccessfulObserver
import com.brinovan.accurad.shared.notifyOnWillShowPinRequester

internal class DisplaySettingsSubFragmentCallback(private val fragment: DisplaySettingsFragment): (SubSettingsFragment) -> Unit
{
    override fun invoke(subFragment: SubSettingsFragment) {
        subFragment.parentFragment?.navigationController()?.let { navigationController ->
            navigationController.disableBackPress()
            subFragment.activity?.navigationControllerWhoseBackPressIsDisabled(navigationController)
        }

        // Request code of the display settings pin request
        subFragment.context.notifyOnWillShowPinRequester(PIN_REQUEST_ID_FOR_DISPLAY_SETTINGS)

        // Other sub fragments still get back press disabled and the pin request notice, but no
        // observer.
        if (subFragment is DisplaySettingsFragment) {
            subFragment.context?.let { context ->
                listOf(onPinRequestSuccessfulObserver(DisplayPinRequestSuccessObserver(fragment)))
                    .forEach {
                        LocalBroadcastManager.getInstance(context).registerReceiver(it.first, it.second)
                        // The receiver is handed to the outer fragment, which keeps it, not to the
                        // sub fragment that triggered the call.
                        fragment.keepObserver(it.first)
                    }
            }
        }
    }
}
