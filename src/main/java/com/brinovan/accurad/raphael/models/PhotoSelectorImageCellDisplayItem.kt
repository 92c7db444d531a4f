package com.brinovan.accurad.raphael.models

/**
 * Represents a photo cell in a photo selector.
 * @param id Id of this object.
 * @param path Path to the thumbnail bitmap to the photo.
 * @param isSelected After clicking on the item it represents the selection status.
 */
data class PhotoSelectorImageCellDisplayItem(override val id: String = "",
                                             val path: String = "",
                                             var isSelected: Boolean = false) : PhotosSelectorDisplayItem(id)
