/*
 * Sorts alarms latest end first by swapping the operands to compareValues; any non-Alarm element
 * throws ClassCastException.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.models.Alarm
import kotlin.comparisons.compareValues

class AlarmEndDescendingComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as Alarm).timestampEnd, (o1 as Alarm).timestampEnd)
    }
}
