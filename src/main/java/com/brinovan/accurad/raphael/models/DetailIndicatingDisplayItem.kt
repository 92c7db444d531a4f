/*
 * Describes one row in a collection: title and subtitle text with color resources, an optional
 * icon, and flags for interaction and enabled state.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

/**
 * The id is passed on to the CollectionItem constructor. Both colors default to the platform white
 * resource and can change later, but the texts stay fixed.
 */
class DetailIndicatingDisplayItem(
    override val id: String = "",
    val titleText: String = "",
    var titleColorResource: Int = android.R.color.white,
    val subtitleText: String = "",
    var subtitleColorResource: Int = android.R.color.white,
    val iconResource: Int? = null,
    var isInteractive: Boolean = true,
    var isEnabled: Boolean = true
) : CollectionItem(id)
