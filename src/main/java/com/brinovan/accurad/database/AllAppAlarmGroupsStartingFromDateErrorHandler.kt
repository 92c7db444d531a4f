/*
 * On failure, hands the alarm groups collected so far in the shared ref to the callback; the
 * throwable is ignored.
 */
package com.brinovan.accurad.database

import android.os.Handler
import android.os.Looper
import com.brinovan.accurad.models.Alarm
import kotlin.jvm.internal.Ref

/** Posts the collected result to the callback on the main thread. */
internal class AllAppAlarmGroupsStartingFromDateErrorHandler internal constructor(
    private val callback: (List<List<Alarm>>) -> Unit,
    private val alarmGroups: Ref.ObjectRef<List<List<Alarm>>>
) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        // Posting to the main looper runs the callback on the main thread, whichever thread
        // reports the failure.
        Handler(Looper.getMainLooper()).post {
            callback(alarmGroups.element)
        }
    }
}
