/*
 * Writes an item's title and value text into its holder, returning false with no change for a null
 * item.
 */
package com.brinovan.accurad.raphael.shared

import com.brinovan.accurad.raphael.models.InputSecondStyleDisplayItem

internal const val INPUT_SECOND_STYLE_ITEM_VIEW_TYPE = 543908

internal fun bind(
    item: InputSecondStyleDisplayItem?,
    viewHolder: InputSecondStyleItemViewHolder
): Boolean {
    if (item == null) return false

    viewHolder.titleTextView.text = item.titleText

    // Every bind replaces whatever text the field held.
    viewHolder.valueEditText.setText(item.valueText)

    return true
}

/**
 * The same bind, called on the item.
 */
@JvmName("bindTo")
internal fun InputSecondStyleDisplayItem?.bind(viewHolder: InputSecondStyleItemViewHolder) = bind(this, viewHolder)
