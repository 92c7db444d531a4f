/*
 * Sorts DoseRate items by timestampEnd ascending; the generic parameter is cast, so non-DoseRate
 * elements throw.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.DoseRate
import java.util.Comparator

public class DoseRatesForLocationRangeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(((o1 as DoseRate).timestampEnd), ((o2 as DoseRate).timestampEnd))
    }
}
