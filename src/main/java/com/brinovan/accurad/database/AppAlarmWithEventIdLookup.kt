package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.AppAlarm
import kotlin.jvm.internal.Ref

/** Lookup app alarm with a specific event id. */
internal fun lookupAppAlarmWithEventId(
    eventId: String,
    appAlarm: Ref.ObjectRef<AppAlarm?>,
    db: AccuradDb
) {
    // A non-numeric eventId, such as "abc", leaves appAlarm unchanged.
    eventId.toIntOrNull()?.let {
        // Only the first match is kept, and no match sets it to null.
        appAlarm.element = db.appAlarmDao().getWithEventId(it).firstOrNull()
    }
}
