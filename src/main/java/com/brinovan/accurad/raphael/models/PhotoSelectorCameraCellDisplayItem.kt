/*
 * Forwards its id to PhotosSelectorDisplayItem and holds no other data.
 */
package com.brinovan.accurad.raphael.models

data class PhotoSelectorCameraCellDisplayItem(override val id: String = "") :
    PhotosSelectorDisplayItem(id = id)
