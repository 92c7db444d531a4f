/*
 * Ignores the error it is given and posts the callback to the main thread; the counter is read
 * when the posted block runs, not at invoke time.
 */
package com.brinovan.accurad.database

import android.os.Handler
import android.os.Looper
import kotlin.jvm.internal.Ref

internal class TotalDoseRateCallback(val callback: (Int) -> Unit, val total: Ref.IntRef) : (Throwable?) -> Unit  {
    override fun invoke(e: Throwable?) {
        val handler = Handler(Looper.getMainLooper())
        handler.post { callback(total.element) }
    }
}
