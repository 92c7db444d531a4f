/*
 * Turns each loading update, a percentage paired with the events read so far, into a progress
 * report. At most once per loading step inside prematureLoadingRange, it also builds a partial
 * result in queryScope from the header, the dose-rate and dose alarms, and the display items. The
 * step threshold in prematureLoadingFactor and the isCompleted flag are shared with the caller
 * through Ref holders.
 */
package com.brinovan.accurad.prd

import android.content.Context
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raphael.models.AlarmHistoryDisplayItem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

internal class AlarmHistoryPageListener(
    private val prematureLoadingRange: IntRange,
    private val prematureLoadingFactor: Ref.IntRef,
    private val percentLoadingFactor: Int,
    private val onProgressAndLoadedSoFar: ((Int, Triple<N42ReportHeaderData, List<EventDescriptionLite>, List<AlarmHistoryDisplayItem>>?) -> Unit)?,
    private val headerData: N42ReportHeaderData,
    private val context: Context,
    private val isCompleted: Ref.BooleanRef
) : (Pair<Int, List<EventDescriptionLite>>) -> Unit {
    override fun invoke(info: Pair<Int, List<EventDescriptionLite>>) {
        val p = info
        // Partial results are published only once per loading step inside the range; otherwise just the progress.
        val isQualified = prematureLoadingRange.contains(p.first) &&
                p.first >= prematureLoadingFactor.element + percentLoadingFactor
        if (!isQualified) {
            onProgressAndLoadedSoFar?.invoke(p.first, null)
            return
        }
        val step = p.first / percentLoadingFactor
        // Moves the threshold to the next step boundary: with a step of 10, a threshold of 0 and
        // an update at 23%, step is 2 and the threshold becomes 30, so the next partial result
        // needs 40% or more.
        prematureLoadingFactor.element = (step + 1) * percentLoadingFactor

        queryScope.launch {
            val headersAlarmHistoryData = Triple(headerData, p.second.filter { it.isDoseRateAlarm() || it.isDoseAlarm() }, p.second.toAlarmHistoryDisplayItems(headerData, context))
            // Drops the partial result if the load completed while it was being built.
            if (!isCompleted.element) onProgressAndLoadedSoFar?.invoke(p.first, headersAlarmHistoryData)
        }
    }
}
