/*
 * Unregisters each receiver the supervision fragment kept through keepObserver, such as the
 * PIN-success receiver from ShowPinRequesterForSupervision.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment

internal object UnregisterKeptObservers : Function1<SupervisionSettingsFragment, Unit> {

    override fun invoke(it: SupervisionSettingsFragment) {

        // Without a context the kept receivers stay registered, and this loop does not remove them
        // from the fragment's list.
        it.context?.let { ctx ->

            for (receiver in it.keptObservers()) {
                LocalBroadcastManager.getInstance(ctx).unregisterReceiver(receiver)
            }
        }
    }
}
