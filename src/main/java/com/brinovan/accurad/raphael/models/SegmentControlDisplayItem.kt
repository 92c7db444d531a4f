/*
 * Holds one segment's title and a selection flag that only this module can change.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

data class SegmentControlDisplayItem(
    override val id: String = "",
    val titleText: String = "",
    internal var isSelected: Boolean = false
) : CollectionItem(id)
