/*
 * Responds to reachback data on the UI scope: it re-enables the send-snapshot button, hides its
 * loading state and sends the snapshot notification. The RadResponder flag is false when the data
 * or the field is null.
 */
package com.brinovan.accurad.home

import com.brinovan.accurad.raiden.models.datatransferobject.ReachbackData
import com.brinovan.accurad.shared.notifyOnWillSendSnapshot
import com.brinovan.accurad.shared.uiScope

import kotlinx.coroutines.launch

class ReachbackDataObserver(private val fragment: HomeFragment) : Function1<ReachbackData?, Unit> {
    override fun invoke(reachbackData: ReachbackData?) {
        val isRadResponderEnabled = reachbackData?.isRadResponderEnabled ?: false
        uiScope.launch {
            // Skips the work if the fragment has no context by the time the coroutine runs.
            val context = fragment.context ?: return@launch
            fragment.enableSendSnapshotButton().hideLoadingOnSendingSnapshot()
            notifyOnWillSendSnapshot(context, isRadResponderEnabled)
        }
    }
}
