/*
 * Room data access for photos attached to alarm shares: clearing them all, pruning by the share's
 * start time, listing by share id, and inserting with replace on key conflict.
 */
package com.brinovan.accurad.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.brinovan.accurad.database.entities.AppAlarmSharePhoto

@Dao
interface AppAlarmSharePhotoDao {

    /**
     * Removes every share photo, whatever share it belongs to.
     */
    @Query("DELETE FROM appAlarmSharePhoto")
    fun deleteAll()

    /**
     * Deletes share photos whose share started strictly before the cutoff.
     */
    @Query("DELETE FROM appAlarmSharePhoto WHERE appAlarmShareStartedOn < :age")
    fun deleteAllThatAreOlderThan(age: Long)

    @Query("SELECT * FROM appAlarmSharePhoto WHERE appAlarmShareId = :appAlarmShareId")
    fun getAllForAppAlarmShare(appAlarmShareId: Int): List<AppAlarmSharePhoto>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(appAlarmSharePhoto: AppAlarmSharePhoto)

}//AppAlarmSharePhotoDao
