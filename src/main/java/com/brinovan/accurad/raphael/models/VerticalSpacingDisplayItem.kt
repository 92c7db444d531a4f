package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

/**
 * Represents a spacing between the items in pixels
 */
data class VerticalSpacingDisplayItem(
    override val id: String = "", val height: Int
) : CollectionItem(id) {
    val spacing: Int get() = height
}
