/*
 * Compares two chart points by their x values, ascending; arguments that are not ChartPoint fail
 * the cast.
 */
package com.brinovan.accurad.models

class ChartPointXSortedComparator<ChartPoint> : Comparator<ChartPoint> {
    override fun compare(o1: ChartPoint, o2: ChartPoint): Int {
        return compareValues((o1 as com.brinovan.accurad.raphael.models.ChartPoint).x, (o2 as com.brinovan.accurad.raphael.models.ChartPoint).x)
    }
}
