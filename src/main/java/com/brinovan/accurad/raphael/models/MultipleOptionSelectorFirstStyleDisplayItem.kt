/*
 * Mutable option-selector cell data: every field except id and titleText is var, so it can be
 * updated in place. Input width defaults to 160 dp, converted to pixels by dpToPx when each
 * instance is built.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem
import com.brinovan.accurad.raphael.shared.dpToPx

class MultipleOptionSelectorFirstStyleDisplayItem(
    override val id: String = "",
    val titleText: String = "",
    var titleColorResource: Int = android.R.color.white,
    var valueText: String = "",
    var optionTexts: List<String> = listOf(),
    var isInteractive: Boolean = true,
    var isEnabled: Boolean = true,
    var inputWidth: Int = 160.dpToPx(),
    var isCaretVisible: Boolean = true
) : CollectionItem(id)
