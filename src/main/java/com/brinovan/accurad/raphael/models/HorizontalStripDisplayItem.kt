/*
 * Holds the id, side margins and height of a strip list item.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.dpToPx

data class HorizontalStripDisplayItem(
	override val id: String = "",
	val rightMargin: Int = 0,
	val leftMargin: Int = 0,
	val height: Int = dpToPx(1)
): CollectionItem(id)
