package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.math.roundToLong
import kotlin.time.toDuration

@ProtocolInfo(command = PrdCommand.DOSE_SUMMARY)
data class DoseSummary(
    var numberOfRecords: UInt = 0u,
    var maxNumberOfRecords: UInt = 0u,
    var indexOfLastRecord: UInt = 0u,
    var idOfLastRecord: Int = 0
)

/**
 * Uses rawOffset, the zone's standard offset without daylight saving, so summer dates are not
 * shifted by the extra hour.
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
 * Rounds to whole seconds first, so 3661.4 becomes 3661 s and is written as "PT1H1M1S".
 */
fun DoseLogData.durationIsoString(): String =
    this.operationalTime.roundToLong().toDuration(DurationUnit.SECONDS).toIsoString()
