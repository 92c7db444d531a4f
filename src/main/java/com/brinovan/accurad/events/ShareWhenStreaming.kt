/*
 * Shares an alarm to reachback with the triple's string list and string, fetching operating
 * thresholds first when the connected device is streaming.
 */
package com.brinovan.accurad.events

import android.content.Context
import com.brinovan.accurad.models.getConnectedPrdDisplayItem
import com.brinovan.accurad.raiden.bluetooth.coroutine.fetchOperatingThresholds
import com.brinovan.accurad.raphael.events.EventDetailFragment
import kotlin.Triple

fun ShareWhenStreaming(
    context: Context,
    fragment: EventDetailFragment,
    alarmIndex: Int,
    info: Triple<EventDetailFragment, List<String>, String>
) {
    if (getConnectedPrdDisplayItem(context).isStreaming) {
        // The fetch result is ignored; the share runs only from inside its callback, so it always
        // follows the fetch.
        fetchOperatingThresholds { _ ->
            handleShareToReachback(
                fragment,
                context,
                alarmIndex,
                info.second, info.third
            )
        }
    } else {
        handleShareToReachback(
            fragment,
            context,
            alarmIndex,
            info.second, info.third
        )
    }
}
