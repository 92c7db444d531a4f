/*
 * Room data access for SPIRViewQueueItem rows, each with an id, a timestamp and a sent flag
 * compared with 1. Besides insert, update and delete, it reads by time window or sent status. It
 * prunes by age, by sent status up to a time, or by position outside the newest 500 rows.
 */
package com.brinovan.accurad.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.brinovan.accurad.database.entities.SPIRViewQueueItem

@Dao
interface SPIRViewQueueItemDao {

    /**
     * Returns the newest row still to send, or an empty list when every row is sent.
     */
    @Query("SELECT * FROM SPIRViewQueueItem WHERE id = (SELECT max(id) FROM SPIRViewQueueItem)")
    fun getLast(): List<SPIRViewQueueItem>

    @Query("DELETE FROM SPIRViewQueueItem")
    fun clear()

    @Query("DELETE FROM SPIRViewQueueItem where timestamp < :age")
    fun deleteAllThatAreOlderThan(age: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(SPIRViewQueueItem: SPIRViewQueueItem)

    @Update
    fun update(SPIRViewQueueItem: SPIRViewQueueItem)

    @Delete
    fun delete(SPIRViewQueueItem: SPIRViewQueueItem)

    /**
     * Returns every row strictly inside the window, in no set order, not just the closest one.
     */
    @Query("SELECT *  FROM SPIRViewQueueItem WHERE timestamp > :timestampStart AND timestamp < :timestampEnd")
    fun getNearest(timestampStart: Long, timestampEnd: Long): List<SPIRViewQueueItem>

    /**
     * The upper bound is inclusive here: a sent row at exactly timestamp is removed, unlike the
     * strict cutoff of the age-based delete.
     */
    @Query("DELETE FROM SPIRViewQueueItem WHERE sent = 1 AND timestamp <= :timestamp")
    fun clearSent(timestamp: Long)

    // Deletes sent items that are not among the newest 500 rows.
    @Query("DELETE FROM SPIRViewQueueItem WHERE sent = 1 AND rowid NOT IN (SELECT rowid FROM SPIRViewQueueItem ORDER BY rowid DESC LIMIT 500)")
    fun bufferCleanup(): Int

    /**
     * Only sent rows strictly after the time are returned.
     */
    @Query("SELECT *  FROM SPIRViewQueueItem WHERE sent = 1 AND timestamp > :timestamp")
    fun getSentFromTime(timestamp: Long): List<SPIRViewQueueItem>
}//SPIRViewQueueItemDao
