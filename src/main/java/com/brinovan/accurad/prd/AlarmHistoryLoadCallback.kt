/*
 * Finishes an alarm history load. It sets the shared completion flag and posts a final 100%
 * progress message. Then, in a coroutine on queryScope, it builds the dose-related alarm subset
 * and the display items and posts both to completion on uiHandler.
 */
package com.brinovan.accurad.prd

import android.content.Context
import android.os.Handler
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Callback on completion of the alarm history loading
 */
internal class AlarmHistoryLoadCallback(
    private val isCompleted: Ref.BooleanRef,
    private val uiHandler: Handler,
    private val completion: AlarmHistoryLoadCallbackType,
    private val onProgressAndLoadedSoFar: AlarmHistoryReadNotificationType?,
    private val headerData: N42ReportHeaderData,
    private val context: Context
) : ((List<EventDescriptionLite>?) -> Unit) {

    override operator fun invoke(rawAlarms: List<EventDescriptionLite>?) {

        isCompleted.element = true

        if (rawAlarms == null) {
            // A null list sends null to completion, and no 100% progress message is sent.
            uiHandler.post { completion(null) }
            return
        }

        // Send 100% progress notification
        uiHandler.post {
            // This is posted before the coroutine starts, so it sits ahead of the completion post
            // on the handler's queue.
            onProgressAndLoadedSoFar?.invoke(
                (100),
                Triple(headerData, emptyList(), emptyList())
            )
        }

        queryScope.launch {
            // Only dose-rate and dose alarms go into this list, while the display items are built
            // from every raw alarm.
            val filtered = rawAlarms.filter { it.isDoseRateAlarm() || it.isDoseAlarm() }
            val alarms = rawAlarms.toAlarmHistoryDisplayItems(headerData, context)

            uiHandler.post { completion(Triple(headerData, filtered, alarms)) }
        }
    }
}
