/*
 * Room data access for stored alarms: bulk and age-based deletion, lookups by device address,
 * event id or id, and searches for alarms still in the 'Alarming' state. Single-row lookups return
 * lists, so a missing row comes back as an empty list rather than null. Inserts replace a row
 * whose key conflicts, while update and delete find the row by primary key.
 */
package com.brinovan.accurad.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.brinovan.accurad.database.entities.AppAlarm

@Dao
interface AppAlarmDao {

    @Query("DELETE FROM AppAlarm")
    fun deleteAll()

    /**
     * The comparison is strict, so an alarm started exactly at age is kept.
     */
    @Query("DELETE FROM AppAlarm where startedOn < :age")
    fun deleteAllThatAreOlderThan(age: Long)

    @Query("SELECT * FROM AppAlarm")
    fun getAll(): List<AppAlarm>

    @Query("SELECT * FROM AppAlarm where deviceAddress = :address")
    fun getAllForPrd(address: String): List<AppAlarm>

    @Query("SELECT * FROM AppAlarm where eventId = :eventId")
    fun getWithEventId(eventId: Int): List<AppAlarm>

    @Query("SELECT * FROM AppAlarm where id = :id")
    fun getWithId(id: Int): List<AppAlarm>

    /**
     * A row counts as open when stoppedOn is below 1, so a stoppedOn of 0 matches; the other
     * overloads add a category match, a startedOn-before-timestamp limit, or both.
     */
    @Query("SELECT * FROM AppAlarm where deviceAddress = :address and stoppedOn < 1 and dgcResultStatus = 'Alarming'")
    fun getForPrdAndEvent(address: String, eventId: Int): List<AppAlarm>

    @Query("SELECT * FROM AppAlarm where deviceAddress = :address and stoppedOn < 1 and dgcResultStatus = 'Alarming' and startedOn < :timestamp")
    fun getForPrdAndEvent(address: String, eventId: Int, timestamp: Long): List<AppAlarm>

    @Query("SELECT * FROM AppAlarm where deviceAddress = :address and stoppedOn < 1 and dgcResultStatus = 'Alarming' and category = :category")
    fun getForPrdAndEvent(address: String, eventId: Int, category: String): List<AppAlarm>

    @Query("SELECT * FROM AppAlarm where deviceAddress = :address and stoppedOn < 1 and dgcResultStatus = 'Alarming' and category = :category and startedOn < :timestamp")
    fun getForPrdAndEvent(address: String, eventId: Int, category: String, timestamp: Long): List<AppAlarm>

    /**
     * Takes the single row with the highest _id; an empty table gives an empty list.
     */
    @Query("SELECT * FROM AppAlarm WHERE _id = (SELECT max(_id) FROM AppAlarm)")
    fun getLastInserted(): List<AppAlarm>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(appAlarm: AppAlarm)

    @Update
    fun update(appAlarm: AppAlarm)

    @Delete
    fun delete(appAlarm: AppAlarm)

}//AppAlarmDao
