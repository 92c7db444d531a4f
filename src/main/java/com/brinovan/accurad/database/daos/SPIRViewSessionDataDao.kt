/*
 * Room data access for SPIRViewSessionData rows: reads the row with the largest id or a given id,
 * clears the table, and does single-row insert, update and delete. Lookups return lists that are
 * empty when nothing matches, and insert replaces any row whose key conflicts.
 */
package com.brinovan.accurad.database.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.brinovan.accurad.database.entities.SPIRViewSessionData

@Dao
interface SPIRViewSessionDataDao {

    @Query("SELECT * FROM SPIRViewSessionData WHERE id = (SELECT max(id) FROM SPIRViewSessionData)")
    fun getLatest() : List<SPIRViewSessionData>

    /**
     * Matches the id column, the session's day as getSession makes it.
     */
    @Query("SELECT * FROM SPIRViewSessionData WHERE id = :id")
    fun getWithId(id: Long): List<SPIRViewSessionData>

    @Query("DELETE FROM SPIRViewSessionData")
    fun clear()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(spirViewSessionData: SPIRViewSessionData)

    @Update
    fun update(spirViewSessionData: SPIRViewSessionData)

    @Delete
    fun delete(spirViewSessionData: SPIRViewSessionData)

}//SPIRViewSessionDataDao
