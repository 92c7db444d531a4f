/*
 * Cell data with only an id, which is passed on to CollectionItem.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

class LoadingFirstStyleDisplayItem(
    override val id: String = ""
) : CollectionItem(id)
