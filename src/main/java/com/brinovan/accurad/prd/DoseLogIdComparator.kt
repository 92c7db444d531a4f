package com.brinovan.accurad.prd

import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData

/**
 * Simple Comparator for comparing DoseLogData by their ID properties.
 */
@Suppress("ClassName")
class DoseLogIdComparator<T>: kotlin.Comparator<T> {
    /**
     * Both arguments must be DoseLogData, or the cast throws ClassCastException. Sorts by id in
     * ascending order.
     */
    override fun compare(a: T, b: T): Int {
        val firstItem = a as DoseLogData
        val secondItem = b as DoseLogData
        return compareValues(firstItem.id, secondItem.id)
    }
}
