/*
 * When run, passes the alarm in the shared reference to the callback, read at run time rather than
 * construction.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.AppAlarm
import kotlin.jvm.internal.Ref

class AppAlarmWithIdRunnable(
    private val callback: (AppAlarm?) -> Unit, private val appAlarm: Ref.ObjectRef<AppAlarm?>
) : Runnable {
    override fun run() {
        callback(appAlarm.element)
    }
}
