/*
 * Matches items whose id equals that of filtered's last entry, and an empty filtered list throws
 * on every call.
 */
package com.brinovan.accurad.raphael.events

import com.brinovan.accurad.raphael.models.ChartDisplayItem

class ChartFragmentScrollToLastItemMatch(private val filtered: List<ChartDisplayItem>) :
    (ChartDisplayItem) -> Boolean {
    override fun invoke(other: ChartDisplayItem): Boolean = other.id == filtered.last().id
}
