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
    // When streaming, the share waits until operating thresholds are fetched and runs in that
    // callback; otherwise it runs at once.
    if (context.getConnectedPrdDisplayItem().isStreaming()) {
        fetchOperatingThresholds { _ ->
            fragment.handleShareToReachback(
                context,
                alarmIndex,
                info.second, info.third
            )
        }
    } else {
        fragment.handleShareToReachback(
            context,
            alarmIndex,
            info.second, info.third
        )
    }
}
