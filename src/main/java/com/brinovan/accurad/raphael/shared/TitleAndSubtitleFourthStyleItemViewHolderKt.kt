/*
 * Fills a fourth-style holder from a display item: its texts, corner icon, colours and whether the
 * corner can be clicked. The extension form calls the same function. A null item returns false and
 * leaves the views untouched.
 */
@file:JvmName("TitleAndSubtitleFourthStyleItemViewHolderKt")

package com.brinovan.accurad.raphael.shared

import androidx.core.content.ContextCompat
import com.brinovan.accurad.raphael.models.TitleAndSubtitleFourthStyleDisplayItem

fun bind(
    item: TitleAndSubtitleFourthStyleDisplayItem?,
    viewHolder: TitleAndSubtitleFourthStyleItemViewHolder
): Boolean {
    if (item == null) {
        return false
    }

    viewHolder.titleTextView.text = item.titleText
    viewHolder.subtitleTextView.text = item.subtitleText
    viewHolder.cornerTextView.text = item.cornerText

    // With no icon resource, the image view is cleared.
    item.cornerIconDrawableResource?.let {
        viewHolder.cornerImageView.setImageResource(it)
    } ?: viewHolder.cornerImageView.setImageDrawable(null)

    // Colours need a context. A missing colour resource falls back to white, and the title and
    // subtitle share one colour.
    viewHolder.itemView.context?.let { context ->
        viewHolder.cornerTextView.setTextColor(
            ContextCompat.getColor(
                context,
                item.cornerTextColorResource ?: android.R.color.white
            )
        )

        val textColor = ContextCompat.getColor(
            context,
            item.textColorResource ?: android.R.color.white
        )

        viewHolder.titleTextView.setTextColor(textColor)
        viewHolder.subtitleTextView.setTextColor(textColor)
    }

    // Both corner views share the item's clickable flag.
    viewHolder.cornerTextView.isClickable = item.isCornerClickable
    viewHolder.cornerImageView.isClickable = item.isCornerClickable

    // True tells the caller the holder now shows this item.
    return true
}

const val TITLE_AND_SUBTITLE_FOURTH_STYLE_ITEM_VIEW_TYPE = 10914

/**
 * The same bind, called on the item.
 */
@JvmName("bindTo")
fun TitleAndSubtitleFourthStyleDisplayItem?.bind(viewHolder: TitleAndSubtitleFourthStyleItemViewHolder) = bind(this, viewHolder)
