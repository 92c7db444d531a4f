/*
 * Room data access for dose rate rows tagged with device id, event id, session id and two times,
 * timestamp and addedOn. Reads cover the newest row, per-device time windows, counts and sums.
 * Deletes prune by age or by session prefix. Range queries use strict bounds on both ends, so rows
 * exactly at a bound are left out.
 */
package com.brinovan.accurad.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.brinovan.accurad.database.entities.DoseRate

@Dao
interface DoseRateDao {

    /**
     * Returns the newest row by _id across all devices, or an empty list when the table is empty.
     */
    @Query("SELECT * FROM doseRate ORDER BY _id DESC LIMIT 1")
    fun getLast(): List<DoseRate>

    @Query("SELECT * FROM doseRate WHERE deviceId = :prdAddress AND eventId = :eventId AND timestamp > :timestampStart")
    fun getForPrdEvent(prdAddress: String, eventId: Int, timestampStart: Long): List<DoseRate>

    @Query("DELETE FROM doseRate")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(doseRate: DoseRate)

    /**
     * Unlike the single insert, this uses Room's default abort strategy, so a key conflict throws
     * instead of replacing.
     */
    @Insert
    fun insert(doseRates: List<DoseRate>)

    @Query("DELETE FROM doseRate where timestamp < :age")
    fun deleteAllThatAreOlderThan(age: Long)

    /**
     * Filters on addedOn rather than timestamp, still exclusive at both ends.
     */
    @Query("SELECT * FROM doseRate WHERE deviceId = :address AND addedOn > :start AND addedOn < :end")
    fun getByAddedOn(address: String, start: Long, end: Long): List<DoseRate>

    /**
     * Sums across every device, unlike the per-device queries here.
     */
    @Query("SELECT SUM(doseRate) FROM doseRate WHERE timestamp > :timestampStart AND timestamp < :timestampEnd")
    fun getTotalForRange(timestampStart: Long, timestampEnd: Long): Int

    @Query("SELECT COUNT(_id) FROM doseRate WHERE deviceId = :address AND timestamp > :timeStart AND timestamp < :timeEnd")
    fun getCountForRange(address: String, timeStart: Long, timeEnd: Long): Int

    @Query("SELECT * FROM doseRate WHERE deviceId = :address AND timestamp > :timestampStart AND timestamp < :timestampEnd")
    fun getRange(address: String, timestampStart: Long, timestampEnd: Long): List<DoseRate>

    @Query("SELECT * FROM doseRate WHERE deviceId = :address AND timestamp > :timeStart AND timestamp < :timeEnd")
    fun getRangeForGraph(address: String, timeStart: Long, timeEnd: Long): List<DoseRate>

    /**
     * The default empty prefix turns off the session filter and gives the device's newest row;
     * with prefix "A1", only session ids starting with "A1" match.
     */
    @Query("SELECT * FROM doseRate WHERE deviceId = :address AND (:sessionIdStartsWith = '' OR sessionId LIKE :sessionIdStartsWith || '%') ORDER BY _id DESC LIMIT 1")
    fun getLatestDoseRateBy(address: String, sessionIdStartsWith: String = ""): List<DoseRate>

    @Update
    fun update(doseRate: DoseRate)

    /**
     * The trailing wildcard matches sessionId values that start with the text; empty text deletes every
     * row with a non-null sessionId.
     */
    @Query("DELETE FROM doseRate WHERE sessionId LIKE :sessionIdStartsWith || '%'")
    fun deleteAllWithSessionIdThatStartsWith(sessionIdStartsWith: String)

    @Delete
    fun delete(doseRate: DoseRate)

}//DoseRateDao
