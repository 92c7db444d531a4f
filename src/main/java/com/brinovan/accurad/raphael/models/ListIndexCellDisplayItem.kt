/*
 * Cell data with a title, whose id is passed on to CollectionItem.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

data class ListIndexCellDisplayItem(
    override val id: String = "",
    val titleText: String = ""
) : CollectionItem(id)
