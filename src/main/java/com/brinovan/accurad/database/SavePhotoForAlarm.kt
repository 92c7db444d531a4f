package com.brinovan.accurad.database

import com.brinovan.accurad.database.daos.AppAlarmPhotoDao
import com.brinovan.accurad.database.entities.AppAlarmPhoto

/**
 * Stores each photo path for the alarm, skipping paths that are already saved.
 */

internal suspend fun savePhotoForAlarm(paths: List<String>, db: AccuradDb, alarmId: Int, alarmStartedOn: Long) {

    for (path in paths) {
        val alarmPhotoDao = db.appAlarmPhotoDao()
        // Matches on both alarm and path. A path repeated in the list is stored once, because the
        // next lookup sees the earlier insert.
        val existingAlarmPhotos = alarmPhotoDao.getForAlarmWithPath(alarmId, path)
        if (existingAlarmPhotos.isEmpty()) {
            val alarmPhoto = AppAlarmPhoto(alarmId = alarmId, path = path, alarmStartedOn = alarmStartedOn)
            alarmPhotoDao.insert(alarmPhoto)
        }
    }

}//savePhotoForAlarm
