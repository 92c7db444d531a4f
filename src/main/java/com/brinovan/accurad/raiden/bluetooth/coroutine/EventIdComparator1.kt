/*
 * Sorts EventDescriptionLite entries by descending id, so ids 3, 7, 5 come out as 7, 5, 3.
 */
package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import kotlin.comparisons.compareValues

class EventIdComparator1 : Comparator<EventDescriptionLite> {
	override fun compare(p0: EventDescriptionLite, p1: EventDescriptionLite) = compareValues(p1.id, p0.id)
}
