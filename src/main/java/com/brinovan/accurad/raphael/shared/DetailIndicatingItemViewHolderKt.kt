/*
 * Copies a DetailIndicatingDisplayItem's text, colors and icon onto a
 * DetailIndicatingItemViewHolder. The Boolean result tells whether anything was bound: a null item
 * gives false and leaves the holder untouched. The extension form forwards to the same function.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import androidx.core.content.ContextCompat
import com.brinovan.accurad.raphael.models.DetailIndicatingDisplayItem

const val DETAIL_INDICATING_ITEM_VIEW_TYPE = 7543

fun bind(item: DetailIndicatingDisplayItem?, viewHolder: DetailIndicatingItemViewHolder): Boolean {
    if (item == null) return false

    viewHolder.titleTextView.text = item.titleText
    // Color fields are resource ids, resolved against the view's context.
    viewHolder.titleTextView.context?.let { context ->
        viewHolder.titleTextView.setTextColor(ContextCompat.getColor(context, item.titleColorResource))
    }

    viewHolder.subtitleTextView.text = item.subtitleText
    viewHolder.subtitleTextView.context?.let { context ->
        viewHolder.subtitleTextView.setTextColor(ContextCompat.getColor(context, item.subtitleColorResource))
    }

    // Visibility and alpha are set on every branch because a recycled holder keeps the previous
    // row's state.
    if (item.iconResource == null) {
        viewHolder.iconView.visibility = View.GONE
    } else {
        viewHolder.iconView.setImageResource(item.iconResource)
        viewHolder.iconView.visibility = View.VISIBLE
        if (item.isEnabled) {
            viewHolder.iconView.alpha = 1f
        } else {
            viewHolder.iconView.alpha = 0.8f
        }
    }

    // An empty subtitle is hidden so the row shows only its title.
    viewHolder.subtitleTextView.visibility = if (item.subtitleText.isEmpty()) View.GONE else View.VISIBLE

    return true
}

/**
 * The same bind, called on the item.
 */
@JvmName("bindTo")
fun DetailIndicatingDisplayItem?.bind(viewHolder: DetailIndicatingItemViewHolder) = bind(this, viewHolder)
