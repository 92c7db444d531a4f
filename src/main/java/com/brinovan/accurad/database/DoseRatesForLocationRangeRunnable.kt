/*
 * When run, passes the total and dose rate list held in the shared references to the callback,
 * reading them at that moment.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.DoseRate
import kotlin.jvm.internal.Ref

public class DoseRatesForLocationRangeRunnable(
    private val callback: (Int, List<DoseRate>) -> Unit, private val total: Ref.IntRef,
    private val doseRates: Ref.ObjectRef<List<DoseRate>>
) : Runnable {
    override fun run() {
        callback(total.element, doseRates.element)
    }
}
