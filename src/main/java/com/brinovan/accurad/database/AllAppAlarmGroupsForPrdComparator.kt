/*
 * Orders Alarm items by timestampEnd, latest first.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.models.Alarm

/** Sort descending by end time. */
class AllAppAlarmGroupsForPrdComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Swapped arguments reverse natural order; each cast throws unless the item is an Alarm.
        return compareValues((o2 as Alarm).timestampEnd, (o1 as Alarm).timestampEnd)
    }
}
