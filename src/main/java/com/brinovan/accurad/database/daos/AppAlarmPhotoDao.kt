/*
 * Room data access for photo paths attached to alarms, keyed by alarm id and path, with full and
 * age-based cleanup and insert that replaces on key conflict.
 */
package com.brinovan.accurad.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.brinovan.accurad.database.entities.AppAlarmPhoto

@Dao
interface AppAlarmPhotoDao {

    @Query("DELETE FROM AppAlarmPhoto")
    fun deleteAll()

    /**
     * Rows with timestamp strictly below age are removed; an equal timestamp stays.
     */
    @Query("DELETE FROM AppAlarmPhoto where timestamp < :age")
    fun deleteAllThatAreOlderThan(age: Long)

    @Query("DELETE FROM AppAlarmPhoto WHERE alarmId = :id AND path = :path")
    fun delete(id: Int, path: String)

    @Query("SELECT * FROM AppAlarmPhoto WHERE alarmId = :id")
    fun getForAlarm(id: Int): List<AppAlarmPhoto>

    /**
     * An empty result means the alarm has no row for that path yet.
     */
    @Query("SELECT * FROM AppAlarmPhoto WHERE alarmId = :id and path = :path")
    fun getForAlarmWithPath(id: Int, path: String): List<AppAlarmPhoto>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(appAlarmPhoto: AppAlarmPhoto)

}//AppAlarmPhotoDao
