package com.brinovan.accurad.raphael.models

/**
 * Represents a loading cell in a photo selector.
 * @param id Id of this object.
 */
data class PhotoSelectorLoadingCellDisplayItem(override val id: String = "") : PhotosSelectorDisplayItem(id)
