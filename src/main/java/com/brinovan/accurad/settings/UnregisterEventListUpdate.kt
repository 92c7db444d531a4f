/*
 * Unregisters the receiver that AttachSupervisionEventsListener stored in
 * onRadResponderEventsListUpdate, using the supervision fragment's context.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment

internal object UnregisterEventListUpdate : Function1<SupervisionSettingsFragment, Unit> {

    override fun invoke(it: SupervisionSettingsFragment) {

        // Without a context nothing is unregistered, and the stored observer is left in place
        // either way.
        it.context?.let { ctx ->

            onRadResponderEventsListUpdate?.let { observer ->

                listOf(observer).forEach { (receiver, _) ->
                    LocalBroadcastManager.getInstance(ctx).unregisterReceiver(receiver)
                }
            }
        }
    }
}
