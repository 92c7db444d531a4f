/*
 * Orders chart points by ascending x; each argument is cast to ChartPoint, so other types throw.
 */
package com.brinovan.accurad.models

class ChartPointXComparator<ChartPoint> : Comparator<ChartPoint> {

    override fun compare(o1: ChartPoint, o2: ChartPoint): Int {
        return compareValues((o1 as com.brinovan.accurad.raphael.models.ChartPoint).x, (o2 as com.brinovan.accurad.raphael.models.ChartPoint).x)
    }
}
