/*
 * Sorts DoseRate items by timestampEnd ascending despite the generic parameter; any other element
 * type fails the cast.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.DoseRate
import java.util.Comparator

class AppGradientMapLocationsSortedByComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(((o1 as DoseRate).timestampEnd), ((o2 as DoseRate).timestampEnd))
    }
}
