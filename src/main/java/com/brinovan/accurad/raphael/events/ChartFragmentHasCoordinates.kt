package com.brinovan.accurad.raphael.events

import com.brinovan.accurad.raphael.models.ChartDisplayItem

/**
 * Predicate that is true for display items with at least one entry in coordinatesToBeShown.
 */
object ChartFragmentHasCoordinates : (ChartDisplayItem) -> Boolean {
    override fun invoke(item: ChartDisplayItem): Boolean =
        item.coordinatesToBeShown.isNotEmpty()
}
