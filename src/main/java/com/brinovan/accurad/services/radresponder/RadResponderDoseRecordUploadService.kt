/*
 * Keeps one process-wide FIFO of dose readings and uploads them one at a time. Enqueuing drops
 * readings whose collection date is already queued, sorts the rest by index, appends them and
 * calls activate, which sets the active flag under the queue lock so only one send chain runs.
 * Each step of the chain runs on an IO coroutine: it peeks the head, requires a selected event and
 * a valid or refreshable token, and sends it. On success the head is removed, the stored dose
 * record index is updated and the next reading is sent. On failure the same reading is retried
 * after 10 seconds. The chain clears the flag when it stops, so a later enqueue or
 * activateRadresponderService restarts it.
 */
package com.brinovan.accurad.services.radresponder

import android.content.Context
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.raiden.models.datatransferobject.serialNumberText
import com.brinovan.accurad.richie.radresponder.hasRadresponderHostConnection
import com.brinovan.accurad.richie.radresponder.refreshDoseRateToken
import com.brinovan.accurad.richie.radresponder.sendDoseRecords
import com.brinovan.accurad.richie.radresponder.models.RadResponderDoseReading
import com.brinovan.accurad.richie.shared.drEvent
import com.brinovan.accurad.richie.shared.drRefreshToken
import com.brinovan.accurad.richie.shared.isDrAccessTokenValid
import com.brinovan.accurad.services.setDoseRecordIndex
import com.brinovan.accurad.shared.DebugUtil
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

const val RADRESPONDER_LOGGER_NAME = "RadResponder"
/**
 * Set on the first enqueue; until then log writes nothing.
 */
private var debugUtil: DebugUtil? = null

private fun log(message: String) {
    debugUtil?.writeLog(RADRESPONDER_LOGGER_NAME, message)
}

/**
 * Every access locks on the queue itself, which also guards the active flag's check-and-set in
 * activate.
 */
private val queue: Queue<RadResponderDoseReading> = LinkedList()

private class RadResponderDoseRecordUploadService() {
    companion object {
        /**
         * Volatile so the IO threads running the chain see changes to the flag; it stays true for
         * the whole chain, including retry waits.
         */
        @Volatile
        private var isActive = false

        fun isActive() = isActive

        fun setActive(active: Boolean) {
            isActive = active
        }
    }
}

/**
 * Each request carries a single reading, and the upload-issue flag is set to the inverse of the
 * result.
 */
private fun sendReading(context: Context, serialNumber: String, reading: RadResponderDoseReading) {
    log("sendReading=$reading")
    sendDoseRecords(serialNumber, listOf(reading)) { result ->
        log("sendReading sendDoseRecords result=$result")
        setHasRadResponderDoseUploadIssue(!result)
        if (result) {
            try {
                // This removes the head rather than this exact reading, and an exception from an
                // empty queue is ignored.
                synchronized(queue) { queue.remove() }
            } catch (e: Exception) {}
            // A reading with a null index stores 0 as the dose record index.
            val index = reading.index ?: 0
            setDoseRecordIndex(context, index)
            sendOldestRecord(context)
        }
        else {
            // Retry the same record after a short pause
            val backgroundScope = CoroutineScope(Dispatchers.IO)
            backgroundScope.launch {
                delay(10000L)
                sendOldestRecord(context)
            }
        }
    }
}

private fun sendOldestRecord(context: Context) {
    val backgroundScope = CoroutineScope(Dispatchers.IO)
    backgroundScope.launch {
        // Peeking and clearing the flag share the lock that enqueue and activate use. A reading
        // added just before is seen here, and one added after finds the flag false and restarts
        // the chain.
        val oldestReading = synchronized(queue) {
            queue.peek().also { if (it == null) RadResponderDoseRecordUploadService.setActive(false) }
        }
        if (oldestReading == null)
        {
            log("sendOldestRecord nothing to send")
            return@launch
        }
        log("sendOldestRecord found record")
        // Without a selected event the chain stops but keeps its readings queued.
        val event = drEvent
        if (event == null) {
            RadResponderDoseRecordUploadService.setActive(false)
            log("sendOldestRecord no selected event")
            return@launch
        }
        val serialNumber = connectedPrdInfo.about.device.serialNumberText()
        val isTokenValid = isDrAccessTokenValid()
        val hasRefreshToken = drRefreshToken.isNotEmpty()
        log("sendOldestRecord isTokenValid=$isTokenValid, hasRefreshToken=$hasRefreshToken, event=${event.name}")
        // A valid access token is used directly; otherwise a refresh is tried; with neither, the
        // chain stops without flagging an upload issue.
        if(isTokenValid) {
            sendReading(context, serialNumber, oldestReading)
        }
        else if(hasRefreshToken) {
            refreshDoseRateToken(context) { result->
                log("sendOldestRecord refreshDoseRateToken=$result")
                if(result) {
                    sendReading(context, serialNumber, oldestReading)
                }
                else {
                    RadResponderDoseRecordUploadService.setActive(false)
                    setHasRadResponderDoseUploadIssue(true)
                }
            }
        }
        else {
            RadResponderDoseRecordUploadService.setActive(false)
        }
    }
}

private fun activate(context: Context)
{
    synchronized(queue) {
        // Checking and setting the flag under one lock means concurrent callers start only one
        // chain.
        if(RadResponderDoseRecordUploadService.isActive()) return
        RadResponderDoseRecordUploadService.setActive(true)
    }
    log("activate")
    sendOldestRecord(context)
}

fun enqueueRadResponderReadings(context: Context, doseRecords: List<RadResponderDoseReading>)
{
    if(debugUtil == null) {
        debugUtil = DebugUtil.getInstance(context)
    }
    val newDoseRecords: MutableList<RadResponderDoseReading> = mutableListOf()
    for (doseRecord in doseRecords) {
        // Duplicates are checked only against the queue, not within doseRecords itself or against
        // readings already sent and removed.
        val existingRecord = synchronized(queue) {
            queue.find { item ->
                item.collectionDate == doseRecord.collectionDate
            }
        }
        if (existingRecord == null) {
            newDoseRecords.add(doseRecord)
        }
    }
    newDoseRecords.forEach {
        log("enqueueRadResponderReadings $it")
    }
    val sortedList = newDoseRecords
        .sortedWith(Comparator { o1, o2 ->
            compareValues(o1.index, o2.index)
        })
    val hasQueued = synchronized(queue) {
        queue.addAll(sortedList)
        // This is true whenever the queue holds anything, even if nothing new was added; activate
        // then returns at once if a chain is already running.
        queue.isNotEmpty()
    }
    if(hasQueued) activate(context)
}

fun hasBufferedData(): Boolean
{
    // A reading in flight still counts, since it is removed only after a successful upload.
    return synchronized(queue) { queue.size > 0 }
}

fun activateRadresponderService(context: Context)
{
    // Restarts a chain that stopped for lack of an event or token; does nothing if one is running.
    activate(context)
}

fun checkRadresponderHostConnection()
{
    // The upload-issue flag is set from host reachability alone, replacing whatever the last
    // upload result set.
    hasRadresponderHostConnection { result ->
        log("checkRadresponderHostConnection hasConnection=$result")
        setHasRadResponderDoseUploadIssue(!result)
    }
}
