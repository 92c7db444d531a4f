@file:JvmName("VerticalSpacingDisplayItemKt")

package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.VerticalSpacingItemViewHolder

/**
 * Binds the item's spacing (if any) as height to the [viewHolder]
 */
internal fun VerticalSpacingDisplayItem?.bind(viewHolder: VerticalSpacingItemViewHolder): Boolean {
    // Null items bind nothing and report false.
    if (this == null) return false
    val layoutParams = viewHolder.targetView.layoutParams
    layoutParams.height = spacing
    // Reassigning the params makes the view request a new layout with the height.
    viewHolder.targetView.layoutParams = layoutParams
    return true
}
