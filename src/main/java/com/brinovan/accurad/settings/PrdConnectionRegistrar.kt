package com.brinovan.accurad.settings

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raiden.shared.prdCommunicationObserver
import com.brinovan.accurad.raphael.settings.MainSettingsFragment

/**
 * Passes the connection state on and keeps it updated from PRD communication phases.
 *
 * @property connectionHandler receives true when communication is opened
 * and false when it is closed.
 */
internal class PrdConnectionRegistrar(
    private val connectionHandler: (Boolean) -> Unit,
    private val fragment: MainSettingsFragment
) : (Boolean) -> Unit {

    override fun invoke(connected: Boolean) {
        // Reports the given state at once, before any phase broadcast arrives.
        connectionHandler(connected)

        // Every call builds and registers a new observer around the same handler.
        prdCommunicationObserver(
            PrdCommunicationPhaseListener(connectionHandler)
        )?.also {
            fragment.context?.let { itemContext ->
                LocalBroadcastManager
                    .getInstance(itemContext)
                    .registerReceiver(it.first, it.second)

                // The fragment gets the receiver only when a context allowed registering it.
                fragment.prdConnectivity(it.first)
            }
        }
    }
}
