/*
 * Stores the DAO's total for the time range, with no address filter, in the shared integer ref.
 */
package com.brinovan.accurad.database

import kotlin.jvm.internal.Ref

internal suspend fun loadTotalDoseRateForRange(total: Ref.IntRef, db: AccuradDb, startMillis: Long, endMillis: Long) {
    total.element = db.doseRateDao().getTotalForRange(startMillis, endMillis)
}
