/*
 * Orders DoseRate items by timestampEnd ascending; each argument is cast, so other element types
 * throw ClassCastException.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.DoseRate
import java.util.Comparator

public class DoseRatesForLocationRangeSortedByComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(((o1 as DoseRate).timestampEnd), ((o2 as DoseRate).timestampEnd))
    }
}
