/*
 * Converts a whole dose log list into display items in one pass and keeps only items dated at or
 * before maxDate. It then posts the header, a copy of the raw logs and those items to completion
 * on uiHandler.
 */
package com.brinovan.accurad.prd

import android.content.Context
import android.os.Handler
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raphael.settings.DateTimeSettingsFormatter
import java.util.Date
import kotlinx.coroutines.CoroutineScope

/**
 * Deliver dose logs
 */
internal class DoseListDelivery(
        private val list: List<DoseLogData>,
        private val headerData: N42ReportHeaderData,
        private val context: Context,
        private val dateTimeFormatter: DateTimeSettingsFormatter,
        private val dateFormat: String,
        private val timeFormat: String,
        private val uiHandler: Handler,
        private val maxDate: Date,
        private val completion: DoseLoadCallbackType) : (suspend (CoroutineScope) -> Unit) {
    /**
     * The scope argument is unused, so the work runs in whichever coroutine calls this.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val doses = list
                .toDoseHistoryDisplayItems(headerData, context, dateTimeFormatter, dateFormat, timeFormat)
                .filter { it.date <= maxDate }
        // The raw copy is not trimmed by maxDate, so it can hold logs whose display items were
        // filtered out.
        val data = Triple(headerData, list.toList(), doses)
        uiHandler.post { completion(data) }
    }
}
