/*
 * Sorts dose rates by end timestamp, earliest first, using compareValues; any element that is not
 * a DoseRate throws ClassCastException.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.DoseRate
import kotlin.comparisons.compareValues

class DoseRateEndComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as DoseRate).timestampEnd, (o2 as DoseRate).timestampEnd)
    }
}
