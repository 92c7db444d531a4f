package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

/**
 * Displays the first style type with title and loader.
 */
data class TitleWithLoaderFirstStyleDisplayItem(
    override val id: String = "",
    var titleText: String = "",
    var isLoaderVisible: Boolean = true,
) : CollectionItem(id)
