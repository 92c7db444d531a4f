/*
 * Wraps an alarm detail item as a collection item keyed by its id.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

data class AlarmDetailCellDisplayItem(val item: AlarmDetailDisplayItem) : CollectionItem(item.id)
