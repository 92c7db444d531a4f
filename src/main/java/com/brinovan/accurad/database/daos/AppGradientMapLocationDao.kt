/*
 * Room data access for gradient map locations: deleting all rows or those added before a cutoff,
 * one filtered read, and insert with replace on key conflict.
 */
package com.brinovan.accurad.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.brinovan.accurad.database.entities.AppGradientMapLocation

@Dao
interface AppGradientMapLocationDao {

    @Query("DELETE FROM appGradientMapLocation")
    fun deleteAll()

    @Query("DELETE FROM appGradientMapLocation where addedOn < :age")
    fun deleteAllThatAreOlderThan(age: Long)

    /**
     * The first argument is compared to the prdAddress column, and addedOn must be strictly after
     * the given time.
     */
    @Query("SELECT * FROM appGradientMapLocation WHERE prdAddress = :prdSerialNumber  AND addedOn > :addedOn")
    fun getAll(prdSerialNumber: String, addedOn: Long): List<AppGradientMapLocation>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(appGradientMapLocation: AppGradientMapLocation)

}//AppGradientMapLocationDao
