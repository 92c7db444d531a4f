/*
 * Prepares unsent dose log records for RadResponder: it builds a time window from their end times
 * and loads the selected PRD's stored dose rates in that window. Each record takes the coordinates
 * of the rate closest in time, and the readings are then sorted by index and enqueued.
 */
package com.brinovan.accurad.services

import com.brinovan.accurad.database.AccuradDb
import com.brinovan.accurad.models.connectedPrdInfo
import com.brinovan.accurad.models.selectedPrdAddress
import com.brinovan.accurad.raiden.models.datatransferobject.DoseLogData
import com.brinovan.accurad.raiden.models.datatransferobject.toPrdTimeZone
import com.brinovan.accurad.richie.radresponder.models.RadResponderCoordinate
import com.brinovan.accurad.services.radresponder.enqueueRadResponderReadings
import com.brinovan.accurad.services.radresponder.toRadResponderDoseReading

import kotlin.math.abs

/**
 * unsentRecords must not be empty, because first() throws on an empty list; end times are
 * converted using the connected PRD's timezone.
 */
internal suspend fun PrdDataService.sendUnsentRecordsToRadResponder(unsentRecords:List<DoseLogData>) {

    // Pass all unsentRecords to RadResponder
    val tz = connectedPrdInfo.hmiParams.dateTime.timezone.toPrdTimeZone().timeZone
    // Earliest end time in milliseconds minus one minute; end times of 10:05 and 10:02 give a
    // start of 10:01.
    val start =
        unsentRecords.drop(1).fold(unsentRecords.first().end.toDate(tz)) { acc, x -> if (acc > x.end.toDate(tz)) x.end.toDate(tz) else acc }.time - (60 * 1000)
    // Latest end time plus one minute, so the same example gives an end of 10:06.
    val end =
        unsentRecords.drop(1).fold(unsentRecords.first().end.toDate(tz)) { acc, x -> if (acc < x.end.toDate(tz)) x.end.toDate(tz) else acc }.time + (60 * 1000)
    // If the database or its DAO is unavailable, nothing is built or enqueued.
    AccuradDb.getInstance(applicationContext)?.doseRateDao()?.let { doseRates ->
        doseRates.getRangeForGraph(selectedPrdAddress ?: "", start, end).let { rates ->
            buildList {
                // A record keeps the coordinates "0","0" when no stored rates fall in the window.
                unsentRecords.forEach { drec ->
                    var coords = RadResponderCoordinate("0", "0")
                    // Take the position of the stored dose rate closest in time to the record
                    if (rates.isNotEmpty()) {
                        val diff =
                            rates.minOf { r -> abs(r.timestampEnd - drec.end.toDate(tz).time) }
                        // When two rates are equally close, the first match in query order is
                        // used.
                        val rrec =
                            rates.firstOrNull { r -> abs(r.timestampEnd - drec.end.toDate(tz).time) == diff }
                        if (rrec != null) {
                            coords = rrec.run {
                                RadResponderCoordinate(
                                    latitude.toString(),
                                    longitude.toString()
                                )
                            }
                        }
                    }
                    add(
                        drec.toRadResponderDoseReading(
                            applicationContext,
                            coords
                        )
                    )
                }
            }.sortedWith(RadResponderDoseReadingIndexComparator())
        }.also { list ->
            enqueueRadResponderReadings(applicationContext, list)
        }
    }
}
