/*
 * Room DAO that runs an arbitrary SQL query supplied at call time and returns its result read as
 * an Int.
 */
package com.brinovan.accurad.database

import androidx.room.Dao
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery

@Suppress("unused")
@Dao
interface RawExecutorDao {

    @RawQuery
    fun performRawQuery(query: SimpleSQLiteQuery): Int

}// RawExecutorDao
