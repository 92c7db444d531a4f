/*
 * Header row model with title, date and recipient text, each an empty string by default.
 */
package com.brinovan.accurad.raphael.models

data class ShareHistoryHeaderViewDisplayItem(
    override val id: String = "",
    val titleText: String = "",
    val dateText: String = "",
    val recipientText: String = ""
) : ShareHistoryDisplayItem(id)
