/*
 * Runs as the date and time screen is about to unlock. It disables back presses on the parent's
 * navigation controller and records that controller on the activity. It then announces a PIN
 * request under the date and time id and registers a PIN success receiver.
 */
package com.brinovan.accurad.settings

import android.content.BroadcastReceiver
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.navigationControllerWhoseBackPressIsDisabled
import com.brinovan.accurad.raphael.settings.DateTimeSettingsFragment
import com.brinovan.accurad.raphael.settings.SubSettingsFragment
import com.brinovan.accurad.shared.navigationController
import com.brinovan.accurad.shared.notifyOnWillShowPinRequester
import com.brinovan.accurad.shared.onPinRequestSuccessfulObserver

internal class DateTimeSettingsUnlockHandler(private val fragment: DateTimeSettingsFragment): (SubSettingsFragment) -> Unit {
    override fun invoke(it: SubSettingsFragment) {
        // Back handling is untouched when there is no parent fragment or it has no navigation
        // controller.
        it.parentFragment?.navigationController()?.apply {
            disableBackPress()
            it.activity?.navigationControllerWhoseBackPressIsDisabled(this)
        }
        // This id must match the one DateTimePinRequestSuccessObserver checks, or a successful PIN never
        // unlocks the screen.
        it.context.notifyOnWillShowPinRequester(requestId = PIN_REQUEST_ID_FOR_DATE_TIME_SETTINGS)
        (it as? DateTimeSettingsFragment)?.let {
            // No receiver is registered unless the unlocking fragment is a
            // DateTimeSettingsFragment with a context.
            it.context?.let { context ->
                val observers: List<Pair<BroadcastReceiver, IntentFilter>> = listOf(
                    onPinRequestSuccessfulObserver(DateTimePinRequestSuccessObserver(fragment))
                )

                observers.forEach { observerWithIntentFilter ->
                    LocalBroadcastManager.getInstance(context).registerReceiver(observerWithIntentFilter.first, observerWithIntentFilter.second)
                    // The receiver is kept on the constructor's fragment, whose kept list
                    // DateTimeSettingsDisposer later unregisters.
                    fragment.keepObserver(observerWithIntentFilter.first)
                }
            }
        }
    }
}
