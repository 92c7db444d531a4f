/*
 * Room data access for the recipients of an alarm share: lists every recipient row with the given
 * share id, and inserts one, replacing a conflicting row.
 */
package com.brinovan.accurad.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.brinovan.accurad.database.entities.AppAlarmShareRecipient

@Dao
interface AppAlarmShareRecipientDao {

    @Query("SELECT * FROM appAlarmShareRecipient WHERE appAlarmShareId = :appAlarmShareId")
    fun getAllForAppAlarmShare(appAlarmShareId: Int): List<AppAlarmShareRecipient>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(appAlarmShareRecipient: AppAlarmShareRecipient)

}//AppAlarmShareRecipientDao
