/*
 * Packs a java.util.Date into the two DateTime words. It wraps the Date in a DateTimeData and
 * reads calendar fields in the zone chosen by its timezone byte. Each packing function looks that
 * zone up in PrdTimezone, falling back to AccraCasablancaDakarDublinLisbonLondon when no value
 * matches. Both use the same offset, size and mask scheme.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import java.util.Calendar
import java.util.Date

fun convertDateToPrdDateTime(date: Date, timezone: Byte): DateTime =
    DateTimeData(
        timezone = timezone,
        date = date
    ).run {
        DateTime(
            date = dateToUInt(),
            time = timeToUInt()
        )
    }

/**
 * The formats and timezone come from hmiParams, while the date is unpacked in the default local
 * zone by convertToDate.
 */
fun toDateTimeData(hmiParams: HmiParams, dateTime: DateTime): DateTimeData {
    return DateTimeData(
        timeFormat = hmiParams.dateTime.timeFormat,
        dateFormat = hmiParams.dateTime.dateFormat,
        timezone = hmiParams.dateTime.timezone.toByte(),
        date = dateTime.convertToDate()
    )
}
    fun DateTimeData.dateToUInt(): UInt {
        val selectedTimezone =
            (timezone)
                .run {
                    PrdTimezone.values().firstOrNull { it.value.toByte() == this }
                }
                ?.timeZone
                ?: PrdTimezone.AccraCasablancaDakarDublinLisbonLondon.timeZone

        val calendar = Calendar.getInstance().apply {
            time = date
            timeZone = selectedTimezone
        }

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        // DAY_OF_WEEK runs from 1 for Sunday, so subtracting one stores 0 to 6; MONTH is
        // zero-based, hence the +1.
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

        // Each triple is (bit offset, bit size, value); values are masked and packed into one UInt
        return listOf(
                Triple(0, 3, dayOfWeek - 1),
                Triple(3, 5, dayOfMonth),
                Triple(8, 4, month + 1),
                Triple(12, 20, year)
        ).fold(0u) { acc, triple ->
            val bitMask: UInt = (0 until triple.second)
                .fold(0u) { accBitMask, i -> accBitMask or (1 shl i).toUInt() }
            // The inner fold builds a mask of the low size bits, e.g. size 3 gives 0b111; masking
            // keeps an oversized value from spilling into the next field.
            acc or ((triple.third.toUInt() and bitMask) shl triple.first)
        }
    }

fun DateTimeData.timeToUInt(): UInt {
    val selectedTimezone =
        (timezone)
            .run {
                PrdTimezone.values().firstOrNull { it.value.toByte() == this }
            }
            ?.timeZone
            ?: PrdTimezone.AccraCasablancaDakarDublinLisbonLondon.timeZone

    val calendar = Calendar.getInstance().apply {
        time = date
        timeZone = selectedTimezone
    }

    // These fields are read in the selected zone, since the zone is set on the calendar before any
    // get.
    val millisecond = calendar.get(Calendar.MILLISECOND)
    val second = calendar.get(Calendar.SECOND)
    val minute = calendar.get(Calendar.MINUTE)
    val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)

    // Each triple is (bit offset, bit size, value); values are masked and packed into one UInt
    return listOf(
            Triple(0, 5, hourOfDay),
            Triple(5, 6, minute),
            Triple(11, 6, second),
            Triple(17, 13, millisecond),
            Triple(30, 2, 0)
    ).fold(0u) { acc, triple ->
        val bitMask: UInt = (0 until triple.second)
            .fold(0u) { accBitMask, i -> accBitMask or (1 shl i).toUInt() }
        // Example: 13:45:30.250 packs to 13 + (45 shl 5) + (30 shl 11) + (250 shl 17) = 32830893;
        // the reserved pair at bit 30 always adds zero.
        acc or ((triple.third.toUInt() and bitMask) shl triple.first)
    }
}
