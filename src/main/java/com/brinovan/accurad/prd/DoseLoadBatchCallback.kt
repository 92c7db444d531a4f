/*
 * Handles each loaded dose batch and its progress value, reporting either progress alone or
 * progress plus the converted batch. Data goes out at most once per percentLoadingFactor step
 * inside prematureLoadingRange, and the step threshold is kept in the shared
 * prematureLoadingFactor. Conversion runs in a coroutine on queryScope. It calls
 * onProgressAndLoadedSoFar directly, without a Handler.
 */
package com.brinovan.accurad.prd

import android.content.Context
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raphael.settings.DateTimeSettingsFormatter
import java.util.Date
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Callback method on loading a new batch
 */
internal class DoseLoadBatchCallback(
        private val prematureLoadingRange: IntRange,
        private val prematureLoadingFactor: Ref.IntRef,
        private val percentLoadingFactor: Int,
        private val onProgressAndLoadedSoFar: DoseReadNotificationType?,
        private val headerData: N42ReportHeaderData,
        private val context: Context,
        private val dateTimeFormatter: DateTimeSettingsFormatter,
        private val dateFormat: String,
        private val timeFormat: String,
        private val isCompleted: Ref.BooleanRef,
        private val maxDate: Date): ((Pair<Int, List<DoseLogData>>) -> Unit) {
    override operator fun invoke(info: Pair<Int, List<DoseLogData>>) {
        val (progress, batch) = info

        // With factor 10 and a stored 30, progress 35 is below 40 and reports progress only, while
        // progress 40 delivers data.
        if (progress !in prematureLoadingRange || progress < prematureLoadingFactor.element + percentLoadingFactor) {
            // Progress-only notification without loaded data
            onProgressAndLoadedSoFar?.invoke(progress, null)
            return
        }
        // Next progress threshold at which loaded data is delivered again
        val percent = ((progress / percentLoadingFactor) + 1) * percentLoadingFactor
        prematureLoadingFactor.element = percent


        queryScope.launch {
            // Uses the same conversion and maxDate filter as DoseListDelivery, applied to this
            // batch only.
            val doses = batch
                    .toDoseHistoryDisplayItems(headerData, context, dateTimeFormatter, dateFormat, timeFormat)
                    .filter { it.date <= maxDate }
            val result = Triple(headerData, batch.toList(), doses)
            // post check, in case the notification arrives after loading has completed
            if (!isCompleted.element) {
                onProgressAndLoadedSoFar?.invoke(progress, result)
            }
        }

    }
}
