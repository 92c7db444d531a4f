/*
 * Saves one data item as a sendable queue row for its session, trims the buffer through the DAO
 * and updates the shared unsent counter, all on the caller's thread.
 */
package com.brinovan.accurad.services.spirview

import android.content.Context
import com.brinovan.accurad.database.entities.SPIRViewQueueItem
import java.util.Date

// store the data in the queue and trim the buffer
internal class SPIRViewQueueDataCoroutine(
    private val context: Context,
    private val index: Int,
    private val filename: String,
    private val data: String,
    private val prdDate: Date,
    private val sessionName: String
) {
    fun execute() {
        val db = getDb(context)
        // With no database, nothing is inserted and unsent is unchanged.
        val dao = db?.spirViewQueueItemDao() ?: return
        dao.insert(
            SPIRViewQueueItem(
                index = index,
                fileName = filename,
                value = data,
                timestamp = prdDate.time,
                shouldSend = true,
                sessionName = sessionName
            )
        )
        val deleted = dao.bufferCleanup()
        unsent += 1
        // The net change is one minus the rows trimmed: unsent 5 with 2 deleted becomes 4.
        unsent -= deleted
        log("queueData session=$sessionName, index=$index, unsent=$unsent, deleted=$deleted")
    }
}
