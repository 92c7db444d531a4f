/*
 * Loads dose rates for the time range, labels each one lacking a groupId by time gap, and appends
 * all of them to the shared list in query order.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.DoseRate
import kotlin.jvm.internal.Ref
import kotlin.math.abs

internal class DoseRatesForRangeFetcher(
    private val db: AccuradDb,
    private val startMillis: Long,
    private val endMillis: Long,
    private val items: Ref.ObjectRef<MutableList<DoseRate>>
) {
    internal suspend fun fetch() {
        val drs = db.doseRateDao().getRange(
            "", startMillis,
            endMillis
        )
        // Counts down from 10000: with lastDrTimestampEnd starting at 0, a first epoch timestamp
        // yields dr_9999.
        var groupId = 10000
        var lastDrTimestampEnd = 0L
        for (dr in drs) {
            if (dr.groupId.isEmpty()) {
                // a gap of three minutes or more starts a new group
                if (abs(dr.timestampEnd - lastDrTimestampEnd) >= 3 * 60 * 1000) {
                    --groupId
                }

                dr.groupId = "dr_$groupId"

                lastDrTimestampEnd = dr.timestampEnd
            }
            items.element.add(dr)
        }
    }
}
