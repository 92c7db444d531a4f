/*
 * Sorts EventDescriptionLite entries by descending id, so ids 1, 6, 8 come out as 8, 6, 1.
 */
package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import kotlin.comparisons.compareValues

class EventIdComparator3 : Comparator<EventDescriptionLite> {
	override fun compare(p0: EventDescriptionLite, p1: EventDescriptionLite) = compareValues(p1.id, p0.id)
}
