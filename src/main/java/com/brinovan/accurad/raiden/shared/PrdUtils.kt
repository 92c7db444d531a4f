/*
 * Keeps per-peripheral PrdAllInfo records in a map keyed by address and loads event history from
 * the connected peripheral over Bluetooth. The index-based loaders walk downward from
 * remainingEventHistoryIndex toward startEventHistoryIndex, sending one readMeasurement request
 * per step. They sort each reply by descending id and pass the collected list to
 * notifyEventsHistoryLoaded. getEventsFromLastTimestamp instead requests date ranges running from
 * the stored last event timestamp to the peripheral's measurement time. Reads and writes of the
 * index fields on the shared PrdAllInfo are how the loaders know what is still unread.
 */
package com.brinovan.accurad.raiden.shared

import android.content.Context
import com.brinovan.accurad.raiden.bluetooth.coroutine.addDispatcherJob
import com.brinovan.accurad.raiden.bluetooth.coroutine.bluetoothScope
import com.brinovan.accurad.raiden.bluetooth.coroutine.connectedPrdPeripheral
import com.brinovan.accurad.raiden.bluetooth.coroutine.readMeasurement
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionList
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.EventsInDateRange
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState
import com.brinovan.accurad.raiden.models.datatransferobject.toByteArray
import com.brinovan.accurad.raiden.models.datatransferobject.toDateTime
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdDateTime
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Shared by all the functions here; entries are added only through getOrCreatePrdInfo.
 */
internal var prds: MutableMap<String, PrdAllInfo> = mutableMapOf()

fun PrdAllInfo.isInAlarmState(): Boolean {
    listOf(
            SystemState.SYSTEM_STATE_LOW_ALARM.value,
            SystemState.SYSTEM_STATE_HIGH_ALARM.value,
            SystemState.SYSTEM_STATE_DANGER.value,
            SystemState.SYSTEM_STATE_DOSE_ALARM.value,
            SystemState.SYSTEM_STATE_DOSE_DANGER.value
    ).forEach {
        // The state is a bitmask, so a state with several bits set counts as an alarm when any one
        // of its bits matches any of the five alarm flags.
        if ((sedPrd15KevMergedMeasurementBattery.state and it) > 0) {
            return true
        }
    }
    return false
}

