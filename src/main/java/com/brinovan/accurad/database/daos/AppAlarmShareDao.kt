/*
 * Room data access for alarm shares: lists the shares of one alarm and inserts one, replacing on
 * key conflict and returning the inserted row id.
 */
package com.brinovan.accurad.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.brinovan.accurad.database.entities.AppAlarmShare

@Dao
interface AppAlarmShareDao {

    @Query("SELECT * FROM appAlarmShare WHERE appAlarmId = :alarmId")
    fun getAllForAlarm(alarmId: Int): List<AppAlarmShare>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(appAlarmShare: AppAlarmShare): Long

}//AppAlarmShareDao
