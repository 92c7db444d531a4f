/*
 * Orders AppAlarmShare items by timestamp, newest first.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.AppAlarmShare

/** Sort share history from newest to oldest. */
class AlarmShareTimestampDescendingComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Arguments are swapped to reverse the order: timestamps 100 and 200 give a positive
        // result, placing 200 first.
        return compareValues(
            (o2 as AppAlarmShare).timestamp,
            (o1 as AppAlarmShare).timestamp
        )
    }
}
