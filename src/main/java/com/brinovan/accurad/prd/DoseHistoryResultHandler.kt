/*
 * Delivers the final dose-history result to a fragment held through a weak reference. A null
 * result means failure: an error prompt is shown if the query handler still exists, with no check
 * for items already displayed. In either case the loading and progress views are then hidden and
 * the handler cleaned up. A non-null result sets the display items, refreshes, focuses on the
 * latest data, and stores the dose logs and header as user info. The reference is cleared at the
 * end of both branches, making later calls do nothing.
 */
package com.brinovan.accurad.prd

import com.brinovan.accurad.R
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raphael.models.DoseHistoryDisplayItem
import com.brinovan.accurad.raphael.prd.DoseHistoryFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import java.lang.ref.WeakReference

internal class DoseHistoryResultHandler(private val weakFragment: WeakReference<DoseHistoryFragment>): (Triple<N42ReportHeaderData, List<DoseLogData>, List<DoseHistoryDisplayItem>>?) -> Unit {
    override fun invoke(result: Triple<N42ReportHeaderData, List<DoseLogData>, List<DoseHistoryDisplayItem>>?) {
        if (result == null) {
            val errorFragment = weakFragment.get()
            if (errorFragment != null) {
                if (errorFragment.queryHandler() != null) {
                    val promptFragment = errorFragment.childFragmentManager
                        .showSimplePromptFragment()
                    promptFragment
                        ?.title(errorFragment.getString(R.string.error))
                        ?.subtitle(errorFragment.getString(R.string.cannot_fetch_dose_history_data))
                        ?.positiveButton(errorFragment.getString(R.string.ok))
                        ?.subtitleText(4)
                        ?.onWillTriggerPositiveAction(DoseDismissPromptAction)
                }
                errorFragment
                    .hideLoadingView()
                    .hideProgressView()
                    .cleanUpQueryHandler()
            }
            weakFragment.clear()
            return
        }

        weakFragment.get()
            ?.hideLoadingView()
            ?.hideProgressView()
            ?.cleanUpQueryHandler()
            ?.displayItems(result.third)
            ?.refresh()
            ?.focusOnTheLatestData()
            ?.userInfo("dose.history.user.info.list.of.dose.log.data", result.second)
            ?.userInfo("dose.history.user.info.header.data", result.first)
        weakFragment.clear()
    }
}
