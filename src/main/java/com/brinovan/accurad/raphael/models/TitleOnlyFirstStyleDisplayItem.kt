package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

/**
 * Displays a view with a single text inside.
 */
data class TitleOnlyFirstStyleDisplayItem(
    override val id: String = "",
    var titleText: String = "",
    var fontSize: Float? = null,
) : CollectionItem(id)
