/*
 * Forwards loading progress, and any partial alarm-history result, to the fragment by posting the
 * update to the fragment's query handler. Nothing is posted once the weakly held fragment is gone
 * or its query handler is null.
 */
package com.brinovan.accurad.prd

import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raphael.models.AlarmHistoryDisplayItem
import com.brinovan.accurad.raphael.prd.AlarmHistoryFragment
import java.lang.ref.WeakReference

internal class AlarmHistoryProgressCallback(
    private val weakFragment: WeakReference<AlarmHistoryFragment>,
    private val fetchProgressCallback: ((Int) -> Unit)?
) : (Int, Triple<N42ReportHeaderData, List<EventDescriptionLite>, List<AlarmHistoryDisplayItem>>?) -> Unit {
    override fun invoke(
        p1: Int,
        p2: Triple<N42ReportHeaderData, List<EventDescriptionLite>, List<AlarmHistoryDisplayItem>>?
    ) {
        val percent = p1
        val intermediate = p2
        val contextFragment = weakFragment.get() ?: return
        val correspondingMessageHandler = contextFragment.queryHandler() ?: return

        // Reports the percentage to fetchProgressCallback and to the fragment's progress text, so
        // 42 shows as "42%". A partial result also appends its display items to the fragment and
        // stores its events and header as user info.
        val updateOperationInMainThread: () -> Unit = {
            fetchProgressCallback?.invoke(percent)
            contextFragment.updateProgress("$percent%")
            intermediate?.let {
                contextFragment
                    .addDisplayItems(it.third)
                    .userInfo("alarm.history.user.info.events", it.second)
                    .userInfo("alarm.history.user.info.header.data", it.first)
            }
        }

        correspondingMessageHandler.post(updateOperationInMainThread)
    }
}
