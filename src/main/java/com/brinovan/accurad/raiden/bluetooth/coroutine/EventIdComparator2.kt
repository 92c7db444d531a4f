/*
 * Sorts EventDescriptionLite entries by descending id, so ids 2, 9, 4 come out as 9, 4, 2.
 */
package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import kotlin.comparisons.compareValues

class EventIdComparator2 : Comparator<EventDescriptionLite> {
	override fun compare(p0: EventDescriptionLite, p1: EventDescriptionLite) = compareValues(p1.id, p0.id)
}
