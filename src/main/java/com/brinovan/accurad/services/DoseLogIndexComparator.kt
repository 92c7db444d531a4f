/*
 * Orders DoseLogData records by ascending index, using compareValues on their index values.
 */
package com.brinovan.accurad.services

import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData

class DoseLogIndexComparator : Comparator<DoseLogData> {
    override fun compare(o1: DoseLogData, o2: DoseLogData): Int {
        return compareValues(o1.index, o2.index)
    }
}
