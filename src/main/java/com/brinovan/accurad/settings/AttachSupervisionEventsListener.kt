/*
 * Registers a local broadcast receiver that reacts to RadResponder events list updates while the
 * supervision settings screen is shown. The receiver and filter pair built around a
 * SupervisionEventsRetrievedAction is stored in the package-level onRadResponderEventsListUpdate
 * property, which UnregisterEventListUpdate later reads to remove the same receiver.
 */
package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.brinovan.accurad.raphael.settings.SupervisionSettingsFragment
import com.brinovan.accurad.services.radresponder.onRadResponderEventsListUpdate

internal object AttachSupervisionEventsListener : Function1<SupervisionSettingsFragment, Unit> {

    override fun invoke(it: SupervisionSettingsFragment) {

        // Without a context nothing is built or registered, and the stored observer keeps its
        // previous value.
        it.context?.let { ctx ->

            val action = SupervisionEventsRetrievedAction(ctx, it)
            // Store the observer so it can be unregistered later
            onRadResponderEventsListUpdate = onRadResponderEventsListUpdate(action)

            onRadResponderEventsListUpdate?.let { observer ->

                listOf(observer).forEach { (receiver, filter) ->
                    LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, filter)
                }
            }
        }
    }
}
