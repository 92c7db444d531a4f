/*
 * Prepares the battery settings page for PIN entry when a sub-settings fragment attaches. It
 * disables back press on the parent's navigation controller and notifies the PIN requester with
 * the battery request id. It then registers a PIN-success receiver through LocalBroadcastManager.
 * The receiver targets the fragment passed to the constructor, which also keeps the handler via
 * keepObserver.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.navigationControllerWhoseBackPressIsDisabled
import com.brinovan.accurad.raphael.settings.BatterySettingsFragment
import com.brinovan.accurad.raphael.settings.SubSettingsFragment
import com.brinovan.accurad.shared.navigationController
import com.brinovan.accurad.shared.notifyOnWillShowPinRequester
import com.brinovan.accurad.shared.onPinRequestSuccessfulObserver

/**
 * On fragment attach to the activity, start observing for broadcast messages related
 * to the view locked/unlocked state.
 */
class BatterySubSettingsAttachHandler(private val fragment: BatterySettingsFragment) : (SubSettingsFragment) -> Unit {

    override fun invoke(it: SubSettingsFragment) {
        val parent = it.parentFragment?.let(::navigationController)

        // Disable back press when we are trying to authenticate the user.
        if (parent != null) {
            parent.disableBackPress()
            it.activity?.let {
                act -> act.navigationControllerWhoseBackPressIsDisabled(parent)
            }
        }

        notifyOnWillShowPinRequester(it.context, PIN_REQUEST_ID_FOR_BATTERY_SETTINGS)

        val batteryFragment = it as? BatterySettingsFragment
        // Returns before any receiver is registered when the attached fragment is not a
        // BatterySettingsFragment or has no context; back press stays disabled in that case.
        val context = batteryFragment?.context ?: return
        val target = this.fragment

        listOf(
            onPinRequestSuccessfulObserver(PinRequestSuccessObserver(target))
        ).forEach { (handler, filter) ->
            LocalBroadcastManager.getInstance(context).registerReceiver(handler, filter)
            target.keepObserver(handler)
        }
    }
}
