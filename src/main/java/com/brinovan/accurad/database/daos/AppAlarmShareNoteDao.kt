/*
 * Room data access for notes belonging to an alarm share, listed by the share's id; inserts
 * replace any existing row whose key conflicts.
 */
package com.brinovan.accurad.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.brinovan.accurad.database.entities.AppAlarmShareNote

@Dao
interface AppAlarmShareNoteDao {

    @Query("SELECT * FROM appAlarmShareNote WHERE appAlarmShareId = :appAlarmShareId")
    fun getAllForAppAlarmShare(appAlarmShareId: Int): List<AppAlarmShareNote>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(appAlarmShareNote: AppAlarmShareNote)

}//AppAlarmShareNoteDao
