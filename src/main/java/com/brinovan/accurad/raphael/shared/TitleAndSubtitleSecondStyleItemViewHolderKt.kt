package com.brinovan.accurad.raphael.shared

import androidx.core.content.ContextCompat

import com.brinovan.accurad.raphael.models.TitleAndSubtitleSecondStyleDisplayItem

const val TITLE_AND_SUBTITLE_SECOND_STYLE_ITEM_VIEW_TYPE = 8901

fun TitleAndSubtitleSecondStyleDisplayItem?.bind(viewHolder: TitleAndSubtitleSecondStyleItemViewHolder): Boolean {

    if(this == null){
        return false
    }

    // Set title text
    viewHolder.titleTextView.text = titleText
    viewHolder.subtitleTextView.text = subtitleText
    // Colour and icon are applied only when the item view has a context. A missing colour resource
    // falls back to white.
    viewHolder.itemView.context?.let {
        viewHolder.subtitleTextView.setTextColor(
            ContextCompat.getColor(
                it,
                subtitleTextColorResource ?: android.R.color.white
            )
        )

        // In some use cases we want to show an icon at the end of the subtitle
        // The icon resource is optional
        val drawableResource = subtitleIconDrawableResource
        viewHolder.subtitleTextView.compoundDrawablePadding = 4.dpToPx()
        // Passing null as the end drawable clears any icon already on the view. The 4dp padding is
        // still set.
        viewHolder.subtitleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            // We get a drawable with the provided resource id or null if not provided
            drawableResource?.let { resourceId -> ContextCompat.getDrawable(it, resourceId) },
            null
        )
    }
    // Set outside the context block, so it applies even without a context.
    viewHolder.subtitleTextView.isClickable = isSubtitleClickable

    return true
}
