/*
 * Holds the date text, recipient text and three icon flags for one share-history row, all empty or
 * false by default.
 */
package com.brinovan.accurad.raphael.models

data class ShareHistoryCellDisplayItem(
    override val id: String = "",
    val dateText: String = "",
    val recipientText: String = "",
    val hasPhotosIcon: Boolean = false,
    val hasNotesIcon: Boolean = false,
    val hasPlaneIcon: Boolean = false
) : ShareHistoryDisplayItem(id)
