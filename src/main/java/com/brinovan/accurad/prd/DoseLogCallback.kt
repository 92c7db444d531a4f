package com.brinovan.accurad.prd

import android.content.Context
import android.os.Handler
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raphael.models.DoseHistoryDisplayItem
import com.brinovan.accurad.raphael.settings.DateTimeSettingsFormatter
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import java.util.Date

/**
 * Callback invoked with the queried [DoseLogData] records.
 *
 * Marks the query as completed. A null result is reported to [completion]
 * as null on the UI thread via [uiHandler]; otherwise the records are
 * post-processed in [queryScope], which delivers the result to [completion].
 */
private class DoseLogCallback(
    private val isCompleted: Ref.BooleanRef,
    private val uiHandler: Handler,
    private val completion: (Triple<N42ReportHeaderData, List<DoseLogData>, List<DoseHistoryDisplayItem>>?) -> Unit,
    private val headerData: N42ReportHeaderData,
    private val context: Context,
    private val dateTimeFormatter: DateTimeSettingsFormatter,
    private val dateFormat: String,
    private val timeFormat: String,
    private val maxDate: Date
) : (List<DoseLogData>?) -> Unit {

    override fun invoke(doseData: List<DoseLogData>?) {
        // Set before the null check, so a null result also marks the query as completed.
        isCompleted.element = true
        if (doseData == null) {
            // Posted rather than called directly, so completion runs on the handler's thread
            // whichever thread delivered the records.
            uiHandler.post { completion(null) }
            return
        }
        // This callback never calls completion on this path; uiHandler and completion are handed
        // on with the records.
        queryScope.launch(block = DoseListDelivery(
            doseData, headerData, context, dateTimeFormatter,
            dateFormat, timeFormat, uiHandler, maxDate, completion
        ))
    }
}
