package com.brinovan.accurad.raphael.events

import com.brinovan.accurad.raphael.models.ChartDisplayItem
import com.brinovan.accurad.raphael.models.ChartPoint

/**
 * A Kotlin range is empty when its start exceeds its end, so start must hold the lower x and y. An
 * item with no points is never a match.
 */
class ChartFragmentPointsInRange(private val start: ChartPoint, private val end: ChartPoint) :
    (ChartDisplayItem) -> Boolean {
    // True when any point lies within the x span or the y span between start and end.
    override fun invoke(item: ChartDisplayItem): Boolean =
        item.points.map {
            (start.x..end.x).contains(it.x) || (start.y..end.y).contains(it.y)
        }.contains(true)
}
