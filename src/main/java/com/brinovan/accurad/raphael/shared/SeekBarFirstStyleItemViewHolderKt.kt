/*
 * Copies a SeekBarFirstStyleDisplayItem into its view holder: the value is shown both as text and
 * as the seek bar's progress, and canSeek turns clicking, focus and enabling on or off together.
 */
@file:JvmName("SeekBarFirstStyleItemViewHolderKt")

package com.brinovan.accurad.raphael.shared

import com.brinovan.accurad.raphael.models.SeekBarFirstStyleDisplayItem

const val SEEK_BAR_FIRST_STYLE_ITEM_VIEW_TYPE = 17552

fun bind(item: SeekBarFirstStyleDisplayItem?, viewHolder: SeekBarFirstStyleItemViewHolder): Boolean {

    // A null item changes nothing and returns false; true means the row was filled in.
    if (item == null) {

        return false
    }

    viewHolder.titleTextView.text = item.titleText

    viewHolder.valueTextView.text = item.value.toString()

    viewHolder.seekBar.progress = item.value

    viewHolder.seekBar.isClickable = item.canSeek

    viewHolder.seekBar.isFocusable = item.canSeek

    viewHolder.seekBar.isEnabled = item.canSeek

    return true
}

/**
 * The same bind, called on the item.
 */
@JvmName("bindTo")
fun SeekBarFirstStyleDisplayItem?.bind(viewHolder: SeekBarFirstStyleItemViewHolder) = bind(this, viewHolder)
