/*
 * Copies an input display item's texts, enabled and interactive flags, hint, title color and field
 * visibility onto its holder. It returns false and leaves the views alone for a null item, and
 * true otherwise.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.brinovan.accurad.raphael.models.InputFirstStyleDisplayItem

internal const val INPUT_FIRST_STYLE_ITEM_VIEW_TYPE = 14231

const val INPUT_FIRST_STYLE_ITEM_VIEW_TYPE_3 = 12231

internal fun bind(
    item: InputFirstStyleDisplayItem?,
    viewHolder: InputFirstStyleItemViewHolder
): Boolean {
    if (item == null) return false

    viewHolder.titleTextView.text = item.titleText
    viewHolder.subtitleTextView.text = item.subtitleText

    // While a remove animation runs, the field keeps its current text rather than being
    // overwritten with valueText.
    if (!item.shouldPerformRemoveAnimation) {
        viewHolder.valueEditText.setText(item.valueText)
    }

    // An empty subtitle hides its view.
    viewHolder.subtitleTextView.isVisible = (item.subtitleText.isNotEmpty())
    viewHolder.valueEditText.isEnabled = item.isEnabled

    viewHolder.valueEditText.apply {
        isClickable = item.isInteractive
        isFocusable = item.isInteractive
        isFocusableInTouchMode = item.isInteractive
        hint = item.hintText ?: ""
    }

    // The toggle is always hidden here, and its selected state follows passwordMask. The safe call
    // skips this when the lookup found no toggle.
    viewHolder.visibilityToggle?.apply {
        isVisible = false
        isEnabled = item.isEnabled

        isSelected = item.passwordMask
    }

    viewHolder.titleTextView.context?.let { context ->
        @ColorInt
        val titleColor =
            ContextCompat.getColor(context, item.titleColorResource)

        viewHolder.titleTextView.setTextColor(titleColor)
        viewHolder.subtitleTextView.setTextColor(titleColor)
    }

    // INVISIBLE rather than GONE, so the hidden field still keeps its space in the layout.
    viewHolder.valueEditText.visibility = if (item.valueInputViewIsVisible) View.VISIBLE else View.INVISIBLE

    return true
}

/**
 * The same bind, called on the item.
 */
@JvmName("bindTo")
internal fun InputFirstStyleDisplayItem?.bind(viewHolder: InputFirstStyleItemViewHolder) = bind(this, viewHolder)
