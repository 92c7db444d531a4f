/*
 * Mutable entry with a title, a subtitle and corner text or a corner icon. Text, corner-text and
 * icon resource IDs are nullable Ints that default to null, and the corner starts clickable.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

class TitleAndSubtitleFourthStyleDisplayItem(
    override val id: String = "",
    var titleText: String = "",
    var subtitleText: String = "",
    var textColorResource: Int? = null,
    var cornerText: String = "",
    var cornerIconDrawableResource: Int? = null,
    var cornerTextColorResource: Int? = null,
    var isCornerClickable: Boolean = true
) : CollectionItem(id)
