/*
 * When run, hands the event indices data in the shared reference to the callback, read at that
 * moment so earlier writes count.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.AppEventIndicesData
import kotlin.jvm.internal.Ref

class AppEventIndicesDataRunnable(
    private val callback: (AppEventIndicesData?) -> Unit,
    private val appEventIndicesData: Ref.ObjectRef<AppEventIndicesData?>
) : Runnable {
    override fun run() {
        callback(appEventIndicesData.element)
    }
}
