/*
 * Imports a device's event log as alarms. On an IO coroutine it walks the given events newest id
 * first and converts each begin and end from the event's own time zone to UTC instants. It drops
 * events whose times are unset or implausible. For each finished event shorter than a day it
 * inserts or updates an AppAlarm and, when app data applies, a matching DoseRate row. Events with
 * unreliable end times are remembered by position so that the device's prevLastEventIndex can be
 * moved back after the loop for re-loading; the index is then saved, listeners are notified and
 * the collected alarms go to supervision.
 */
package com.brinovan.accurad.services

import com.brinovan.accurad.database.entities.AppAlarm
import com.brinovan.accurad.database.entities.DoseRate
import com.brinovan.accurad.events.resetAlarmGroupFilter
import com.brinovan.accurad.models.toAlarmCategory
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import com.brinovan.accurad.raiden.models.datatransferobject.nameText
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone
import com.brinovan.accurad.raiden.shared.PrdUtils
import com.brinovan.accurad.raphael.models.AlarmCategory
import com.brinovan.accurad.shared.notifyOnAlarmsItemsLoaded
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Returns the launched Job at once, and all work, including every DAO call, runs later on
 * Dispatchers.IO, so callers cannot assume alarms are stored when this returns.
 */
internal fun PrdDataService.launchLoadEvents(
        address: String,
        events: List<EventDescriptionLite>,
        prdName: String
    ) =
        CoroutineScope(Dispatchers.IO).launch {
            val service = this@launchLoadEvents
            // Collects every alarm inserted or updated in this run, in descending id order, for
            // sendEventsToSupervision at the end.
            val alarms = ArrayList<AppAlarm>()
            // Holds index + 1 of events whose end time was clamped, so position 1 is the newest
            // event; only the largest value is used after the loop.
            val invalidTimeIndices = ArrayList<Int>()
            var lastEventTime = 0L
            val prdInfo = PrdUtils.getOrCreatePrdInfo(address)
            // SimpleDateFormat is not thread-safe, so this UTC formatter stays local to the
            // coroutine.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val prdTimeZone = prdInfo.hmiParams.dateTime.timezone.toPrdTimeZone()
            val timeZone = prdTimeZone.timeZone
            // The device's own clock, read from its latest measurement in the device's configured
            // zone, is the reference for every plausibility window below, not the phone clock.
            val currentPrdTime = prdInfo.sedPrd15KevMergedMeasurementBattery.sedPrd15Kev.measurement.dateTime.toDate(timeZone).time
            val currentPhoneTime = Date()

            log("loadEvents count=${events.size}, prdName=${prdName}, address=${address}, currentPrdTime=${currentPrdTime} (${sdf.format(Date(currentPrdTime))}), ")
            // The index given to the lambda is the position in this newest-first order, not the
            // event id.
            events.sortedByDescending { it.id }.forEachIndexed { index, eventLite ->
                val eventId = eventLite.id.toString()
                val eventTimeZone = eventLite.timeZoneIndex.toPrdTimeZone()
                // A per-event formatter in the event's recorded zone; its strings only feed the
                // log.
                val sdfTimeZone = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                sdfTimeZone.timeZone = eventTimeZone.timeZone
                val beginTimeImportedTimeZone = eventLite.begin.toDate(eventTimeZone.timeZone)
                val endTimeImportedTimeZone = eventLite.end.toDate(eventTimeZone.timeZone)
                val beginTimeStampTimeZone = sdfTimeZone.format(beginTimeImportedTimeZone).toString()
                val endTimeStampTimeZone = sdfTimeZone.format(endTimeImportedTimeZone).toString()
                val beginTimeStampUtc = sdf.format(beginTimeImportedTimeZone).toString()
                val endTimeStampUtc = sdf.format(endTimeImportedTimeZone).toString()
                // Formatting in UTC and parsing back yields Date values for the same instants;
                // endTimeUtc is var because it may be clamped below.
                var beginTimeUtc = sdf.parse(beginTimeStampUtc)
                var endTimeUtc = sdf.parse(endTimeStampUtc)
                log("events prdModel=${prdInfo.about.device.nameText()}, " +
                        " id=${eventLite.id}, type=${eventLite.type}, dose=${eventLite.max_DoseRate_uSv_h}, timeZone=${eventTimeZone}, " +
                        "beginTz=${beginTimeStampTimeZone}, endTz=${endTimeStampTimeZone}, beginUtc=${beginTimeStampUtc}, endUtc=${endTimeStampUtc}")

                // Matches a plausible begin with an implausible end: the begin is after
                // defaultPrdTime and within 20736000000 ms (240 days) of device time, while the
                // end is that far or farther. For example, a begin one hour before device time
                // with an end years away falls here.
                if (beginTimeUtc.time > service.defaultPrdTime && abs(currentPrdTime - beginTimeUtc.time) < 20736000000L &&
                    abs(currentPrdTime - endTimeUtc.time) >= 20736000000L) {
                    // The end becomes begin + 2000 ms, so the event keeps a two-second span and
                    // passes the later checks.
                    endTimeUtc = sdf.parse(sdf.format(Date(beginTimeUtc.time + 2000)))
                    // The event is also marked for re-loading only if its begin lies within 300000
                    // ms (five minutes) of device time or the device reports a dose-rate alarm.
                    if (abs(currentPrdTime - beginTimeUtc.time) < 300000L || prdInfo.hasDoseRateAlarm()) {
                        invalidTimeIndices.add(index + 1)
                    }
                }
                // Taking min and max keeps the start no later than the end even if the device
                // reported them swapped.
                val timestampStart = min(beginTimeUtc.time, endTimeUtc.time)
                val timestampEnd = max(beginTimeUtc.time, endTimeUtc.time)

                // Skips records with non-positive ids, unset begins or begins 240 days or more
                // from device time; clamped events pass because only the begin is tested.
                if (eventLite.id <= 0 || beginTimeUtc.time <= service.defaultPrdTime || abs(currentPrdTime - beginTimeUtc.time) >= 20736000000L) {
                    return@forEachIndexed
                }

                if (endTimeUtc.time <= service.defaultPrdTime) {
                    prdInfo.prevLastEventIndex = prdInfo.eventSummary.lastEventIndex - 1 // if alarm is still active (but not in logs yet), process it in next cycle
                    log("events active alarm found")
                    return@forEachIndexed
                }

                // If either DAO is missing, the event is skipped and nothing is stored for it.
                val alarmDao = appAlarmDao ?: return@forEachIndexed
                val doseRateDao = doseRateDao ?: return@forEachIndexed
                val doseValue_uSv_h = eventLite.max_DoseRate_uSv_h
                val deltaMillisFromEvent = abs(timestampEnd - timestampStart)
                val millisFromCurrent = abs(currentPrdTime - timestampEnd)
                val millisFromPhoneCurrent = abs(currentPhoneTime.time - timestampEnd)
                val limitFromAppTime = 60000L
                // Rows are fetched with 10 s of margin on each side; for example, an event from
                // 50000 to 52000 queries 40000 to 62000.
                val doseRates = doseRateDao.getRange(address, timestampStart - 10000, timestampEnd + 10000)
                // Events spanning 86400000 ms (one day) or longer are dropped entirely, with no
                // alarm and no dose rate written.
                if (deltaMillisFromEvent < 86400000L) {
                    var avgDoseRate = 0.0
                    var maxDoseRate = 0.0
                    var avgCountRate = 0.0
                    var maxCountRate = 0.0
                    var latitude = 0.0
                    var longitude = 0.0
                    var isFromApp = false
                    var altitude = 0.0f
                    var bearing = 0.0f
                    var speed = 0.0f
                    var acc = 0.0f
                    // events far from both clocks without recorded dose rates are stored without app data
                    if (millisFromCurrent <= limitFromAppTime || millisFromPhoneCurrent <= limitFromAppTime || doseRates.isNotEmpty()) {
                        val category = eventLite.type.toAlarmCategory()
                        // Dose-high and dose-danger categories get no notification from here.
                        if (category != AlarmCategory.DOSE_HIGH && category != AlarmCategory.DOSE_DANGER) {
                            service.createAlarmNotification(category, timestampEnd)
                        }
                        // location
                        val context = service.applicationContext
                        val location = getLastLocation(context)
                        // Coordinates are copied only when there is no fix (giving zeros), the fix
                        // is younger than four location intervals, or the phone is or was idle;
                        // otherwise an older fix is ignored and zeros remain.
                        if (location == null || System.currentTimeMillis() - location.time < LOCATION_SERVICE_DEFAULT_INTERVAL * 4 * 1000L || isPhoneIdle() || service.previouslyIdle) {
                            latitude = location?.latitude ?: 0.0
                            longitude = location?.longitude ?: 0.0
                            altitude = location?.altitude?.toFloat() ?: 0.0f
                            bearing = location?.bearing ?: 0.0f
                            speed = location?.speed ?: 0.0f
                            acc = location?.accuracy ?: 0.0f
                        }
                        // dose rates available in db
                        if (doseRates.isNotEmpty()) {
                            // isFromApp is set in both branches, so it is true exactly when the
                            // outer condition held.
                            isFromApp = true
                            val doseRateValues = doseRates.map {it.doseValue_uSv_h}
                            avgDoseRate = doseRateValues.average()
                            // reduce needs a non-empty list, which the enclosing check guarantees.
                            maxDoseRate = doseRateValues.reduce { acc, x -> max(acc, x) }
                            val countRateValues = doseRates.map {it.countRate}
                            avgCountRate = countRateValues.average()
                            maxCountRate = countRateValues.reduce { acc, x -> max(acc, x) }
                            doseRates.minByOrNull { abs(it.timestampEnd - timestampEnd) }?.let {
                                log("events nearestDose id=${it.id}, addedOn=${it.addedOn}, timestampStart=${it.timestampStart}, " +
                                    "timestampEnd=${it.timestampEnd}, dose=${it.bkgDoseValue_uSv_h}, location=(${it.latitude},${it.longitude})" +
                                    ", shouldDraw=${it.shouldDraw}, groupId=${it.groupId}, graphId=${it.graphId}, drawingSessionId=${it.drawingSessionId}")
                            } ?: log("events nearestDose id=null, location=null")
                        } else {
                            // current dose rate taken
                            isFromApp = true
                            // With no stored rows, the service's live readings fill both the
                            // average and the maximum.
                            avgDoseRate = service.currentDoseRate
                            maxDoseRate = service.currentDoseRate
                            avgCountRate = service.currentCountRate
                            maxCountRate = service.currentCountRate
                            log("events nearestDose id=null, location=null")
                        }
                    }
                    log("events millisFromCurrent=$millisFromCurrent, millisFromPhoneCurrent=$millisFromPhoneCurrent, doseCount=${doseRates.size}, limit=$limitFromAppTime," +
                            " isFromApp=$isFromApp, location=($latitude, $longitude)")
                    if (timestampEnd > lastEventTime) {
                        lastEventTime = timestampEnd
                    }
                    // insert or update alarm
                    var updated : Boolean? = null
                    alarmDao.getForPrdAndEvent(address, eventLite.id).firstOrNull()?.let {
                        log("events update alarm eventId=${eventLite.id}")
                        // An existing alarm gets fresh device values and statistics but keeps its
                        // stored location and isFromApp flag.
                        it.category = eventLite.type.toAlarmCategory().toString()
                        it.doseValue = doseValue_uSv_h
                        it.operationalDuration_s = eventLite.operationalDuration_s
                        it.min_DoseRate_uSv_h = eventLite.min_DoseRate_uSv_h
                        it.max_DoseRate_uSv_h = doseValue_uSv_h
                        it.mean_DoseRate_uSv_h = eventLite.mean_DoseRate_uSv_h
                        it.integrated_Dose_uSv = eventLite.integrated_Dose_uSv

                        it.timestamp = timestampStart
                        it.timestampEnd = timestampEnd
                        // Count and background values come from the service's current state, not
                        // from the event.
                        it.countRate = service.currentCountRate
                        it.bkgDoseValue_uSv_h = service.currentBkgDoseValue_uSv_h
                        it.bkgCountRate = service.currentBkgCountRate

                        it.avgDoseRate = avgDoseRate
                        it.maxDoseRate = maxDoseRate
                        it.avgCountRate = avgCountRate
                        it.maxCountRate = maxCountRate
                        alarmDao.update(it)
                        updated = alarms.add(it)
                    }
                    if (updated == null) {
                        log("events new alarm eventId=${eventLite.id}")
                        // The event's maximum dose rate is written both as doseValue and as
                        // max_DoseRate_uSv_h.
                        val alarm = AppAlarm(null, address, eventLite.id, eventId, prdName, false, false, isFromApp,
                            eventLite.type.toAlarmCategory().toString(), doseValue_uSv_h, DoseMeasureUnit.SIEVERT.toString(), timestampStart, timestampEnd,
                            latitude, longitude, altitude, bearing, speed, acc,
                            eventLite.operationalDuration_s, eventLite.min_DoseRate_uSv_h, eventLite.max_DoseRate_uSv_h, eventLite.mean_DoseRate_uSv_h, eventLite.integrated_Dose_uSv,
                            eventLite.flags, eventLite.timeZoneIndex, service.currentCountRate, service.currentBkgDoseValue_uSv_h, service.currentBkgCountRate,
                            avgDoseRate, maxDoseRate, avgCountRate, maxCountRate, prdInfo.about.device.nameText())
                        alarmDao.insert(alarm)
                        alarms.add(alarm)
                    }
                    // update dose-rate with matching timestamp compared to event
                    if (isFromApp) {
                        // Null until a matching row is updated, acting like the flag used for
                        // alarms above.
                        var doseUpdated : Unit? = null
                        // A row matched by address, event id and start time is overwritten with
                        // the event's dose and times instead of adding another.
                        doseRateDao.getForPrdEvent(address, eventLite.id, timestampStart).firstOrNull()?.also {
                            it.doseValue_uSv_h = doseValue_uSv_h
                            it.timestampStart = timestampStart
                            it.timestampEnd = timestampEnd
                            doseRateDao.update(it)
                            doseUpdated = Unit
                        }
                        if (doseUpdated == null) {
                            // New rows join the current dose-rate group, named dr_ followed by its
                            // group index.
                            val groupId = "dr_${getCurrentDoseRateGroupIndex(service.applicationContext)}"
                            log("events add dose rate eventId=${eventLite.id}, groupId=${groupId}")
                            doseRateDao.insert(DoseRate(null, address, eventLite.id,
                                groupId, doseValue_uSv_h, service.currentCountRate, service.currentBkgDoseValue_uSv_h, service.currentBkgCountRate,
                                timestampStart, timestampEnd, latitude, longitude, 0.0f, 0.0f, 0.0f, 0.0f, false))
                        }
                    }
                }
            }
            // move index back, allowing re-loading
            if (invalidTimeIndices.isNotEmpty()) {
                // The largest position is the oldest clamped event in newest-first order, so
                // moving back by it covers every marked event.
                val invalidIndex = invalidTimeIndices.reduce { acc, x -> max(acc, x) }
                log("events record with invalid index=$invalidIndex")
                // Wraps within 400: prevLastEventIndex 2 with invalidIndex 5 gives 2 + 400 - 5 =
                // 397, while 10 with 3 gives 7. This runs after the loop, so it shifts any value
                // set by the active-alarm branch.
                if (invalidIndex > prdInfo.prevLastEventIndex) {
                    prdInfo.prevLastEventIndex = prdInfo.prevLastEventIndex + 400 - invalidIndex
                } else {
                    prdInfo.prevLastEventIndex -= invalidIndex
                }
            }
            // Persists the indices whether or not any event was stored; nothing is saved when
            // appDb is null.
            appDb?.saveAppEventIndicesData(address, prdInfo)
            // Listeners refresh whenever any events arrived, even if every one was skipped.
            if (events.isNotEmpty()) {
                service.applicationContext.notifyOnAlarmsItemsLoaded()
                resetAlarmGroupFilter(service.applicationContext)
            }
            // Only alarms actually inserted or updated in this run are sent.
            if (alarms.isNotEmpty()) {
                service.sendEventsToSupervision(alarms)
            }
        }
