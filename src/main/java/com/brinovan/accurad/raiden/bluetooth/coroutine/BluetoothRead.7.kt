package com.brinovan.accurad.raiden.bluetooth.coroutine

import android.content.Context
import com.brinovan.accurad.raiden.models.datatransferobject.EventSummary
import com.brinovan.accurad.raiden.shared.PrdAllInfo
import com.brinovan.accurad.raiden.shared.PrdUtils
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import com.brinovan.accurad.raiden.shared.notifyEventsHistoryLoaded
import java.text.ParseException

suspend fun readLatestEventSummary(context: Context, prdInfo: PrdAllInfo) {
    // A failed measurement returns before any cached index is touched.
    val latestEventSummary = readMeasurement(EventSummary()) ?: return

    if (isDebug()) {
        log("events summary lastAcknowledgedEventID=${latestEventSummary.lastAcknowledgedEventID}" +
                ", eventsCount=${latestEventSummary.eventsCount}" +
                ", lastEventID=${latestEventSummary.lastEventID}" +
                ", lastEventIndex=${latestEventSummary.lastEventIndex}" +
                ", notAcknowledgedEventCount=${latestEventSummary.notAcknowledgedEventCount}" +
                ", maxEventsCount=${latestEventSummary.maxEventsCount}")
        log("events summary cache data prevLastEventIndex=${prdInfo.prevLastEventIndex}" +
                ", startEventHistoryIndex=${prdInfo.startEventHistoryIndex}" +
                ", remainingEventHistoryIndex=${prdInfo.remainingEventHistoryIndex}")
    }

    val lastEventIndex = latestEventSummary.lastEventIndex

    //validate cache data, reset cache if inconsistent with latest event summary
    if (prdInfo.remainingEventHistoryIndex > lastEventIndex
        || prdInfo.prevLastEventIndex > lastEventIndex
        || prdInfo.startEventHistoryIndex > lastEventIndex) {
        prdInfo.prevLastEventIndex = 0
        prdInfo.startEventHistoryIndex = 0
        prdInfo.remainingEventHistoryIndex = -1
    }

    if (prdInfo.prevLastEventIndex != lastEventIndex) {
        val diff = lastEventIndex - prdInfo.prevLastEventIndex
        // A previous index of 0 counts as no history, which includes the reset above. Example:
        // prev 0 and last 5 give start 4. Otherwise start equals the previous last index.
        prdInfo.startEventHistoryIndex = if (prdInfo.prevLastEventIndex > 0) {
            lastEventIndex - diff
        } else {
            lastEventIndex - 1
        }
        prdInfo.remainingEventHistoryIndex = lastEventIndex
        prdInfo.prevLastEventIndex = lastEventIndex

        PrdUtils.getLatestEvents(context)
    }

    // The summary is stored even when no new events were fetched.
    prdInfo.eventSummary = latestEventSummary
}

suspend fun readLastEventSummary(context: Context, prdInfo: PrdAllInfo) {
    val latestEventSummary = readMeasurement(EventSummary()) ?: return

    val initAlarmRead = initialAlarmRead(context)

    if (isDebug()) {
        log("events summary lastAcknowledgedEventID=${latestEventSummary.lastAcknowledgedEventID}" +
                ", eventsCount=${latestEventSummary.eventsCount}" +
                ", lastEventID=${latestEventSummary.lastEventID}" +
                ", lastEventIndex=${latestEventSummary.lastEventIndex}" +
                ", notAcknowledgedEventCount=${latestEventSummary.notAcknowledgedEventCount}" +
                ", maxEventsCount=${latestEventSummary.maxEventsCount}")
        log("events summary cache data prevLastEventIndex=${prdInfo.prevLastEventIndex}" +
                ", startEventHistoryIndex=${prdInfo.startEventHistoryIndex}" +
                ", remainingEventHistoryIndex=${prdInfo.remainingEventHistoryIndex}" +
                ", initialAlarmRead=$initAlarmRead")
    }

    // on the initial read only the last events are fetched, wrapping around the 400-entry ring buffer
    val storedPrevLastEventIndex = if (initAlarmRead) {
        (latestEventSummary.lastEventIndex - 2).let { if (it >= 0) it else it + 400 }
    } else {
        prdInfo.prevLastEventIndex
    }

    val storedStartEventHistoryIndex = prdInfo.startEventHistoryIndex
    val storedRemainingEventHistoryIndex = prdInfo.remainingEventHistoryIndex

    val lastEventIndex = latestEventSummary.lastEventIndex

    // Span length across the 400-entry ring, e.g. stored 398 and last 1 gives 1 - 398 + 400 = 3.
    val numberOfEventsRead = (lastEventIndex - storedPrevLastEventIndex).let {
        if (storedPrevLastEventIndex <= lastEventIndex) it else it + 400
    }
    // A rolled-over span is fetched in two parts: stored index up to 399, then from -1 up to the
    // last index.
    val events = if (storedPrevLastEventIndex > lastEventIndex) { //check condition with roll-over case
        PrdUtils.getEventsByIndex(storedPrevLastEventIndex, 399)
    } else {
        PrdUtils.getEventsByIndex(storedPrevLastEventIndex, lastEventIndex)
    }.toMutableList()
    if (storedPrevLastEventIndex > lastEventIndex) {
        events += PrdUtils.getEventsByIndex(-1, lastEventIndex)
    }

    // If the fetched count differs from the expected span, the cache is put back so the next call
    // asks for the same range again. On an initial read the restored prevLastEventIndex is the
    // computed start, not the old cached value.
    if (events.size != numberOfEventsRead) {
        prdInfo.prevLastEventIndex = storedPrevLastEventIndex
        prdInfo.startEventHistoryIndex = storedStartEventHistoryIndex
        prdInfo.remainingEventHistoryIndex = storedRemainingEventHistoryIndex
    } else {
        prdInfo.prevLastEventIndex = latestEventSummary.lastEventIndex
        prdInfo.remainingEventHistoryIndex = latestEventSummary.lastEventIndex
        prdInfo.prevLastEventIndex = latestEventSummary.lastEventIndex
        prdInfo.eventSummary = latestEventSummary
    }

    // The initial-read flag is cleared only once events arrive, so an empty first read keeps the
    // short initial window for the next call.
    if (events.isNotEmpty()) {
        setInitialAlarmRead(context, false)  // false = Events already read
        notifyEventsHistoryLoaded(context, events)
    }
}

