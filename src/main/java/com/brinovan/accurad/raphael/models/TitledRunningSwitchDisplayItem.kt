package com.brinovan.accurad.raphael.models

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.RunningSwitch

/**
 * Displays running switch with text info above
 *
 * [isSwitchClickable] - false will not allow the user to click on the RunningSwitch items
 * [bgResourceOfSwitchSelectorView] - sets the RunningSwitch layout's background which is visible in the left and right side of the current selected item
 */
class TitledRunningSwitchDisplayItem(
    override val id: String = "",
    val titleText: String = "",
    @ColorRes var titleColorResource: Int = android.R.color.white,
    items: List<RunningSwitch.Item> = emptyList(),
    var idOfSelectedItem : String? = null,
    var isSwitchClickable: Boolean = true,

    @DrawableRes var bgResourceOfSwitchSelectorView: Int = R.drawable.running_switch_default_selector_bg
): CollectionItem(id) {
    var options: List<RunningSwitch.Item> = items
}
