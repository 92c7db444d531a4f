/*
 * Starts a RadResponder share from an event detail screen, showing a loading view that is hidden
 * again at once when the connected device isn't streaming.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.raphael.events.EventDetailFragment
import com.brinovan.accurad.settings.queryReachbackSettingsItem
import java.lang.ref.WeakReference

object RadResponderShareStartLambda : (Pair<EventDetailFragment, String>) -> Unit {
    override fun invoke(info: Pair<EventDetailFragment, String>) {
        info.first.showRadResponderShareLoadingView()

        val alarmIndex = info.second
        // A weak reference lets the fragment be collected if it goes away before the asynchronous
        // settings query calls back.
        val currentFragment = WeakReference(info.first)

        if (getConnectedPrdDisplayItem(info.first.context).isStreaming) {
            queryReachbackSettingsItem { _ ->
                handleShareToRadresponder(currentFragment, alarmIndex)
            }
        } else {
            info.first.hideRadResponderShareLoadingView()
        }
    }
}