@Throws(ParseException::class)
suspend fun readAllEventsFromTimestamp(context: Context, prdInfo: PrdAllInfo) {
    val latestEventSummary = readMeasurement(EventSummary()) ?: return  //return immediately if null

    if (isDebug()) {
        log("events summary lastAcknowledgedEventID=${latestEventSummary.lastAcknowledgedEventID}" +
                ", eventsCount=${latestEventSummary.eventsCount}" +
                ", lastEventID=${latestEventSummary.lastEventID}" +
                ", lastEventIndex=${latestEventSummary.lastEventIndex}" +
                ", notAcknowledgedEventCount=${latestEventSummary.notAcknowledgedEventCount}" +
                ", maxEventsCount=${latestEventSummary.maxEventsCount}")
        log("events summary cache data prevLastEventIndex=${prdInfo.prevLastEventIndex}" +
                ", startEventHistoryIndex=${prdInfo.startEventHistoryIndex}" +
                ", remainingEventHistoryIndex=${prdInfo.remainingEventHistoryIndex}")
    }

    val storedPrevLastEventIndex = prdInfo.prevLastEventIndex
    val storedStartEventHistoryIndex = prdInfo.startEventHistoryIndex
    val storedRemainingEventHistoryIndex = prdInfo.remainingEventHistoryIndex
    val storedLastEventTimestamp = prdInfo.lastEventTimestamp

    val lastEventIndex = latestEventSummary.lastEventIndex
    // last index shifted past the 400-entry ring buffer when it rolled over
    val unrolledLastEventIndex = if (storedPrevLastEventIndex > lastEventIndex) lastEventIndex + 400 else lastEventIndex

    // Equal indices read nothing, so exactly 400 new events since the last read look the same as
    // none. Example: stored 398 and last 2 give unrolled 402 and a count of 4.
    val numberOfEventsRead = if (storedPrevLastEventIndex == lastEventIndex) {
        0
    } else {
        unrolledLastEventIndex - storedPrevLastEventIndex
    }
    val readCount = if (storedPrevLastEventIndex == lastEventIndex) {
        0
    } else {
        // This always equals storedPrevLastEventIndex. The cache is advanced before the fetch and
        // rolled back below if the count falls short.
        prdInfo.startEventHistoryIndex = unrolledLastEventIndex - numberOfEventsRead
        prdInfo.remainingEventHistoryIndex = lastEventIndex
        prdInfo.prevLastEventIndex = lastEventIndex
        PrdUtils.getEventsFromLastTimestamp(context, numberOfEventsRead)
    }
    // The timestamp is restored along with the indices, so a partial read starts again from the
    // same point.
    if (readCount != numberOfEventsRead) {
        prdInfo.prevLastEventIndex = storedPrevLastEventIndex
        prdInfo.startEventHistoryIndex = storedStartEventHistoryIndex
        prdInfo.remainingEventHistoryIndex = storedRemainingEventHistoryIndex
        prdInfo.lastEventTimestamp = storedLastEventTimestamp
    } else {
        prdInfo.eventSummary = latestEventSummary
    }
}
