/*
 * Delivers the final alarm-history result to a fragment held through a weak reference. A null
 * result means failure: the loading and progress views are hidden and the query handler is cleaned
 * up. A non-null result also hides both views and cleans up the handler, then sets the display
 * items and stores the events and header as user info. The reference is cleared in both branches,
 * so any later call does nothing.
 */
package com.brinovan.accurad.prd

import com.brinovan.accurad.R
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.N42ReportHeaderData
import com.brinovan.accurad.raphael.models.AlarmHistoryDisplayItem
import com.brinovan.accurad.raphael.prd.AlarmHistoryFragment
import com.brinovan.accurad.raphael.shared.showSimplePromptFragment
import java.lang.ref.WeakReference

internal class AlarmHistoryResultHandler(private val weakFragment: WeakReference<AlarmHistoryFragment>): (Triple<N42ReportHeaderData, List<EventDescriptionLite>, List<AlarmHistoryDisplayItem>>?) -> Unit {
    override fun invoke(result: Triple<N42ReportHeaderData, List<EventDescriptionLite>, List<AlarmHistoryDisplayItem>>?) {
        if (result == null) {
            val errorFragment = weakFragment.get()
            if (errorFragment != null) {
                // The error prompt appears only while the query handler still exists and the
                // fragment holds no display items yet, so items already on screen are not covered
                // by an error.
                if (errorFragment.queryHandler() != null && !errorFragment.hasAlarmHistoryDisplayItems()) {
                    val promptFragment = errorFragment.childFragmentManager
                        .showSimplePromptFragment()
                    promptFragment
                        ?.title(errorFragment.getString(R.string.error))
                        ?.subtitle(errorFragment.getString(R.string.cannot_fetch_alarm_history_data))
                        ?.positiveButton(errorFragment.getString(R.string.ok))
                        ?.subtitleText(4)
                        ?.onWillTriggerPositiveAction(AlarmDismissPromptAction)
                }
                // Runs whether or not the prompt was shown, as long as the fragment is still
                // reachable.
                errorFragment
                    .hideLoadingView()
                    .hideProgressView()
                    .cleanUpQueryHandler()
            }
            weakFragment.clear()
            return
        }

        // Each step is skipped if the fragment has already been collected.
        weakFragment.get()
            ?.hideLoadingView()
            ?.hideProgressView()
            ?.cleanUpQueryHandler()
            ?.displayItems(result.third)
            ?.userInfo("alarm.history.user.info.events", result.second)
            ?.userInfo("alarm.history.user.info.header.data", result.first)
        weakFragment.clear()
    }
}
