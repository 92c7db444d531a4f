/*
 * Whenever invoked, failure included, posts to the main looper a runnable that hands the shared
 * alarm reference's current element to the callback; the Throwable is not examined.
 */
package com.brinovan.accurad.database

import android.os.Handler
import android.os.Looper
import com.brinovan.accurad.database.entities.AppAlarm
import kotlin.jvm.internal.Ref

internal class AppAlarmWithIdCallback(
    private val callback: (AppAlarm?) -> Unit, private val appAlarm: Ref.ObjectRef<AppAlarm?>
) : (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {
        Handler(Looper.getMainLooper())
            .post(
                AppAlarmWithIdRunnable(
                    callback, appAlarm
                )
            )
    }
}
