/*
 * Runs the alarm lookup by id as a suspend call and stores the first match, or null when none, in
 * the shared reference.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.AppAlarm
import kotlin.jvm.internal.Ref

internal class AppAlarmWithIdFetcher(
    private val appAlarm: Ref.ObjectRef<AppAlarm?>,
    private val db: AccuradDb,
    private val id: Int
) {
    internal suspend fun fetch() {
        appAlarm.element = db.appAlarmDao().getWithId(id).firstOrNull()
    }
}
