/*
 * Common base that passes each share-history row's id up to CollectionItem.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

abstract class ShareHistoryDisplayItem(override val id: String) : CollectionItem(id)
