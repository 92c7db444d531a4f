/*
 * Predicate that is true for any display item whose id equals that of the item given at
 * construction.
 */
package com.brinovan.accurad.raphael.events

import com.brinovan.accurad.raphael.models.ChartDisplayItem

class ChartFragmentConfigureCoordinatesShownForItemMatch(private val item: ChartDisplayItem) :
    (ChartDisplayItem) -> Boolean {
    override fun invoke(other: ChartDisplayItem): Boolean =
        other.id == item.id
}
