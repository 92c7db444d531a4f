/*
 * Applies a display item's start and end margins and its height to the strip view of a reused
 * holder. The bind returns true once the values are applied, and returns false without touching
 * the view when the item is null.
 */
package com.brinovan.accurad.raphael.shared

import androidx.constraintlayout.widget.ConstraintLayout
import com.brinovan.accurad.raphael.models.HorizontalStripDisplayItem

internal const val HORIZONTAL_STRIP_ITEM_VIEW_TYPE = 9003

internal fun bind(
    item: HorizontalStripDisplayItem?,
    viewHolder: HorizontalStripItemViewHolder
): Boolean {
    if (item == null) return false

    (viewHolder.strip.layoutParams as ConstraintLayout.LayoutParams).apply {

        setMarginStart(item.leftMargin)
        setMarginEnd(item.rightMargin)

        height = item.height

        // Assigning the params back makes the view request a new layout; changing the object alone
        // would not take effect.
        viewHolder.strip.layoutParams = this
    }

    return true
}

/**
 * The same bind, called on the item.
 */
@JvmName("bindTo")
internal fun HorizontalStripDisplayItem?.bind(viewHolder: HorizontalStripItemViewHolder) = bind(this, viewHolder)