class PrdUtils {
    companion object {

        /**
         * The first lookup for an address stores an empty PrdAllInfo, and later lookups return
         * that same instance, so field changes persist between calls.
         */
        fun getOrCreatePrdInfo(address: String): PrdAllInfo {
            val prdInfo =
                prds.getOrPut(address) { PrdAllInfo() }

            return prdInfo
        }

        /**
         * Returns right away when no peripheral or address is available or nothing remains to
         * load; otherwise it launches the load in bluetoothScope, registers the job with
         * addDispatcherJob, and returns before any event arrives.
         */
        fun getEventsFromPrd(context: Context) {
            val peripheral = connectedPrdPeripheral() ?: return
            val address = peripheral.address ?: return
            val prdInfo = getOrCreatePrdInfo(address)

            if (isDebug())
                log("events getEventsFromPrd ${prdInfo.startEventHistoryIndex} to ${prdInfo.remainingEventHistoryIndex}")

            if (prdInfo.startEventHistoryIndex >= prdInfo.remainingEventHistoryIndex)
                return

            addDispatcherJob(bluetoothScope.launch {
                val eventsList = ArrayList<EventDescriptionLite>()

                val startI = prdInfo.remainingEventHistoryIndex
                // Checked again inside the job because it runs later, and another loader may have
                // lowered remainingEventHistoryIndex in the meantime; in that case an empty list
                // is reported.
                if (startI <= prdInfo.startEventHistoryIndex) {
                    prdInfo.remainingEventHistoryIndex -= eventsList.size
                    notifyEventsHistoryLoaded(context, eventsList)
                    return@launch
                }

                var endI = startI
                // Each request asks for a chunk that ends at endI and is bounded by the start
                // index. With start 0 and remaining 10, replies of 4, 4 and 2 events move endI
                // from 10 to 6, 2 and 0, and the loop ends with 10 events.
                do {
                    readMeasurement<EventDescriptionList>(
                        EventDescriptionList.chunkRequest(endI, prdInfo.startEventHistoryIndex)
                    )?.let {
                        val eventsDescriptions = it.listOfEventDescription
                        // An empty reply sets endI to the start index, and subtracting zero leaves
                        // it there, so the loop condition fails.
                        if (eventsDescriptions.isEmpty()) endI = prdInfo.startEventHistoryIndex
                        if (eventsDescriptions.size > 1) {
                            // Sorts the reply in place so the highest id comes first within each
                            // chunk.
                            eventsDescriptions.sortByDescending { e -> e.id }
                        }

                        eventsList.addAll(eventsDescriptions)

                        endI -= eventsDescriptions.size
                    } ?: break
                } while (endI > prdInfo.startEventHistoryIndex)

                // Lowered only by the number of events received, so after a null reply breaks the
                // loop the unread part stays available for a later call.
                prdInfo.remainingEventHistoryIndex -= eventsList.size

                notifyEventsHistoryLoaded(context, eventsList)
            })
        }

        /**
         * Get latest events.
         *
         * There is zero or one event description at every request.
         * We keep remaining to fetch event history index in prdInfo.
         *
         * [context] is passed on to the history loaded notification.
         */
        internal suspend fun getLatestEvents(context: Context) {
            // Runs in the caller's coroutine and requests one event per step, working down from
            // remainingEventHistoryIndex to startEventHistoryIndex.
            val peripheral = connectedPrdPeripheral() ?: return
            val address = peripheral.address ?: return
            val prdInfo = getOrCreatePrdInfo(address)

            log("events getLatestEvents start=${prdInfo.startEventHistoryIndex}, index=${prdInfo.remainingEventHistoryIndex}")

            if (prdInfo.startEventHistoryIndex >= prdInfo.remainingEventHistoryIndex)
                return

            val eventsList = ArrayList<EventDescriptionLite>()

            val startI = prdInfo.remainingEventHistoryIndex
            if (startI <= prdInfo.startEventHistoryIndex) {
                prdInfo.remainingEventHistoryIndex = prdInfo.startEventHistoryIndex
                notifyEventsHistoryLoaded(context, eventsList)
                return
            }

            var endI = startI
            do {
                readMeasurement<EventDescriptionList>(
                    EventDescriptionList.createOneFromEndIndex(endI)
                )?.let {
                    val eventsDescriptions = it.listOfEventDescription
                    if (eventsDescriptions.isEmpty()) endI = prdInfo.startEventHistoryIndex
                    if (eventsDescriptions.size > 1) {
                        eventsDescriptions.sortByDescending { e -> e.id }
                    }

                    eventsList.addAll(eventsDescriptions)

                    endI -= eventsDescriptions.size
                } ?: break
            } while (endI > prdInfo.startEventHistoryIndex)

            // Marks the whole range as loaded, even when the loop stopped early on a null reply,
            // unlike getEventsFromPrd.
            prdInfo.remainingEventHistoryIndex = prdInfo.startEventHistoryIndex

            notifyEventsHistoryLoaded(context, eventsList)
        }

        /**
         * Get events from index range.
         *
         * [start] and [end] are indices from the peripheral.
         */
        internal suspend fun getEventsByIndex(start: Int, end: Int): MutableList<EventDescriptionLite> {
            // Reads the peripheral directly and leaves PrdAllInfo untouched; it stops when endI
            // reaches start.
            log("events getEventsByIndex start=$start, end=$end")

            val eventsList = ArrayList<EventDescriptionLite>()

            // An empty or inverted range returns an empty list without sending any request.
            if (end <= start) return eventsList

            var endI = end
            do {
                readMeasurement<EventDescriptionList>(
                    EventDescriptionList.createSingleFromEndIndex(endI)
                )?.let {
                    val eventsDescriptions = it.listOfEventDescription
                    // A null or empty event list ends the loop by setting endI to start, while a
                    // null reply breaks out at once.
                    if (eventsDescriptions.isNullOrEmpty()) endI = start
                    if (eventsDescriptions != null) {
                        if (eventsDescriptions.size > 1) {
                            eventsDescriptions.sortByDescending { e -> e.id }
                        }

                        eventsList.addAll(eventsDescriptions)

                        endI -= eventsDescriptions.size
                    }
                } ?: break
            } while (endI > start)

            return eventsList
        }

        /**
         * Get events between time stamp of last event and prd date time.
         */
        internal suspend fun getEventsFromLastTimestamp(
            context: Context, recordSize: Int = 3
        ): Int {
            // A var because the de-duplication step replaces the list with a new one.
            var eventsList: MutableList<EventDescriptionLite> = arrayListOf()

            val peripheral = connectedPrdPeripheral()
            peripheral?.let {
                val prdInfo = getOrCreatePrdInfo(peripheral.address)
                // The peripheral's time zone from its HMI parameters is used both to format dates
                // and to convert device dates.
                val timeZone = toPrdTimeZone(
                    prdInfo.hmiParams.dateTime.timezone
                ).timeZone
                // The date of the latest measurement stands for the peripheral's current time and
                // ends every requested range.
                val prdDate = prdInfo.sedPrd15KevMergedMeasurementBattery
                    .sedPrd15Kev.measurement.dateTime.toDate(timeZone)

                val dateTimeFormatServer =
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                dateTimeFormatServer.timeZone = timeZone

                val calendar = Calendar.getInstance(
                    TimeZone.getTimeZone("UTC")
                )
                calendar.timeInMillis = prdInfo.lastEventTimestamp
                val lastDate =
                    dateTimeFormatServer.format(calendar.time)

                log(
                    "getEventsFromLastTimestamp recordSize=$recordSize, start=$lastDate, " +
                        "end=" + dateTimeFormatServer.format(prdDate)
                )

                // Formatting and parsing with the same formatter gives back the last event time,
                // which starts the first range; if parsing yields null, nothing is requested and 0
                // is returned.
                dateTimeFormatServer.parse(lastDate)?.let { it ->
                    var remainingRecords = recordSize
                    var nextDatePrd = it.toPrdDateTime()
                    var finishPrdDate = prdDate.toPrdDateTime()

                    // Each request sends a two-entry event array; reply entries whose id is not
                    // positive are dropped as empty slots.
                    while (remainingRecords > 0) {
                        var eventsDescriptions: Array<EventDescriptionLite>
                        readMeasurement<EventsInDateRange>(
                            EventsInDateRange(
                                listOfEventDescription = arrayOf(
                                    EventDescriptionLite(),
                                    EventDescriptionLite()
                                ),
                                begin = nextDatePrd.toDateTime().toByteArray(),
                                end = finishPrdDate.toDateTime().toByteArray()
                            )
                        )?.let { eventsInDateRange ->
                            eventsDescriptions = eventsInDateRange.listOfEventDescription.filter { ev ->
                                ev.id > 0
                            }.toTypedArray()

                            val previousSize = eventsList.size
                            eventsList.addAll(eventsDescriptions)

                            // de-duplicate
                            eventsList = eventsList.distinctBy { e -> e.id } as MutableList<EventDescriptionLite>

                            if (eventsDescriptions.size > 1) {
                                eventsDescriptions.sortByDescending { e -> e.id }
                            }

                            eventsDescriptions.firstOrNull()?.let { eventDescription ->
                                val lastEventDate = eventDescription.end.toDate(timeZone)
                                // within one day of the prd date, continue from the event end, else from its begin
                                nextDatePrd =
                                    if (abs(prdDate.time - lastEventDate.time) < 86400000L) {
                                        lastEventDate.toPrdDateTime()
                                    } else {
                                        eventDescription.begin.toDate(timeZone).toPrdDateTime()
                                    }
                            }

                            // Counts distinct events only: with recordSize 3, a first reply of 2
                            // new events leaves 1 to fetch.
                            remainingRecords = recordSize - eventsList.size
                            // A reply that adds no new id would repeat the same range forever, so
                            // the loop stops.
                            if (eventsList.size == previousSize) remainingRecords = 0

                        } ?: run {
                            // A null reply costs two records, so with the default recordSize of 3
                            // two failed requests end the loop.
                            remainingRecords -= 2
                        }
                    }
                }
            }

            // Sorts across all replies, since each reply was sorted only within itself.
            if (eventsList.size > 1) {
                eventsList.sortByDescending { e -> e.id }
            }

            log("getEventsFromLastTimestamp records=${eventsList.size}")

            // Unlike the index loaders, this one sends no notification when nothing was found;
            // callers can tell from the returned count.
            if (eventsList.isNotEmpty())
                notifyEventsHistoryLoaded(context, eventsList)

            return eventsList.size
        }
    }
}
