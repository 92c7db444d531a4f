/*
 * Receives the range's total count and stores it, then runs DoseRatesForRangeFetcher on the
 * database scope with the shared items ref. When that job finishes, whether it succeeded or
 * failed, DoseRatesForRangeRunnable is posted to the main looper with the callback, total and
 * items.
 */
package com.brinovan.accurad.database

import android.os.Handler
import android.os.Looper
import com.brinovan.accurad.database.entities.DoseRate
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.async

internal class DoseRatesRangeTotalHandler(private val total: Ref.IntRef,
                                         private val db: AccuradDb,
                                         private val startMillis: Long,
                                         private val endMillis: Long,
                                         private val items: Ref.ObjectRef<MutableList<DoseRate>>,
                                         private val callback: (Int, List<DoseRate>) -> Unit) : Function1<Int, Unit> {
    override fun invoke(totalCount: Int) {
        // This is stored before the fetch starts, so the runnable posted later sees this count.
        total.element = totalCount
        db.scope().async {
            DoseRatesForRangeFetcher(db, startMillis, endMillis, items).fetch()
        }.invokeOnCompletion {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post(DoseRatesForRangeRunnable(callback, total, items))
        }
    }
}
