/*
 * Data class whose title is fixed at construction while the subtitle can be reassigned.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

data class TitleAndSubtitleThirdStyleDisplayItem(
    override val id: String = "",
    val titleText: String = "",
    var subtitleText: String = "",
) : CollectionItem(id)
