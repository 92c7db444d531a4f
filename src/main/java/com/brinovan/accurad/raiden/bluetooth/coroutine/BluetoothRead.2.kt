package com.brinovan.accurad.raiden.bluetooth.coroutine

import android.content.Context
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionList
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.EventSummary
import com.brinovan.accurad.raiden.models.datatransferobject.toHmiParams
import com.brinovan.accurad.raiden.shared.PrdUtils
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.util.UUID
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Verify pin code against the one stored in the HMI parameters
 */
fun verifyPinCode(value: Int, completion: (Boolean?) -> Unit) {
    val id = UUID.randomUUID().toString()
    val operation = suspend {
        if (isDebug) log("Verifying pin code, value=$value")

        val hmi = readHmi()?.toHmiParams()
        if (hmi == null) {
            if (isDebug) log("Could not proceed to verification of pin code because hmi is NULL")
            // Null means the HMI could not be read, unlike false for a wrong pin.
            completion(null)
            return@suspend
        }

        // toUInt keeps the bit pattern, so -1 compares as 4294967295.
        val isMatchedPin = hmi.security.pinCode == value.toUInt()

        if (isDebug) {
            when {
                isMatchedPin -> log("Entered pin code is correct")
                else         -> log("Entered pin code does NOT match")
            }
        }

        completion(isMatchedPin)
    }
    registerStreamingPrioritizedOperation(StreamingPrioritizedOperation(id, operation))
}

/**
 * Fetch all events
 */
@Suppress("NAME_SHADOWING")
fun fetchAllEvents(
    context: Context,
    onProgress: ((Pair<Int, List<EventDescriptionLite>>) -> Unit)? = null,
    shouldCancel: () -> Boolean = { false },
    completion: (List<EventDescriptionLite>?) -> Unit
) {
    val id = UUID.randomUUID().toString()
    val operation = suspend {
        if (isDebug) log("Fetching all events")

        val prd = connectedPrdPeripheral()
        val address = prd?.address

        if (address == null) {
            if (isDebug) log("Could not proceed to fetching all events because address is NULL")
            completion(null)
            return@suspend
        }

        val info = PrdUtils.getOrCreatePrdInfo(address)

        val eventsSummary = readMeasurement(EventSummary())
        if (eventsSummary == null) {
            if (isDebug) log("Could not proceed to fetching all events because event summary is NULL")
            completion(null)
            return@suspend
        }

        // Only the lower of the stored count and the capacity is fetched; this same value is the
        // progress denominator.
        var total = min(eventsSummary.maxEventsCount.toInt(), eventsSummary.eventsCount.toInt())
        var items = mutableListOf<EventDescriptionLite>()

        if (shouldCancel()) {
            if (isDebug) log("Could not proceed to fetching all events because it is cancelled")
            completion(null)
            return@suspend
        }

        if (isDebug) log("Number of events to fetch = $total")

        while (total > 0) {
            if (isDebug) log("Remaining events = $total")

            // Reads the chunk that ends at index `total`; each pass moves this end index down by
            // what was received.
            readMeasurement(EventDescriptionList.createFromEndIndex(total))?.let {
                // Entries with id 0 are dropped, so they never count toward `total` or progress.
                val chunk = it.listOfEventDescription
                    .filter { it.id != 0 }
                    .sortedByDescending { it.id }

                items.addAll(chunk)

                // One entry is kept per id, so overlapping chunks do not inflate the list or the
                // progress figure.
                items = items.distinctBy { it.id }.toMutableList()

                total -= chunk.size
            } ?: run {
                if (isDebug) {
                    log("Unable to fetch all events because event description list is NULL")
                    log("Variable remaining will be subtracted by 1")
                    log("Updated remaining variable will be remaining - 1 = ${total - 1}")
                }

                // A failed read skips just one index, so the loop still moves toward zero.
                total -= 1
            }

            // Example: 30 of 120 events gives 25%. Capped at 100; the denominator is at least 1
            // inside this loop.
            val progress = min(
                ((items.size.toFloat() / min(eventsSummary.maxEventsCount.toInt(), eventsSummary.eventsCount.toInt())) * 100).roundToInt(), 100
            )
            if (isDebug) { log("Fetching all events ${progress}% ...") }
            onProgress?.invoke(progress to items.sortedByDescending { it.id })

            // A cancelled fetch completes with null; partial results reach the caller only through
            // onProgress.
            if (shouldCancel()) {
                if (isDebug) log("Fetching all events is cancelled")
                completion(null)
                return@suspend
            }

            // When 1.5 s or more has passed since the last dose read, the watchdog runs between
            // chunks, then runningWatchdog is cleared.
            if (System.currentTimeMillis() - lastDoseRead >= 1500) {
                runWatchdog(context, info)
                runningWatchdog = false
            }
        }

        val sortedItems = items.distinctBy { it.id }.sortedByDescending { it.id }

        if (isDebug) {
            log("Successfully fetched all events, size=${sortedItems.size}")
            log("First event = ${sortedItems.firstOrNull()}")
            log("Last event = ${sortedItems.lastOrNull()}")
        }

        completion(sortedItems)
        log("fetchAllEvents finished")
    }
    registerStreamingPrioritizedOperation(StreamingPrioritizedOperation(id, operation))
}

/**
 * Fetch display unit of measure
 *
 * Fetch display unit of measure, according to HMI parameter
 */
fun fetchDisplayUnitOfMeasure(completion: (DoseMeasureUnit?) -> Unit) {
    val id = UUID.randomUUID().toString()
    val operation = suspend {
        if (isDebug) log("Fetching display unit of measure")

        val unit = readHmi()?.toHmiParams()

        if (isDebug && unit == null) {
            log("Could not return display unit of measure because HMI is NULL")
        }

        // Null when the HMI could not be read.
        completion(unit?.display?.unit)
    }
    registerStreamingPrioritizedOperation(StreamingPrioritizedOperation(id, operation))
}
