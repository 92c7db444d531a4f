/*
 * When run, hands the callback the shared total and the dose rate list, reading both at run time.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.DoseRate
import kotlin.jvm.internal.Ref

public class DoseRatesForRangeRunnable(
    private val callback: (Int, List<DoseRate>) -> Unit, private val total: Ref.IntRef,
    private val items: Ref.ObjectRef<MutableList<DoseRate>>
) : Runnable {
    override fun run() {
        callback(total.element, items.element)
    }
}
