/*
 * Posts each loading percentage to the dose-history fragment through its query handler, reporting
 * it to fetchProgressCallback and showing it as text, so 57 becomes "57%". Unlike the
 * alarm-history callback, it ignores any partial result passed as the second argument. Nothing is
 * posted once the fragment is gone or its query handler is null.
 */
package com.brinovan.accurad.prd

import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raphael.models.DoseHistoryDisplayItem
import com.brinovan.accurad.raphael.prd.DoseHistoryFragment
import java.lang.ref.WeakReference

internal class DoseHistoryProgressCallback(
    private val weakFragment: WeakReference<DoseHistoryFragment>,
    private val fetchProgressCallback: ((Int) -> Unit)?
) : (Int, Triple<N42ReportHeaderData, List<DoseLogData>, List<DoseHistoryDisplayItem>>?) -> Unit {
    override fun invoke(
        p1: Int,
        p2: Triple<N42ReportHeaderData, List<DoseLogData>, List<DoseHistoryDisplayItem>>?
    ) {
        val percent = p1
        val contextFragment = weakFragment.get() ?: return
        val correspondingMessageHandler = contextFragment.queryHandler() ?: return

        val updateOperationInMainThread: () -> Unit = {
            fetchProgressCallback?.invoke(percent)
            contextFragment.updateProgress("$percent%")
        }

        correspondingMessageHandler.post(updateOperationInMainThread)
    }
}
