/*
 * Room data access for AppEventIndicesData rows, read by the prdAddress column; inserts replace on
 * key conflict, while update and delete act on the row with the same primary key.
 */
package com.brinovan.accurad.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.brinovan.accurad.database.entities.AppEventIndicesData

@Dao
interface AppEventIndicesDataDao {

    @Query("SELECT * FROM AppEventIndicesData where prdAddress = :address")
    fun getForPrd(address: String): List<AppEventIndicesData>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(appEventIndicesData: AppEventIndicesData)

    @Update
    fun update(appEventIndicesData: AppEventIndicesData)

    @Delete
    fun delete(appEventIndicesData: AppEventIndicesData)

}//AppEventIndicesDataDao
