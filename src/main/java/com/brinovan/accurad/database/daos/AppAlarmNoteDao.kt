/*
 * Room data access for notes attached to an alarm by appAlarmId, with lookups and deletions either
 * for all of an alarm's notes or for notes whose text matches exactly; inserts replace on key
 * conflict.
 */
package com.brinovan.accurad.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.brinovan.accurad.database.entities.AppAlarmNote

@Dao
interface AppAlarmNoteDao {

    @Query("SELECT * FROM AppAlarmNote WHERE appAlarmId = :id")
    fun getForAlarm(id: Int): List<AppAlarmNote>

    @Query("SELECT * FROM AppAlarmNote WHERE appAlarmId = :id AND notes = :notes")
    fun getForAlarmWithContent(id: Int, notes: String): List<AppAlarmNote>

    @Query("DELETE FROM AppAlarmNote WHERE appAlarmId = :id")
    fun deleteAllForAlarm(id: Int)

    /**
     * Removes every note of that alarm with identical text, not just one row.
     */
    @Query("DELETE FROM AppAlarmNote WHERE appAlarmId = :id AND notes = :notes")
    fun deleteForAlarm(id: Int, notes: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(appAlarmNote: AppAlarmNote)

    @Delete
    fun delete(appAlarmNote: AppAlarmNote)

}//AppAlarmNoteDao
