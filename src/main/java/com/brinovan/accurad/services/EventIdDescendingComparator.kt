/*
 * Orders event descriptions by id from highest to lowest, so the newest ids come first.
 */
package com.brinovan.accurad.services

import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite

class EventIdDescendingComparator<T : EventDescriptionLite> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(b.id, a.id)
}
