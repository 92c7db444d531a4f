/*
 * Uploads app-originated alarms as events, each into the session that getSession returns for the
 * alarm's time zone and end time. Each event needs a record index. It is one past the nearest
 * queued item plus the alarm's list position, or else the session's next index when the device
 * clock is within ten minutes of the alarm's end; otherwise that alarm is skipped. The session's
 * event counter is advanced and saved before the records are built, and isSendingEvent is cleared
 * at the end.
 */
package com.brinovan.accurad.services.spirview

import android.content.Context
import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.raiden.models.datatransferobject.idSystem
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal suspend fun sendEventsToSPIRViewSession(list: List<AppAlarm>, context: Context) {
    val prdInfo = connectedPrdInfo
    log("sendEventsToSPIRView ${list.size}")
    if (list.isNotEmpty()) {
        val systemId = prdInfo.about.device.idSystem()
        val timeZone = prdInfo.hmiParams.dateTime.timezone.toPrdTimeZone().timeZone
        val device = prdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement
        val timestamp = device.dateTime.toDate(timeZone)
        // Reinterpret the device's local time as UTC
        val deviceTimestampFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        // Formatting in the device zone and parsing the same text as UTC shifts the time by the
        // zone offset, so 12:00 in UTC+2 reads back as 12:00 UTC.
        deviceTimestampFormat.timeZone = timeZone
        val parsed = deviceTimestampFormat.format(timestamp)
        val timestampFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        timestampFormat.timeZone = TimeZone.getTimeZone("UTC")
        timestampFormat.parse(parsed)?.let { ts ->
            list.filter { it.isFromApp }.forEachIndexed { i, alarm ->
                getSession(context, alarm.timeZoneIndex.toPrdTimeZone().timeZone, alarm.timestampEnd) {
                    if (it != null) {
                        // Place the event after the nearest queued item, offset by its position in the list
                        var index = -1
                        // For example, a nearest queued index of 41 for the third filtered alarm
                        // (i = 2) gives 44.
                        getDb(context)?.spirViewQueueItemDao()?.getNearest(alarm.timestamp, alarm.timestampEnd)?.firstOrNull()?.let { db ->
                            index = db.index + 1 + i
                        }
                        // Captured before the increment below, so the event report uses the
                        // pre-increment value.
                        val eventIndex = it.eventIndex
                        // 10 * 60 * 1000 is ten minutes in milliseconds, compared against the
                        // alarm's end time.
                        if (index < 0 && Math.abs(ts.time - alarm.timestampEnd) < 10 * 60 * 1000) {
                            index = it.index
                            it.index += 1
                        }
                        if (index < 0) {
                            isSendingEvent = false
                            return@getSession
                        }
                        it.eventIndex += 1
                        saveSession(context, it)
                        // One event per file
                        val record = alarm.buildSPIRViewUsrRecord(context, index, it.start) ?: return@getSession
                        val measureValues = alarm.buildSPIRViewMeasureValues(context) ?: return@getSession
                        val eventReport = alarm.buildSPIRViewEventReport(context, eventIndex, it.start) ?: return@getSession
                        queueData(context, index, record + measureValues + eventReport, "${PriorityDataType.CreateEvents.ordinal}_${systemId}_${Date().toFileTime()}_${alarm.eventId}.sql", it.name, alarm.timestampEnd.toDate(timeZone))
                    }
                }
            }
        }
    }

    isSendingEvent = false
}
