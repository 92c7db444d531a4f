/*
 * Describes the dose-log summary returned for the dose-summary command, with its four counters
 * read in the order their DeserializeInfo indexes give. It also adds text formatters for a
 * DoseLogData's start time and operational time.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Conversion
import com.brinovan.accurad.raiden.bluetooth.DeserializeInfo
import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToLong
import kotlin.time.DurationUnit
import kotlin.time.toDuration

@ProtocolInfo(command = PrdCommand.DOSE_SUMMARY)
data class DoseSummary(
    @DeserializeInfo(0, Conversion.U_INT)
    var numberOfRecords: UInt = 0u,
    @DeserializeInfo(1, Conversion.U_INT)
    var maxNumberOfRecords: UInt = 0u,
    @DeserializeInfo(2, Conversion.U_INT)
    var indexOfLastRecord: UInt = 0u,
    @DeserializeInfo(3, Conversion.INT)
    var idOfLastRecord: Int = 0
)

/**
 * Calendar's rawOffset is the default zone's base UTC offset, without any daylight-saving shift.
 */
fun DoseLogData.startDateText(): String =
    this.begin.toDate(
        prdTimezoneWithUtc(
            Calendar.getInstance().timeZone.rawOffset
        ).timeZone
    ).let {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).format(it)
    }

/**
 * Rounds operationalTime to whole seconds first, so 90.6 becomes 91 and formats as PT1M31S.
 */
fun DoseLogData.durationIsoString(): String =
    this.operationalTime.roundToLong().toDuration(DurationUnit.SECONDS).toIsoString()
