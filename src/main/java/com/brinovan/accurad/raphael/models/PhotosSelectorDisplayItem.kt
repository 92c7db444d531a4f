package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

/**
 * Base class for all photo selector items.
 * @param id Photos selector item's id.
 */
abstract class PhotosSelectorDisplayItem(override val id: String) : CollectionItem(id)
