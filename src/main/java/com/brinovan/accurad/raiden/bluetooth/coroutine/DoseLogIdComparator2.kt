/*
 * Sorts DoseLogData by descending id, so ids 2, 9, 4 come out as 9, 4, 2.
 */
package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import kotlin.comparisons.compareValues

class DoseLogIdComparator2 : Comparator<DoseLogData> {
	override fun compare(p0: DoseLogData, p1: DoseLogData) = compareValues(p1.id, p0.id)
}
