/*
 * Orders items by ChartDisplayItem xValue, and a non-ChartDisplayItem argument throws
 * ClassCastException.
 */
package com.brinovan.accurad.raphael.events

import com.brinovan.accurad.raphael.models.ChartDisplayItem

class ChartFragmentByXValue<T>: Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as ChartDisplayItem).xValue, (b as ChartDisplayItem).xValue)
}
