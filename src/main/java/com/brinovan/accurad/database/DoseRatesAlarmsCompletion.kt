/*
 * Completion handler that hands the shared total and alarm list to the callback on the main
 * thread. The throwable is ignored, so a failed load still reports whatever the refs hold.
 */
package com.brinovan.accurad.database

import android.os.Handler
import android.os.Looper
import com.brinovan.accurad.models.Alarm
import kotlin.jvm.internal.Ref

internal class DoseRatesAlarmsCompletion(private val callback: (Int, List<Alarm>) -> Unit, private val total: Ref.IntRef, private val alarms: Ref.ObjectRef<List<Alarm>>) : Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        //Once the last retrieval has completed, call the callback.
        val mainHandler = Handler(Looper.getMainLooper())
        // The refs are read when the posted block runs, not when invoke is called.
        mainHandler.post {
            callback(total.element, alarms.element)
        }
    }
}
