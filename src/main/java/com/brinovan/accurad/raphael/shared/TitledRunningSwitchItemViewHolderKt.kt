/*
 * Binds a titled switch item: the title text and color, the switch's options with an optional
 * preselected id, its clickability and its selector background; false for a null item.
 */
package com.brinovan.accurad.raphael.shared

import androidx.core.content.ContextCompat

import com.brinovan.accurad.raphael.models.TitledRunningSwitchDisplayItem

// TODO: Auslagern der ViewTypes in eine Sealed Class?
const val TITLED_RUNNING_SWITCH_ITEM_VIEW_TYPE = 5490

fun TitledRunningSwitchDisplayItem?.bind(viewHolder: TitledRunningSwitchItemViewHolder): Boolean {

    if(this == null){
        return false
    }

    viewHolder.titleTextView.text = titleText
    // ContextCompat.getColor turns the color resource id into a color value, which setTextColor
    // needs, since a raw resource id passed there would be read as a color.
    viewHolder.titleTextView.context?.let {
        viewHolder.titleTextView.setTextColor(
            ContextCompat.getColor(
                it,
                titleColorResource
            )
        )
    }

    // Pre select an option by its ID
    idOfSelectedItem?.let {
        viewHolder.runningSwitch.items(options, it)
    } ?: run {
        viewHolder.runningSwitch.items(options)
    }
    viewHolder.runningSwitch.isClickable = isSwitchClickable
    viewHolder.runningSwitch.selectorBackground(bgResourceOfSwitchSelectorView)

    return true
}
