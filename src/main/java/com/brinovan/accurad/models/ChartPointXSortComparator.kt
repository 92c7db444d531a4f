/*
 * Sorts chart points by x, smallest first, after casting both arguments to the ChartPoint model.
 */
package com.brinovan.accurad.models

class ChartPointXSortComparator<ChartPoint> : Comparator<ChartPoint> {

    override fun compare(o1: ChartPoint, o2: ChartPoint): Int {
        return compareValues((o1 as com.brinovan.accurad.raphael.models.ChartPoint).x,
            (o2 as com.brinovan.accurad.raphael.models.ChartPoint).x)
    }
}
