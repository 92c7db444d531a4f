/*
 * Sorts DoseLogData by descending id, so ids 1, 6, 8 come out as 8, 6, 1.
 */
package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import kotlin.comparisons.compareValues

class DoseLogIdComparator3 : Comparator<DoseLogData> {
	override fun compare(p0: DoseLogData, p1: DoseLogData) = compareValues(p1.id, p0.id)
}
