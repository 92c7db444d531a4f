/*
 * Suspending load of an alarm's notes, written into the ref so the caller can read them
 * afterwards.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.AppAlarmNote
import kotlin.jvm.internal.Ref

internal suspend fun loadNotesForAlarm(notes: Ref.ObjectRef<List<AppAlarmNote>>, db: AccuradDb, alarmId: Int) {
    notes.element = db.appAlarmNoteDao().getForAlarm(alarmId)
}
