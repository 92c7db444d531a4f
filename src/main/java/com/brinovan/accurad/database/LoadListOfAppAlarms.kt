/*
 * Collects app alarms for the given ids, in id order, then calls completion once.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.AppAlarm

internal suspend fun loadListOfAppAlarms(ids: List<Int>, completion: (List<AppAlarm>) -> Unit, db: AccuradDb) {
    val alarms = arrayListOf<AppAlarm>()
    ids.forEach {
        // Ids with no match are skipped, and only the first row for each id is kept.
        val alarm = db.appAlarmDao().getWithId(it).firstOrNull()
        if (alarm != null) {
            alarms.add(alarm)
        }
    }

    completion(alarms)
}
