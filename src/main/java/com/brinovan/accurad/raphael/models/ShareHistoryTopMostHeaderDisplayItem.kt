/*
 * Single topmost header row whose fixed default id makes every default-built instance equal.
 */
package com.brinovan.accurad.raphael.models

data class ShareHistoryTopMostHeaderDisplayItem(override val id: String = "share-history-top-most-header-item-id") :
    ShareHistoryDisplayItem(id)
