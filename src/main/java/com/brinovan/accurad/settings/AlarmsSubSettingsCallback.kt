/*
 * Invoked with a sub settings fragment for the alarms settings. It disables back press on the
 * parent's navigation controller and records that controller on the activity. It then announces a
 * PIN requester with the alarms id. When the sub screen is an AlarmsSettingsFragment with a
 * context, it also registers a PIN-success receiver bound to the owning fragment.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.navigationControllerWhoseBackPressIsDisabled
import com.brinovan.accurad.raphael.settings.AlarmsSettingsFragment
import com.brinovan.accurad.raphael.settings.SubSettingsFragment
import com.brinovan.accurad.shared.navigationController
import com.brinovan.accurad.shared.notifyOnWillShowPinRequester
import com.brinovan.accurad.shared.onPinRequestSuccessfulObserver

class AlarmsSubSettingsCallback(
    private val fragment: AlarmsSettingsFragment
) : (SubSettingsFragment) -> Unit {
    override operator fun invoke(it: SubSettingsFragment) {
        it.parentFragment
            ?.let { parentFragment -> navigationController(parentFragment) }
            ?.let { navigationController ->
                navigationController.disableBackPress()
                it.activity?.navigationControllerWhoseBackPressIsDisabled(navigationController)
            }

        // PIN requester id of the alarms sub settings
        notifyOnWillShowPinRequester(it.context, PIN_REQUEST_ID_FOR_ALARMS_SETTINGS)

        (it as? AlarmsSettingsFragment)?.let { subSettings ->
            subSettings.context?.let { context ->
                val observers = listOf(
                    onPinRequestSuccessfulObserver(AlarmsPinRequestSuccessObserver(this.fragment))
                )
                // Each pair holds the receiver and its intent filter, in the order
                // registerReceiver expects.
                for (observer in observers) {
                    LocalBroadcastManager.getInstance(context)
                        .registerReceiver(observer.first, observer.second)
                    // Keeping the receiver on the owning fragment puts it in keptObservers, so it
                    // can be unregistered later.
                    this.fragment.keepObserver(observer.first)
                }
            }
        }
    }
}
