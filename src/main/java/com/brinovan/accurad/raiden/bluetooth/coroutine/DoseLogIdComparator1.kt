/*
 * Sorts DoseLogData by descending id, so ids 3, 7, 5 come out as 7, 5, 3.
 */
package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import kotlin.comparisons.compareValues

class DoseLogIdComparator1 : Comparator<DoseLogData> {
	override fun compare(p0: DoseLogData, p1: DoseLogData) = compareValues(p1.id, p0.id)
}
