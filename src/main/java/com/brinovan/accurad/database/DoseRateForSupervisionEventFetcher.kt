/*
 * Queries dose rates for the given prd address, event id and start timestamp, keeps only the
 * first, and stores null in the shared reference when none match.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.DoseRate
import kotlin.jvm.internal.Ref

internal class DoseRateForSupervisionEventFetcher(
    private val doseRate: Ref.ObjectRef<DoseRate?>,
    private val db: AccuradDb,
    private val prdAddress: String,
    private val eventId: Int,
    private val timestampStart: Long
) {
    internal suspend fun fetch() {
        doseRate.element = db.doseRateDao()
            .getForPrdEvent(prdAddress, eventId, timestampStart).firstOrNull()
    }
}
