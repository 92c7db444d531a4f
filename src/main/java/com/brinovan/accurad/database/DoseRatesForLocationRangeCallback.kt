/*
 * Whenever invoked, failure included, posts to the main looper a runnable giving the callback the
 * shared total and dose rate list; both are read when it runs, not when posted.
 */
package com.brinovan.accurad.database

import android.os.Handler
import android.os.Looper
import com.brinovan.accurad.database.entities.DoseRate
import kotlin.jvm.internal.Ref

internal class DoseRatesForLocationRangeCallback(
    private val callback: (Int, List<DoseRate>) -> Unit, private val total: Ref.IntRef,
    private val doseRates: Ref.ObjectRef<List<DoseRate>>
) : (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {
        Handler(Looper.getMainLooper())
            .post(
                DoseRatesForLocationRangeRunnable(
                    callback,
                    total, doseRates
                )
            )
    }
}
