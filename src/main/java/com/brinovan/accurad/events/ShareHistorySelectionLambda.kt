/*
 * Opens the detail for a selected share history: it finds the entry whose id matches the selected
 * identifier and shows it from the given fragment.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.models.ShareHistory
import com.brinovan.accurad.raphael.events.EventDetailFragment

internal class ShareHistorySelectionLambda(val shareHistories: List<ShareHistory>, val alarm: Alarm) :
    DidSelectShareHistoryWithIdentifier {
    override operator fun invoke(info: Pair<EventDetailFragment, String>) {
        // If no entry has that id, nothing is shown.
        shareHistories.firstOrNull {
            it.id == info.second
        }?.let {
            showShareHistoryDetailFrom(
                info.first, it,
                alarm
            )
        }
    }
}
