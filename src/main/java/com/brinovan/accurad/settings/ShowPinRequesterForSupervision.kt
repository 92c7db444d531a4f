/*
 * Prepares the supervision PIN request. It disables back navigation on the parent's navigation
 * controller, hands that controller to the activity, and then announces the PIN request with the
 * supervision request id. It registers a PIN-success receiver only when the given fragment is a
 * SupervisionSettingsFragment, and keeps that receiver on the fragment so UnregisterKeptObservers
 * can remove it.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.navigationControllerWhoseBackPressIsDisabled
import com.brinovan.accurad.raphael.settings.SubSettingsFragment
import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment
import com.brinovan.accurad.shared.navigationController
import com.brinovan.accurad.shared.notifyOnWillShowPinRequester
import com.brinovan.accurad.shared.onPinRequestSuccessfulObserver

internal class ShowPinRequesterForSupervision(private val fragment: SupervisionSettingsFragment) : Function1<SubSettingsFragment, Unit> {

    override fun invoke(it: SubSettingsFragment) {

        // Back press is disabled only when both the parent and its navigation controller exist,
        // and the hand-off to the activity also needs an activity.
        it.parentFragment?.let { parentFragment ->

            parentFragment.navigationController()?.let { navigationController ->

                navigationController.disableBackPress()
                it.activity?.let { activity ->
                    activity.navigationControllerWhoseBackPressIsDisabled(navigationController)
                }
            }
        }
        // request code of the supervision PIN prompt
        notifyOnWillShowPinRequester(it.context, PIN_REQUEST_ID_FOR_SUPERVISION_SETTINGS)

        // The type check and context come from the argument, but the success observer and kept
        // receiver are tied to the constructor's fragment.
        when (it as? SupervisionSettingsFragment) {
            null -> {}
            else -> {

                it.context?.let { ctx ->

                    onPinRequestSuccessfulObserver(SupervisionPinRequestSuccessObserver(fragment, ctx)).apply {

                        listOf(this).forEach { (receiver, filter) ->

                            LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, filter)
                            // Keeping the receiver on the fragment is what lets
                            // UnregisterKeptObservers unregister it later.
                            fragment.keepObserver(receiver)
                        }
                    }
                }
            }
        }
    }
}
