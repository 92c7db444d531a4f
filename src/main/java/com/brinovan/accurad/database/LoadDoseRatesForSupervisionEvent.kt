/*
 * Loads one address's dose rates for a time range and stores them in the ref for the caller.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.DoseRate
import kotlin.jvm.internal.Ref

internal suspend fun loadDoseRatesForSupervisionEvent(db: AccuradDb, address: String, startMillis: Long, endMillis: Long, items: Ref.ObjectRef<List<DoseRate>>) {
    items.element = db.doseRateDao().getRange(address, startMillis, endMillis)
}
