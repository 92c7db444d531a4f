/*
 * Wraps a completion and a possibly null AppAlarm, so that run() delivers that alarm to the
 * completion.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.AppAlarm

internal class LastInsertedAppAlarmRunnable(private val completion: (AppAlarm?) -> Unit, private val appAlarm: AppAlarm?) : Runnable {
    override fun run() {
        completion.invoke(appAlarm)
    }
}
