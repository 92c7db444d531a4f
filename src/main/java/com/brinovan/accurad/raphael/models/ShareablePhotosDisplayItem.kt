/*
 * Single photo entry that pairs an id with a path string, both empty by default.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

data class ShareablePhotosDisplayItem(
    override val id: String = "",
    val path: String = ""
) : CollectionItem(id)
