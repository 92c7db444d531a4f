/*
 * Builds the share history list once the query returns. The fragment's loading view is hidden, and
 * the accessory view gets a header item followed by one cell per history entry. Selecting a cell
 * is routed to ShareHistorySelectionLambda, which works over the same list.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.models.ShareHistory
import com.brinovan.accurad.models.toShareHistoryCellDisplayItem
import com.brinovan.accurad.raphael.events.EventDetailFragment
import com.brinovan.accurad.raphael.models.ShareHistoryHeaderViewDisplayItem

internal class ShareHistoryListLambda(
    val reference: EventDetailFragment,
    val shareHistoryHeaderInfo: Triple<String, String, String>,
    val alarm: Alarm
) : QueryShareHistory {
    override operator fun invoke(list: List<ShareHistory>) {
        // isOkayToDisableScrolling(true) is called first, and the view returned by hideLoadingView
        // is the one that receives the items.
        val accessoryView = reference.isOkayToDisableScrolling(true).hideLoadingView()
        accessoryView.shareHistoryDisplayItems(
            listOf(
                listOf(
                    shareHistoryHeaderInfo.let {
                            // The header uses a fixed identifier and the triple's three strings,
                            // in order.
                            ShareHistoryHeaderViewDisplayItem("share-history-header",
                                it.first,
                                it.second,
                                it.third
                            )
                    }
                ),
                list.map {
                    it.toShareHistoryCellDisplayItem()
                }).flatten()
        ).onWillViewShareHistoryDetail(
            ShareHistorySelectionLambda(
                list,
                alarm
            )
        )
    }
}
