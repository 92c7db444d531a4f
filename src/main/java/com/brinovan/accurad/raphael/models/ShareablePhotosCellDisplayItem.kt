/*
 * Photos cell row that holds a list of photos under one id, with an empty list by default.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

data class ShareablePhotosCellDisplayItem(
    override val id: String = "",
    val items: List<ShareablePhotosDisplayItem> = emptyList()
) : CollectionItem(id)
