/*
 * Orders alarms by ascending end timestamp, casting each argument to the Alarm model.
 */
package com.brinovan.accurad.models

class AlarmTimestampEndComparator<Alarm> : Comparator<Alarm> {

    override fun compare(o1: Alarm, o2: Alarm): Int {
        return compareValues((o1 as com.brinovan.accurad.models.Alarm).timestampEnd,
            (o2 as com.brinovan.accurad.models.Alarm).timestampEnd)
    }
}
