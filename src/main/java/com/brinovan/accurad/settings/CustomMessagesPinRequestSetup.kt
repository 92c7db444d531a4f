/*
 * Runs when a sub-settings fragment is about to request a PIN for the custom messages settings. It
 * first disables back navigation on the parent's navigation controller and hands that controller
 * to the activity. It then announces the PIN requester with the custom messages request id. If the
 * received fragment is a custom messages fragment with a context, it registers a PIN-success
 * observer with the local broadcast manager and keeps it on the constructor's fragment.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.navigationControllerWhoseBackPressIsDisabled
import com.brinovan.accurad.raphael.settings.CustomMessagesSettingsFragment
import com.brinovan.accurad.raphael.settings.SubSettingsFragment
import com.brinovan.accurad.shared.navigationController
import com.brinovan.accurad.shared.notifyOnWillShowPinRequester
import com.brinovan.accurad.shared.onPinRequestSuccessfulObserver
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class CustomMessagesPinRequestSetup(
    private val fragment: CustomMessagesSettingsFragment
) : (SubSettingsFragment) -> Unit {

    override fun invoke(it: SubSettingsFragment) {
        it.parentFragment?.navigationController()?.let { controller ->
            controller.disableBackPress()
            it.activity?.navigationControllerWhoseBackPressIsDisabled(controller)
        }

        // 11299 identifies the custom messages PIN request
        it.context.notifyOnWillShowPinRequester(PIN_REQUEST_ID_FOR_CUSTOM_MESSAGES_SETTINGS)

        (it as? CustomMessagesSettingsFragment)?.let { fragment ->
            fragment.context?.let { context ->
                listOf(
                    onPinRequestSuccessfulObserver(
                        CustomMessagesPinRequestSuccessObserver(this.fragment))
                ).let { observers ->
                    for (observer in observers) {
                        // The context comes from the cast parameter, but the observer is bound to
                        // and kept by the constructor's fragment, and these two need not be the
                        // same instance.
                        LocalBroadcastManager.getInstance(context)
                            .registerReceiver(observer.first, observer.second)
                        this.fragment.keepObserver(observer.first)
                    }
                }
            }
        }

    }
}
