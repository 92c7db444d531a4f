/*
 * Suspending load of an alarm's photos, written into the ref so the caller can read them
 * afterwards.
 */
package com.brinovan.accurad.database

import com.brinovan.accurad.database.entities.AppAlarmPhoto
import kotlin.jvm.internal.Ref

internal suspend fun loadPhotosForAlarm(photos: Ref.ObjectRef<List<AppAlarmPhoto>>, db: AccuradDb, alarmId: Int) {
    photos.element = db.appAlarmPhotoDao().getForAlarm(alarmId)
}
