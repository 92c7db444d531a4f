/*
 * Binds a selector display item to its holder. It sets the title and value text, the value
 * background's clickable and enabled state, the title color and the caret's visibility, then sets
 * the background's width through a ConstraintSet. It returns false and leaves the views alone for
 * a null item.
 */
package com.brinovan.accurad.raphael.shared

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.brinovan.accurad.raphael.models.MultipleOptionSelectorFirstStyleDisplayItem

internal const val MULTIPLE_OPTION_SELECTOR_FIRST_STYLE_ITEM_VIEW_TYPE = 11288

internal fun bind(
    item: MultipleOptionSelectorFirstStyleDisplayItem?,
    viewHolder: MultipleOptionSelectorFirstStyleItemViewHolder
): Boolean {
    if (item == null) return false

    viewHolder.titleTextView.text = item.titleText
    viewHolder.valueTextView.text = item.valueText
    viewHolder.valueBgView.isClickable = item.isInteractive
    viewHolder.valueBgView.isEnabled = item.isEnabled

    viewHolder.titleTextView.context?.let { context ->
        @ColorInt val titleColor = ContextCompat.getColor(context, item.titleColorResource)

        viewHolder.titleTextView.setTextColor(titleColor)
    }

    viewHolder.caretView.isVisible = item.isCaretVisible

    // The cast requires the cell's root view to be a ConstraintLayout; any other root throws
    // ClassCastException.
    val constraintLayout = viewHolder.itemView as ConstraintLayout

    // Cloning first keeps the layout's other constraints, so applyTo changes only this width.
    // inputWidth is passed straight to constrainWidth, so it is a pixel size or a ConstraintSet
    // size constant.
    val constraintSet = ConstraintSet().also { set ->
        set.clone(constraintLayout)
        set.constrainWidth(viewHolder.valueBgView.id, item.inputWidth)
    }
    constraintSet.applyTo(constraintLayout)

    return true
}

/**
 * The same bind, called on the item.
 */
@JvmName("bindTo")
internal fun MultipleOptionSelectorFirstStyleDisplayItem?.bind(viewHolder: MultipleOptionSelectorFirstStyleItemViewHolder) = bind(this, viewHolder)
