/*
 * Holds the alarm record and the helpers that turn alarms into list sections, detail items, map
 * markers and chart data, along with the pixel, time and dose conversions and the text formatters
 * they share. Alarm lists take one of two paths: they are grouped into list sections, or they are
 * thinned per time window and plotted as chart points. Both asynchronous paths compute on the IO
 * dispatcher and post their result to a callback on the main looper. Chart results are cached per
 * segment id in the in-memory store, so a later call for the same segment answers synchronously.
 * Displayed doses follow the unit of the connected or selected device and are converted to
 * roentgen before formatting when that unit is chosen. Random and fixed generators build sample
 * alarms that walk backward in time.
 */
package com.brinovan.accurad.models

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import com.brinovan.accurad.R
import com.brinovan.accurad.raiden.bluetooth.toPrdName
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.convertToRoentgen
import com.brinovan.accurad.raiden.shared.PrdUtils
import com.brinovan.accurad.raphael.events.AlarmListCellGroup
import com.brinovan.accurad.raphael.events.AlarmListCellItem
import com.brinovan.accurad.raphael.models.AlarmCategory
import com.brinovan.accurad.raphael.models.AlarmDetailDisplayItem
import com.brinovan.accurad.raphael.models.AlarmsMapDisplayItem
import com.brinovan.accurad.raphael.models.Identifiable
import com.brinovan.accurad.shared.DebugUtil
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.random.Random
import kotlin.random.nextInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import com.brinovan.accurad.raphael.models.ChartDisplayItem
import com.brinovan.accurad.raphael.models.ChartPoint
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.services.spirview.toDate
import com.brinovan.accurad.shared.writeDebugLog
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Alarm record. timestamp and timestampEnd are epoch milliseconds, since they go into Date and are
 * compared with windows built from the calendar. A latitude or longitude of 0.0 is treated
 * elsewhere in this file as no location. groupId, isSent, the timestamps and the coordinates are
 * var, so an instance can be changed in place, as predefinedAlarms does with timestamp.
 */
data class Alarm(
    override val id: String = "",
    val eventId: String = "",
    var groupId: String = "",
    val prdName: String = "",
    var isSent: Boolean = false,
    val isFlagged: Boolean = false,
    val category: AlarmCategory = AlarmCategory.LOW,
    val doseValue: Double = 0.0,
    val unit: String = "",
    var timestamp: Long = 0L,    // alarm start
    var timestampEnd: Long = 0L,  // alarm end
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
) : Identifiable

fun Alarm.dateText() = formatDateTextWith(this.timestamp)

/**
 * hour is the hour pattern text: "hh" gives a 12-hour clock and "HH" a 24-hour one, chosen by the
 * converters below from the device's time format.
 */
fun Alarm.timeText(hour: String = "hh") = formatTimeTextWith(this.timestamp, hour)

fun Alarm.timeEndText(hour: String = "hh") = formatTimeTextWith(this.timestampEnd, hour)

fun Alarm.toAlarmsMapDisplayItem() : AlarmsMapDisplayItem {
    return AlarmsMapDisplayItem(id = id,
        category = this.category,
        latitude = this.latitude,
        longitude = this.longitude
    )
}

/**
 * The sign is dropped, then the unit is chosen by size: under one second in milliseconds, under
 * one minute in seconds, otherwise whole minutes truncated. With the fallback formats, 300 gives
 * "300 ms", 45 000 gives "45 sec" and 90 000 gives "1 min".
 */
fun Long.toDurationText(context: Context): String {
    val format = context.getString(R.string.minute_format) ?: "%1d min"
    val durationInMillis = abs(this)
    var durationText = String.format(format, TimeUnit.MILLISECONDS.toMinutes(durationInMillis))
    if (durationInMillis >= DateUtils.SECOND_IN_MILLIS && durationInMillis < DateUtils.MINUTE_IN_MILLIS) {
        val secFormat = context.getString(R.string.second_format) ?: "%1d sec"
        durationText = String.format(secFormat, TimeUnit.MILLISECONDS.toSeconds(durationInMillis))
    } else if (durationInMillis < DateUtils.SECOND_IN_MILLIS) {
        val millisFormat = context.getString(R.string.millisecond_format) ?: "%1d ms"
        durationText = String.format(millisFormat, TimeUnit.MILLISECONDS.toMillis(durationInMillis))
    }
    return durationText
}

/**
 * Linear map from an x in 0..width to minTimestamp..maxTimestamp, rounded to the nearest
 * millisecond. For example, min 0, max 1000, width 100 and x 25 give 250. x is not clamped, so
 * values outside the width extrapolate. A zero width returns minTimestamp instead of dividing by
 * zero.
 */
fun xToTimestamp(x: Double, minTimestamp: Long, maxTimestamp: Long, width: Double) : Long {
    if (width == 0.0) return minTimestamp
    val diff = (maxTimestamp - minTimestamp) * x
    return (minTimestamp + diff / width).roundToLong()
}

/**
 * For a chart drawn as equal boxes, each itemWidth pixels wide and covering timestampPerSegment
 * milliseconds, this finds the box under x and then maps x within that box. For example, itemWidth
 * 50, segment 600 000 and x 120 give box 2, which starts at x 100 and at minTimestamp + 1 200 000.
 * The local x of 20 is 0.4 of the box, so the result is minTimestamp + 1 440 000.
 */
fun xToSelectedBoxTimestamp(x: Double, minTimestamp: Long, itemWidth: Double, timestampPerSegment: Long) : Long {
    val box = floor(x / itemWidth).toInt()
    val boxStartX = box * itemWidth
    val boxMinTimestamp = minTimestamp + (box * timestampPerSegment)
    val boxMaxTimestamp = boxMinTimestamp + timestampPerSegment
    return xToTimestamp(x - boxStartX, boxMinTimestamp, boxMaxTimestamp, itemWidth)
}

/**
 * Screen y grows downward, so dose 0 sits at chartLineHeight and maxDoseValue at 0. For example,
 * max 10, height 200 and dose 5 give y 100. A zero maximum puts every dose on the baseline.
 */
fun doseValueToY(doseValue: Double, maxDoseValue: Double, chartLineHeight: Double) : Double {
    return chartLineHeight - ((if (maxDoseValue == 0.0) 0.0 else (doseValue / maxDoseValue)) * chartLineHeight)
}

/**
 * Inverse of doseValueToY. For example, height 200, max 10 and y 50 give 150 / 200 × 10 = 7.5.
 */
fun yToDoseValue(y: Double, maxDoseValue: Double, chartLineHeight: Double) : Double {
    if (chartLineHeight == 0.0) return 0.0
    // Only the bottom is clamped: a y below the baseline reads as dose 0, while a negative y
    // yields more than maxDoseValue.
    val yClamp = min(y, chartLineHeight)
    val yToMaxYValue = chartLineHeight - yClamp
    return maxDoseValue * yToMaxYValue / chartLineHeight
}

/**
 * Inverse of xToTimestamp, without rounding or clamping, so timestamps outside the range give an x
 * outside 0..width. An empty range, where min equals max, returns 0.
 */
fun timestampToX(timestamp: Long, minTimestamp: Long, maxTimestamp: Long, width: Double) : Double {
    val totalDiff = maxTimestamp - minTimestamp
    if (totalDiff == 0L) return 0.0
    val x = width * ((timestamp - minTimestamp).toDouble() / totalDiff)
    return x
}

/**
 * Inverse of xToSelectedBoxTimestamp. For example, timestamp − min = 1 440 000 with segment 600
 * 000 and itemWidth 50 gives box 2 at x 100. The remainder adds 240 000 / 600 000 × 50 = 20, for x
 * 120.
 */
fun timestampToSelectedBoxX(timestamp: Long, minTimestamp: Long, maxTimestamp: Long, timestampPerSegment: Long, itemWidth: Double, chartWidth: Double) : Double {
    val maxDiff = timestamp - minTimestamp
    // Timestamps before minTimestamp fall back to a plain linear map over the whole chart width,
    // which gives a negative x. maxTimestamp and chartWidth are only used on this path.
    if (maxDiff < 0L) return timestampToX(timestamp = timestamp, minTimestamp = minTimestamp, maxTimestamp = maxTimestamp, width = chartWidth)
    val box = floor(maxDiff.toDouble() / timestampPerSegment).toInt()
    val boxStartX = box * itemWidth
    val boxMinTimestamp = minTimestamp + (box * timestampPerSegment)
    val boxMaxTimestamp = boxMinTimestamp + timestampPerSegment
    return boxStartX + timestampToX(timestamp, boxMinTimestamp, boxMaxTimestamp, itemWidth)
}

/**
 * Divides by 1000 before formatting, so 1500 gives "1.5". Below 1 after scaling, roentgen keeps
 * one decimal (400 gives "0.4") and other units keep three (400 gives "0.400"). The decimal
 * separator follows the default locale.
 */
fun formatCumulativeDose(value: Double, unit: DoseMeasureUnit = DoseMeasureUnit.SIEVERT) : String {
    val valueInMilliSv = value / 1000.0
    if (valueInMilliSv >= 1.0) {
        return "%.1f".format(valueInMilliSv)
    } else {
        return when (unit) {
            DoseMeasureUnit.ROENTGEN -> "%.1f".format(valueInMilliSv)
            else -> "%.3f".format(valueInMilliSv)
        }
    }
}

/**
 * Scales large values down by 1 000 000 or by 1000 before formatting: 2500 becomes 2.5 and prints
 * "2.5", and 3 000 000 prints "3.0". Values of 1 or more get one decimal; smaller ones get two for
 * roentgen and three otherwise, so 0.5 prints "0.50" or "0.500". The decimal separator follows the
 * default locale.
 */
fun formatDose(value: Double, unit: DoseMeasureUnit = DoseMeasureUnit.SIEVERT) : String {
    var valueInMicroSv: Double = value
    if (valueInMicroSv >= 1000000.0) {
        valueInMicroSv /= 1000000.0
    } else if (valueInMicroSv in 1000.0..999999.0) {
        valueInMicroSv /= 1000.0
    }
    if (valueInMicroSv >= 1.0) {
        return "%.1f".format(valueInMicroSv)
    } else {
        return when (unit) {
            DoseMeasureUnit.ROENTGEN -> "%.2f".format(valueInMicroSv)
            else -> "%.3f".format(valueInMicroSv)
        }
    }
}

/**
 * Formats without any scaling, using the given locale, which is US unless one is passed, so the
 * separator does not follow the device setting. The decimals follow the same rule as above: 12.34
 * gives "12.3", and 0.5 gives "0.50" for roentgen and "0.500" otherwise.
 */
fun formatDose(value: Double, unit: DoseMeasureUnit = DoseMeasureUnit.SIEVERT, locale: Locale = Locale.US) : String {

    return if (value >= 1.0) {
        String.format(locale, "%.1f", value)
    } else {
        when (unit) {
            DoseMeasureUnit.ROENTGEN -> String.format(locale, "%.2f", value)
            else -> String.format(locale, "%.3f", value)
        }
    }
}

/**
 * Formats in the device's default locale and time zone. A new SimpleDateFormat is built on each
 * call, so no formatter instance is shared between callers; the other date helpers below do the
 * same.
 */
fun formatDateTextWith(timestamp: Long) : String {
    val dateFormat = SimpleDateFormat("MMM dd, yyyy")
    val date = Date(timestamp)
    return dateFormat.format(date) ?: ""
}

fun formatCumulativeDoseDateTextWith(timestamp: Long) : String {
    val dateFormat = SimpleDateFormat("EEEE, MMMM dd, yyyy")
    val date = Date(timestamp)
    return dateFormat.format(date) ?: ""
}

/**
 * hour is placed into the pattern, so "hh" gives a 12-hour hour and "HH" a 24-hour hour; the am/pm
 * marker is part of the pattern either way.
 */
fun formatTimeTextWith(timestamp: Long, hour: String = "hh") : String {
    val dateFormat = SimpleDateFormat("$hour:mm a")
    val date = Date(timestamp)
    return dateFormat.format(date) ?: ""
}

fun formatHourOnlyTextWith(timestamp: Long) : String {
    val dateFormat = SimpleDateFormat("h a")
    val date = Date(timestamp)
    return dateFormat.format(date) ?: ""
}

fun formatShortMonthAndDayTextWith(timestamp: Long) : String {
    val dateFormat = SimpleDateFormat("MMM dd")
    val date = Date(timestamp)
    return dateFormat.format(date) ?: ""
}

/**
 * Steps back a whole number of minutes, from 1 to maxDec − 1, because the upper bound of nextInt
 * is exclusive; with the default of 4 that is 1 to 3 minutes. maxDec must be above 1, or nextInt
 * throws.
 */
fun randomDecDuration(timeMillis: Long, maxDec: Int = 4): Long = timeMillis - (Random.nextInt(1, maxDec) * DateUtils.MINUTE_IN_MILLIS)

/**
 * Builds one sample group by walking backward in time from the calendar. It moves the calendar as
 * a side effect, so the next call continues further in the past. It makes 2 to itemLimit − 1
 * alarms, which needs itemLimit above 2, each 1 to 3 minutes before the previous. The list is
 * therefore newest first, and all its alarms share one random groupId.
 */
fun randomAlarmGroup(calendar: Calendar, itemLimit: Int = 6): List<Alarm> {
    val groupId = UUID.randomUUID().toString()
    val firstAlarmCount = Random.nextInt(2, itemLimit)
    val set = mutableListOf<Alarm>()
    for (index in 0 until firstAlarmCount) {
        val time = randomDecDuration(calendar.timeInMillis)
        set.add(randomAlarm(timestamp = time, groupId = groupId))
        calendar.timeInMillis = time
    }
    // Leaves a further gap of 1 to 3 minutes after the oldest alarm before the next group starts.
    calendar.timeInMillis = randomDecDuration(calendar.timeInMillis)

    // hoursRandom is 0 or 1. With 0 the calendar moves back 1 to 2 hours and the day shift below
    // is zero; with 1 the hour shift is skipped and the calendar moves back one whole day.
    val hoursRandom = Random.nextInt(2)
    if (hoursRandom == 0) {
        calendar.add(Calendar.HOUR, -Random.nextInt(1, 3))
    }
    calendar.add(Calendar.DATE, -hoursRandom)
    return set
}

/**
 * Sample alarm with a random category, a dose within that category's range and a location near the
 * default reference; timestampEnd and eventId stay at their defaults. isFlagged and isSent are
 * each set by an even draw from 0..99, which is 50 of the 100 values, so each is true half the
 * time.
 */
fun randomAlarm(timestamp: Long = Date().time, unit: String = "microRem/h", prdName: String = "PRD: ABCDEF12345", groupId: String = ""): Alarm {
    val category = randomAlarmCategory()
    val doseValue = randomAlarmDoseValue(category = category)
    val location: Pair<Double, Double> = randomLocation()

    val isFlagged = (Random.nextInt(range = 0 until 100) % 2) == 0
    val isSent = (Random.nextInt(range = 0 until 100) % 2) == 0

    return Alarm(
        id = UUID.randomUUID().toString(),
        groupId = groupId,
        prdName = prdName,
        isSent = isSent,
        isFlagged = isFlagged,
        category = category,
        doseValue = doseValue,
        unit = unit,
        timestamp = timestamp,
        latitude = location.first,
        longitude = location.second
    )
}

/**
 * Taking 0..99 modulo 3 gives LOW 34 times in 100 and HIGH and DANGER 33 times each; no other
 * category is ever produced.
 */
fun randomAlarmCategory() : AlarmCategory =
    when ((0 until 100).random() % 3) {
        1 -> AlarmCategory.HIGH
        2 -> AlarmCategory.DANGER
        else -> AlarmCategory.LOW
    }

/**
 * Maps 0 to 5 to the categories in the order listed; any other value, negatives included, becomes
 * UNKNOWN.
 */
fun Int.toAlarmCategory() : AlarmCategory {
    return when(this) {
        0 -> AlarmCategory.BACKGROUND
        1 -> AlarmCategory.LOW
        2 -> AlarmCategory.HIGH
        3 -> AlarmCategory.DANGER
        4 -> AlarmCategory.DOSE_HIGH
        5 -> AlarmCategory.DOSE_DANGER
        else -> AlarmCategory.UNKNOWN
    }
}

/**
 * The expression has no else branch, so a new AlarmCategory entry fails to compile until it gets a
 * range here. Each range excludes its upper bound.
 */
fun randomAlarmDoseValue(category: AlarmCategory) : Double {
    return when(category) {
        AlarmCategory.LOW -> Random.nextDouble(1.0, 4.0)
        AlarmCategory.HIGH -> Random.nextDouble(10.0, 15.0)
        AlarmCategory.DANGER -> Random.nextDouble(25.0, 40.0)
        AlarmCategory.UNKNOWN -> Random.nextDouble(1.0, 4.0)
        AlarmCategory.DOSE_HIGH -> Random.nextDouble(10.0, 15.0)
        AlarmCategory.DOSE_DANGER -> Random.nextDouble(25.0, 40.0)
        AlarmCategory.BACKGROUND -> Random.nextDouble(0.5, 1.0)
    }
}

/**
 * Offsets the reference, or a fixed pair when none is given, by 50 to 1500 metres north or south
 * and, independently, east or west, each with a random sign. The same degrees-per-metre factor is
 * applied to both axes.
 */
fun randomLocation(reference: Pair<Double, Double>? = null) : Pair<Double, Double> {

    // random distance of 50 to 1500 meters in either direction
    // 1 degree = 111111 meters
    // 1 meter = 0.000009 degree
    // decrease or increase randomly 0.00045 to 0.0135 latitude-longitude
    val longitudePhysicsFormula = 1 / (2 * Math.PI / 360 * 6378.137) / 1000
    val latitudeLongitude = reference ?: Pair(33.779354, -84.374581)

    // Random.nextInt() can be negative, so % 2 yields -1, 0 or 1. Only 0, from an even draw, picks
    // -1, which gives each sign about half the time.
    val leftRightWildValue = if ((Random.nextInt() % 2) == 0) -1 else 1
    val upDownWildValue = if ((Random.nextInt() % 2) == 0) -1 else 1

    val randomDistance1 = Random.nextDouble(50.0, 1500.0)
    val randomDistance2 = Random.nextDouble(50.0, 1500.0)

    val wildLongitude = leftRightWildValue * randomDistance1
    val wildLatitude = upDownWildValue * randomDistance2

    val latitude = wildLatitude.toDouble() * longitudePhysicsFormula + latitudeLongitude.first.toDouble()
    val longitude = (wildLongitude.toDouble() * longitudePhysicsFormula + latitudeLongitude.second.toDouble())

    return Pair(latitude, longitude)
}

/**
 * Ten groups of 2 to 14 alarms share one calendar that starts now, so the whole list runs from
 * newest to oldest, with 20 to 140 alarms in all.
 */
fun randomAlarms() : List<Alarm> {
    val calendar = Calendar.getInstance()
    val alarms = mutableListOf<Alarm>()
    (0..9).forEach{ _ ->
        alarms.addAll(randomAlarmGroup(calendar,15))
    }
    return alarms
}

/**
 * Produces the start plus 5 to 15 later times, each 1 to 5 minutes after the previous, and splits
 * them by local calendar day, so a run that crosses midnight yields two inner lists. The values
 * are epoch milliseconds.
 */
fun randomAlarmTimestamps(startingTime: Long) : List<List<Long>> {
    val calendar = Calendar.getInstance()
    val ts = Timestamp(startingTime)
    val startingDate = Date(ts.time)
    val listSize = (5..15).random()

    calendar.time = startingDate
    val list = mutableListOf<Date>()
    list.add(startingDate)

    for (index in 0 until listSize) {
        val minutes = (1..5).random()
        calendar.add(Calendar.MINUTE, minutes)
        list.add(calendar.time)
    }
    return list.groupByDay().map { it.map { date -> date.time } }
}

/**
 * Groups dates by the local midnight of each one. groupBy keeps the groups in order of first
 * appearance and the items in input order. One calendar is reused for every key; this works
 * because each key is read out as a new Date before the next element is handled.
 */
fun List<Date>.groupByDay(): List<List<Date>> {
    val calendar = Calendar.getInstance()
    return this.groupBy {
        calendar.time = it
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return@groupBy calendar.time
    }.values.toList()
}

/**
 * Eleven fixed sample alarms in four groups, sized 3, 2, 2 and 4 for indexes 0 to 3, each three
 * hours after the one before. Category and dose are forced over the random values. The timestamps
 * are written in seconds, multiplied by 1000 in place after flattening, and then sorted newest
 * first.
 */
fun predefinedAlarms() : List<Alarm> {
    return (0 until 4).map { index ->
        val groupId = UUID.randomUUID().toString()
        when(index) {
            1 -> {
                listOf(
                    randomAlarm(timestamp = 1580184000).copy(groupId = groupId, category = AlarmCategory.HIGH, doseValue = 10.0),
                    randomAlarm(timestamp = 1580194800).copy(groupId = groupId, category = AlarmCategory.LOW, doseValue = 2.0)
                )
            }
            2 -> {
                listOf(
                    randomAlarm(timestamp = 1580205600).copy(groupId = groupId, category = AlarmCategory.HIGH, doseValue = 10.0),
                    randomAlarm(timestamp = 1580216400).copy(groupId = groupId, category = AlarmCategory.LOW, doseValue = 2.0)
                )
            }
            3 -> {
                listOf(
                    randomAlarm(timestamp = 1580227200).copy(groupId = groupId, category = AlarmCategory.HIGH, doseValue = 10.0),
                    randomAlarm(timestamp = 1580238000).copy(groupId = groupId, category = AlarmCategory.LOW, doseValue = 2.0),
                    randomAlarm(timestamp = 1580248800).copy(groupId = groupId, category = AlarmCategory.HIGH, doseValue = 10.0),
                    randomAlarm(timestamp = 1580259600).copy(groupId = groupId, category = AlarmCategory.LOW, doseValue = 2.0)
                )
            }
            else -> {
                listOf(
                    randomAlarm(timestamp = 1580151600).copy(groupId = groupId, category = AlarmCategory.LOW, doseValue = 2.0),
                    randomAlarm(timestamp = 1580162400).copy(groupId = groupId, category = AlarmCategory.HIGH, doseValue = 10.0),
                    randomAlarm(timestamp = 1580173200).copy(groupId = groupId, category = AlarmCategory.LOW, doseValue = 2.0)
                )
            }
        }
    }.flatten().onEach { it.timestamp *= 1000L }.sortedByDescending { it.timestamp }
}

/**
 * Takes the hemisphere letter from the sign, with 0 counting as south, then appends the absolute
 * value as degrees:minutes:seconds from Location.convert, rewritten by replaceLatLngDelimiters.
 * The letters come from resources, or plain letters when context is null.
 */
fun Double.toLatitudeDms(context: Context?, decimalPlace: Int) : String {
    val northOrSouth : String = if(this > 0) {
        context?.getString(R.string.dms_n) ?: "N"
    } else {
        context?.getString(R.string.dms_s) ?: "S"
    }
    return "$northOrSouth${Location.convert(abs(this),Location.FORMAT_SECONDS).replaceLatLngDelimiters(decimalPlace)}"
}

/**
 * Same as the latitude form, but with east or west, and 0 counts as west.
 */
fun Double.toLongitudeDms(context: Context?, decimalPlace: Int) : String {
    val eastOrWest : String = if(this > 0) {
        context?.getString(R.string.dms_e) ?: "E"
    } else {
        context?.getString(R.string.dms_w) ?: "W"
    }
    return "$eastOrWest${Location.convert(abs(this),Location.FORMAT_SECONDS).replaceLatLngDelimiters(decimalPlace)}"
}

/**
 * Turns the first two colons into ° and ', cuts the seconds to decimalPlace digits without
 * rounding, and appends ". For example, "33:46:45.67" gives 33°46'45" with 0 places and
 * 33°46'45.6" with 1 place, while 2 or more places keep the full seconds.
 */
fun String.replaceLatLngDelimiters(decimalPlace: Int): String {
    val degree = this.replaceFirst(":", "°")
    val singleQuote = degree.replaceFirst(":", "'")
    val doublePos = singleQuote.indexOf(".")
    var total = doublePos
    if(decimalPlace > 0) {
        total += (decimalPlace+1)
    }
    // With decimalPlace 0 and no decimal point, total is -1 and the whole string is kept. A cut
    // point at or past the end also keeps everything.
    val admit = if(total > -1 && total < singleQuote.length) {
        singleQuote.substring(0,total)
    } else {
        singleQuote
    }
    return "$admit\""
}

/**
 * Thins alarms for charting by splitting the period into fixed windows. In each window it keeps
 * every alarm with the highest dose, ties included, plus any alarm whose eventId is not "0", which
 * includes the empty default. The work runs on the IO dispatcher. The callback is posted to the
 * main looper once the job completes, even if it failed, and then receives whatever was collected.
 */
fun filterAlarmsForSegment(alarms: List<Alarm>, segmentId: String, endDateMillis: Long, callback: (List<Alarm>) -> Unit) {
    val filteredAlarms = mutableListOf<Alarm>()
    // filteredAlarms is filled on the IO thread and handed to the main-thread callback only after
    // the job has completed.
    CoroutineScope(Dispatchers.IO).async {
        // Per time step keep the peak alarm and the alarms that have an event id
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = endDateMillis
        val showCurrentTime = DateUtils.isToday(endDateMillis)
        var startTime: Long
        // Sets the start of the first window. For the one-day segment it is midnight seven days
        // before endDate. For other segments it is 24 hours before now when endDate is today, and
        // otherwise midnight of endDate's day.
        if(segmentId == "one.day.segment.id") {
            calendar.add(Calendar.DAY_OF_YEAR, -7)
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            startTime = calendar.timeInMillis
        } else if (showCurrentTime) {
            calendar.timeInMillis = System.currentTimeMillis()
            calendar.add(Calendar.HOUR_OF_DAY, -24)
            startTime = calendar.timeInMillis
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            startTime = calendar.timeInMillis
        }
        // Segment ids that are not listed fall into the 10-second step.
        val step = when (segmentId) {
            "one.day.segment.id" -> {
                3 * 60 * 60 * 1000L // 3 hours
            }
            "one.hour.segment.id", "three.hour.segment.id" -> {
                10 * 60 * 1000L // 10 minutes
            }
            else -> {
                10 * 1000L // 10 seconds
            }
        }
        // The loop runs at least once and stops after the window that contains endDateMillis. For
        // example, start 0, step 10 and end 25 process the windows starting at 0, 10 and 20.
        do {
            val nextStartTime = startTime + step
            // An alarm counts for a window when it starts at or after the window start and ends
            // before the next window starts.
            val consideredAlarms = alarms.filter { (it.timestamp >= startTime) && (it.timestampEnd < nextStartTime) }
            if (consideredAlarms.isNotEmpty()) {
                consideredAlarms.maxOf { it.doseValue }.let { highValue ->
                    consideredAlarms.forEach {
                        if (it.doseValue == highValue || it.eventId != "0") {
                            filteredAlarms.add(it)
                        }
                    }
                }
            }
            startTime = nextStartTime
        } while (nextStartTime <= endDateMillis)
    }.invokeOnCompletion {
        Handler(Looper.getMainLooper()).post {
            callback.invoke(filteredAlarms)
        }
    }
}

/**
 * Dose and unit follow the connected device: stored doses are converted to roentgen when that is
 * its unit. A time-format byte of 0 selects the 24-hour clock and any other value the 12-hour
 * clock. With showEventId, " - eventId" is appended to the type text. A null context blanks the
 * category name and the unit text.
 */
fun Alarm.toAlarmListCellItem(context: Context?, showEventId: Boolean = false) : AlarmListCellItem {
    val connectedPrdInfo = getConnectedPrdInfo()
    val unit = connectedPrdInfo.unit
    var dose = doseValue
    if (unit == DoseMeasureUnit.ROENTGEN) {
        dose = convertToRoentgen(dose)
    }
    val hour = if(connectedPrdInfo.hmiParams.dateTime.timeFormat == 0.toByte()) "HH" else "hh"

    return AlarmListCellItem(id = id,
        iconResourceId = category.iconResource(),
        typeText = if(showEventId) "${context?.getString(this.category.nameStringResource()) ?: ""} - ${this@toAlarmListCellItem.eventId}" else context?.getString(this.category.nameStringResource()) ?: "",
        timeText = this.timeText(hour),
        timeEndText = this.timeEndText(hour),
        valueText = formatDose(dose),
        unitText = context?.let { unit.toDisplayString(it, dose) } ?: "",
        topStripColor = category.colorResource(),
        isSent = this.isSent,
        isBookmarked = this.isFlagged
    )
}

/**
 * Uses the same unit and clock choice as toAlarmListCellItem. The DMS texts are filled only when
 * both coordinates are non-zero, with seconds cut to whole numbers since 0 decimal places are
 * passed. The raw coordinates pass through unchanged.
 */
fun Alarm.toAlarmDetailDisplayItem(context: Context?) : AlarmDetailDisplayItem {
    val connectedPrdInfo = getConnectedPrdInfo()
    val unit = connectedPrdInfo.unit
    var dose = doseValue
    if (unit == DoseMeasureUnit.ROENTGEN) {
        dose = convertToRoentgen(dose)
    }
    val hour = if(connectedPrdInfo.hmiParams.dateTime.timeFormat == 0.toByte()) "HH" else "hh"

    return AlarmDetailDisplayItem(id = id,
        timeText = context?.getString(R.string.alarm_at, timeText(hour)) ?: "",
        isSent = this.isSent,
        isFlagged = this.isFlagged,
        category = category,
        doseValueText = formatDose(dose),
        unitText = context?.let { unit.toDisplayString(it, dose) } ?: "",
        latitude = this.latitude,
        longitude = this.longitude,
        latitudeDms = if (this.latitude != 0.0 && this.longitude != 0.0) this.latitude.toLatitudeDms(context, 0) else "",
        longitudeDms = if (this.latitude != 0.0 && this.longitude != 0.0) this.longitude.toLongitudeDms(context, 0) else "",
        prdNameText = this.prdName
    )
}

/**
 * Builds one list section per inner list, keeping only alarms with both coordinates non-zero. Each
 * inner list must keep at least one such alarm, or first() throws NoSuchElementException. The date
 * header is shown only when it differs from the previous section's date, so only the first of
 * several consecutive same-day sections shows it.
 */
fun createAppAlarmGroupsFrom(alarmsLists: List<List<Alarm>>, context: Context?) : List<AlarmListCellGroup> {
    val alarmGroups = mutableListOf<AlarmListCellGroup>()

    var previousDateText = ""
    alarmsLists.forEach { alarms ->
        // filter root alarms which have Location information
        val filteredAlarms = alarms.filter { it.latitude != 0.0 && it.longitude != 0.0 }
        val dateText = filteredAlarms.first().dateText()
        val groupHeaderText = if (dateText != previousDateText) {
            previousDateText = dateText
            dateText
        } else {
            ""
        }
        val format = context?.getString(R.string.minute_format) ?: "%1d min"
        // The duration spans from the first alarm's end to the last alarm's start, and abs keeps
        // it positive whichever way the list is ordered. The unit thresholds are the same as in
        // Long.toDurationText.
        val durationInMillis = abs(filteredAlarms.first().timestampEnd - filteredAlarms.last().timestamp)
        var durationText = String.format(format, TimeUnit.MILLISECONDS.toMinutes(durationInMillis))
        if (durationInMillis >= DateUtils.SECOND_IN_MILLIS && durationInMillis < DateUtils.MINUTE_IN_MILLIS) {
            val secFormat = context?.getString(R.string.second_format) ?: "%1d sec"
            durationText = String.format(secFormat, TimeUnit.MILLISECONDS.toSeconds(durationInMillis))
        } else if (durationInMillis < DateUtils.SECOND_IN_MILLIS) {
            val millisFormat = context?.getString(R.string.millisecond_format) ?: "%1d ms"
            durationText = String.format(millisFormat, TimeUnit.MILLISECONDS.toMillis(durationInMillis))
        }
        // Here prdText uses the raw prdName, while createAlarmGroupsFrom passes it through
        // toPrdName first.
        val prdNameFormat = context?.getString(R.string.format_prd_name) ?: "PRD: %s"
        val group = AlarmListCellGroup(
            false,
            false,
            dateText = groupHeaderText,
            prdText = String.format(prdNameFormat, filteredAlarms.first().prdName),
            durationText = durationText,
            groupId = filteredAlarms.first().groupId,
            items = filteredAlarms.map {
                // The debug preference is read once per alarm; when true, each alarm's eventId is
                // appended to its type text.
                val debugUtil = context?.let { context -> DebugUtil.getInstance(context) }
                val showEventId = debugUtil?.getBoolSetting("DebugUtil.Preferences.Show.Alarm.Card.Event.Id") ?: false
                it.toAlarmListCellItem(context, showEventId)
            }
        )
        alarmGroups.add(group)
    }
    return alarmGroups
}

/**
 * Works like createAppAlarmGroupsFrom but keeps every alarm. It hides the date header only when
 * both the date and the formatted PRD name equal the previous section's. Inner lists must be
 * non-empty, because first() and last() are used.
 */
fun createAlarmGroupsFrom(alarmsLists: List<List<Alarm>>, context: Context?) : List<AlarmListCellGroup> {
    val alarmGroups = mutableListOf<AlarmListCellGroup>()

    var previousDateText = ""
    var previousPrdNameText = ""
    alarmsLists.forEach { alarms ->
        val prdNameFormat = context?.getString(R.string.format_prd_name) ?: "PRD: %s"
        val prdNameText = String.format(prdNameFormat, alarms.first().prdName.toPrdName())
        val dateText = alarms.first().dateText()
        // previousDateText changes only when a header is shown, while previousPrdNameText is
        // updated after every section. For example, sections (day 1, A), (day 1, A), (day 1, B)
        // give a header, no header, then a header.
        val groupHeaderText = if (dateText == previousDateText && prdNameText == previousPrdNameText) {
            ""
        } else {
            previousDateText = dateText
            dateText
        }
        val format = context?.getString(R.string.minute_format) ?: "%1d min"
        val durationInMillis = abs(alarms.first().timestampEnd - alarms.last().timestamp)
        var durationText = String.format(format, TimeUnit.MILLISECONDS.toMinutes(durationInMillis))
        if (durationInMillis >= DateUtils.SECOND_IN_MILLIS && durationInMillis < DateUtils.MINUTE_IN_MILLIS) {
            val secFormat = context?.getString(R.string.second_format) ?: "%1d sec"
            durationText = String.format(secFormat, TimeUnit.MILLISECONDS.toSeconds(durationInMillis))
        } else if (durationInMillis < DateUtils.SECOND_IN_MILLIS) {
            val millisFormat = context?.getString(R.string.millisecond_format) ?: "%1d ms"
            durationText = String.format(millisFormat, TimeUnit.MILLISECONDS.toMillis(durationInMillis))
        }
        val group = AlarmListCellGroup(
            false,
            false,
            dateText = groupHeaderText,
            prdText = prdNameText,
            durationText = durationText,
            groupId = alarms.first().groupId,
            items = alarms.map {
                val debugUtil = context?.let { context -> DebugUtil.getInstance(context) }
                val showEventId = debugUtil?.getBoolSetting("DebugUtil.Preferences.Show.Alarm.Card.Event.Id") ?: false
                it.toAlarmListCellItem(context, showEventId)
            }
        )
        alarmGroups.add(group)
        previousPrdNameText = prdNameText
    }
    return alarmGroups
}


/**
 * Formats this dose rate in the unit of the selected device. It returns empty text when no address
 * is selected. Otherwise it returns the value, converted to roentgen when that is the device's
 * unit, formatted by formatDose and followed by the unit name.
 */
fun Double.toDoseRateText(context: Context) : String {
    val prdName = getSelectedPrdAddress()
    if(!prdName.isNullOrEmpty()) {
        val prdInfo = PrdUtils.getOrCreatePrdInfo(prdName)
        val unit = prdInfo.unit
        var doseRateValue = this
        if (unit == DoseMeasureUnit.ROENTGEN) {
            doseRateValue = convertToRoentgen(doseRateValue)
        }
        val unitName = unit.toDisplayString(context, doseRateValue)
        return "${formatDose(doseRateValue)} $unitName"
    }
    return ""
}

/**
 * Turns alarms into one ChartDisplayItem per x-axis label, each holding the line points that fall
 * in its column, with x measured from the column start. A cached result for segmentId is passed to
 * the callback at once, on the caller's thread. Otherwise the work runs on the IO dispatcher and
 * the callback is posted to the main looper; if the job fails, it receives an empty list. The
 * cache key is the segment id alone, so later calls with other alarms or another defaultDate get
 * the stored result until the cache is cleared.
 */
fun List<Alarm>.toChartDisplayItems(
    segmentId: String,
    lineHeight: Int,
    defaultDate: Date = Date(),
    callback: ((List<ChartDisplayItem>) -> Unit)
) {
    writeDebugLog("Alarms toChartDisplayItems start")
    val items = pullChartDisplayItemsFromMemoryFor(segmentId)
    if (items == null) {
        var graphSubtitleItems = listOf<ChartDisplayItem>()
        var result = listOf<ChartDisplayItem>()

        val formatter = SimpleDateFormat("MMM d, yyyy")

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = defaultDate.time

        CoroutineScope(Dispatchers.IO).launch {
            // prepare ChartDisplayItems for the graph subtitles.
            graphSubtitleItems = if (segmentId == "five.minute.segment.id" || segmentId == "thirty.minute.segment.id") {
                // Only the five- and thirty-minute segments get axis labels. Any other segment id
                // yields no items, and that empty result is cached like any other.
                val durationMinutes = if (segmentId == "five.minute.segment.id") 5 else 30
                // The label range runs from the earliest alarm start to the latest alarm end, or
                // uses defaultDate for both ends when the list is empty.
                val endDate = this@toChartDisplayItems.map { it.timestampEnd }.maxOrNull() ?: defaultDate.time
                val startDate = this@toChartDisplayItems.map { it.timestamp }.minOrNull() ?: defaultDate.time
                // Each pair's first value serves as the item id and x value, and is converted to a
                // date for the subtitle; its second value is the label text.
                graphIntervalItemByMinute(startDate, endDate, durationMinutes).map {
                    // Show date subtitle only if time is start of the day 12:00 AM
                    val xSubtitleTitle = if (it.second.endsWith("12:00 AM")) formatter.format(it.first.toDate()) else ""
                    if (segmentId == "five.minute.segment.id") {
                        // Title is empty if time is 5 AM or 5 PM
                        val xSubtitle = if (it.second.endsWith("5 AM") || it.second.endsWith("5 PM")) "" else it.second
                        ChartDisplayItem(id = it.first.toString(), xTitleText = xSubtitle, xSubtitleText = xSubtitleTitle, xValue = it.first.toDouble())
                    } else {
                        // Title is empty for half hours (":30"), otherwise ":00" is dropped
                        val graphInterval = if (it.second.contains(":30")) "" else it.second.replace(":00", "")
                        ChartDisplayItem(id = it.first.toString(), xTitleText = graphInterval, xSubtitleText = xSubtitleTitle, xValue = it.first.toDouble())
                    }
                }
            } else {
                listOf()
            }

            // clear the subtitles of the last two items
            for (index in (graphSubtitleItems.size - 2).coerceAtLeast(0) until graphSubtitleItems.size) {
                if (graphSubtitleItems[index].xSubtitleText.isNotEmpty()) {
                    graphSubtitleItems[index].xSubtitleText = ""
                }
            }

            val pixelSpacing = 48.dpToPx()
            val chartLineHeight = lineHeight.toDouble()
            // pixelSpacing is 48 dp in pixels, the width of one label column. The line spans n − 1
            // columns for n labels, so 5 labels at 96 px give 384 px; one and two labels are
            // handled separately.
            val xAxis = when (graphSubtitleItems.size) {
                1 -> (pixelSpacing/2).toDouble()
                2 -> (pixelSpacing).toDouble()
                else -> ((graphSubtitleItems.size-1)*pixelSpacing).toDouble()
            }
            // The highest dose among all alarms maps to y 0 at the top, and zero dose maps to the
            // bottom.
            val maxDoseValue = this@toChartDisplayItems.map { it.doseValue }.maxOrNull() ?: 0.0
            val yAxis = chartLineHeight

            // The x scale uses the label range rather than the alarms' own range, so alarm
            // positions line up with the labels.
            val maxTimestamp = graphSubtitleItems.map { it.xValue }.maxOrNull() ?: 0.0
            val minTimestamp = graphSubtitleItems.map { it.xValue }.minOrNull() ?: 0.0

            val maxDiffX = maxTimestamp - minTimestamp

            val points = ArrayList<ChartPoint>()
            var previousGroupId: String? = null
            var previousTimestamp: Double? = null
            // Holds the x spacing between the last two points of the current group.
            var previousTimestampDiff = 0.0
            val alarmDetails = ArrayList<ChartPoint>()

            // Alarms are walked by end time, so x increases. Each alarm's x comes from its end
            // time and its y from its dose, as in doseValueToY. For example, label range 0 to
            // 1000, width 384 and end time 250 give x 96.
            for (alarm in this@toChartDisplayItems.sortedBy { it.timestampEnd }.asIterable()) {
                val ratio = if (maxDoseValue == 0.0) 0.0 else alarm.doseValue / maxDoseValue
                val y = yAxis - (ratio * yAxis)
                val x = (if (maxDiffX == 0.0) 0.0 else (alarm.timestampEnd - minTimestamp) / maxDiffX) * xAxis
                // When the group changes, two baseline points, at the bottom or zero dose, are
                // inserted between the groups so the line drops to zero in between. They are inset
                // from each side by the spacing of the previous group's last two points: previous
                // x 100, spacing 10 and new x 200 give 110 and 190. If those would cross, 25% of
                // the gap is used instead, so spacing 60 gives 125 and 175. A change coming from
                // an alarm with an empty groupId adds no baseline points.
                if(!previousGroupId.isNullOrEmpty() && previousGroupId != alarm.groupId) {
                    previousTimestamp?.let { timestamp ->
                        if (timestamp+previousTimestampDiff < x-previousTimestampDiff) {
                            points.add(ChartPoint(x = timestamp+previousTimestampDiff, y = yAxis,))
                            points.add(ChartPoint(x = x-previousTimestampDiff, y = yAxis,))
                        } else {
                            val timestampDiff = abs(x - timestamp)*(0.25) //25% diff
                            points.add(ChartPoint(x = timestamp + timestampDiff, y = yAxis,))
                            points.add(ChartPoint(x = x - timestampDiff, y = yAxis,))
                        }
                    }
                    // The reset makes the new group's spacing start at 0, so a group with one
                    // alarm gets its baseline points right at its own x.
                    previousTimestamp = null
                    previousTimestampDiff = 0.0
                }
                // distance from the previous point of the same group
                previousTimestamp?.let {
                    previousTimestampDiff = abs(it-x)
                }
                previousGroupId = alarm.groupId
                previousTimestamp = x
                // Points are stored at float precision. xyValues keeps the alarm id, the end time
                // and the raw dose.
                alarmDetails.add(
                    ChartPoint(
                        x = x.toFloat().toDouble(),
                        y = y.toFloat().toDouble(),
                        colorResource = alarm.category.colorResource(),
                        lineGroupId = alarm.groupId,
                        xyValues = Triple(
                            alarm.id,
                            alarm.timestampEnd.toDouble(),
                            alarm.doseValue
                        )
                    )
                )
            }

            val plottedPoints = ArrayList(alarmDetails)
            // Add points which are placed between two points to form a straight line
            plottedPoints.addAll(points)

            if (plottedPoints.size > 1) plottedPoints.sortBy { it.x }

            // Adds points where the line crosses each multiple of half a column
            // (leftSpacingForPoints), interpolating y along the segment to the next point. Column
            // edges sit at odd multiples of that half-width, so every column gets points on its
            // edges and the line stays continuous when it is split below. An added point keeps a
            // lineGroupId only when both ends share it.
            val groupNumberRange = 0 until plottedPoints.size
            val leftSpacingForPoints = pixelSpacing/2
            val finalPoints = ArrayList<ChartPoint>()
            plottedPoints.forEachIndexed { pointIndex, chartPoint ->
                val pointAfter = if (pointIndex+1 in groupNumberRange) plottedPoints[pointIndex+1] else null
                if (pointAfter == null) {
                    finalPoints.add(chartPoint)
                } else {
                    val xDifference = abs(pointAfter.x - chartPoint.x)
                    val yDifference = abs(pointAfter.y - chartPoint.y)
                    val gridX = ceil(chartPoint.x / leftSpacingForPoints) * leftSpacingForPoints

                    val xPx = gridX - chartPoint.x
                    // Short gap, for example half-width 48 from (30, 100) to (70, 20): the grid
                    // line at 48 lies between them, and y = 100 − 18 × 80 / 40 = 64, so (48, 64)
                    // is added.
                    if (xDifference <= leftSpacingForPoints) { // checking against leftSpacing diff because, adding side effect points for a smaller diff doesn't make difference
                        finalPoints.add(chartPoint)
                        // adding side effect points
                        if (gridX in chartPoint.x..pointAfter.x) {
                            // to draw line between chartPoints into smaller sections
                            // means, if required we draw two lines, it will be deviation instead of one straight line
                            val yPx = (xPx*yDifference)/xDifference
                            val y2 = if (chartPoint.y >= pointAfter.y) (chartPoint.y - yPx) else (chartPoint.y + yPx)
                            val sideEffectPoint = ChartPoint(
                                x = gridX.toFloat().toDouble(),
                                y = y2.toFloat().toDouble(),
                                lineGroupId = if (chartPoint.lineGroupId == pointAfter.lineGroupId) chartPoint.lineGroupId else "")
                            finalPoints.add(sideEffectPoint)
                        }
                    } else {
                        // Long gap, for example from (30, 100) to (200, 15): the first grid point
                        // is (48, 91). Points then follow every 48 px up to floor(200 / 48) × 48 =
                        // 192, namely (96, 67), (144, 43) and (192, 19), all on the straight line
                        // between the two points.
                        finalPoints.add(chartPoint)
                        // to draw line between chartPoints into smaller sections
                        // means, if required we draw two lines, it will be deviation instead of one straight line
                        val yPx = (xPx*yDifference)/xDifference
                        val y2 = if (chartPoint.y >= pointAfter.y) (chartPoint.y - yPx) else (chartPoint.y + yPx)
                        val sideEffectPoint = ChartPoint(
                            x = gridX.toFloat().toDouble(),
                            y = y2.toFloat().toDouble(),
                            lineGroupId = if (chartPoint.lineGroupId == pointAfter.lineGroupId) chartPoint.lineGroupId else "")
                        finalPoints.add(sideEffectPoint)
                        // continuously adding side effect points over the quadrant
                        // recalculating, because latest side effect point above must be the start point
                        val xDifferenceSideEffect = abs(pointAfter.x - sideEffectPoint.x)
                        val yDifferenceSideEffect = abs(pointAfter.y - sideEffectPoint.y)
                        // continuously keeping the leftSpacing as gap
                        val endPoint = floor(pointAfter.x / leftSpacingForPoints) * leftSpacingForPoints
                        val step = (endPoint-sideEffectPoint.x)/leftSpacingForPoints // number of grid steps up to the end point

                        for (index in 0 until step.roundToInt()) {
                            val sideEffectPointXPx = (index+1)*leftSpacingForPoints
                            val sideEffectPointYPx = (sideEffectPointXPx * yDifferenceSideEffect)/xDifferenceSideEffect
                            val sideEffectPointX = sideEffectPoint.x + sideEffectPointXPx
                            val sideEffectPointY = if (sideEffectPoint.y >= pointAfter.y) (sideEffectPoint.y - sideEffectPointYPx) else (sideEffectPoint.y + sideEffectPointYPx)
                            val extraPoint = ChartPoint(
                                x = sideEffectPointX.toFloat().toDouble(),
                                y = sideEffectPointY.toFloat().toDouble(),
                                lineGroupId = if (sideEffectPoint.lineGroupId == pointAfter.lineGroupId) sideEffectPoint.lineGroupId else "")
                            finalPoints.add(extraPoint)
                        }
                    }

                }
            }

            if (finalPoints.size > 1) finalPoints.sortBy { it.x }

            // Sets each column's range on the line's x. The first covers 0 to half a column, each
            // middle column is one column wide and centred on index × spacing, and the last ends
            // at xAxis. Every range but the first starts 1 px after the previous one ends.
            val xPoints = graphSubtitleItems.mapIndexed { xPointIndex, xPoint ->
                val xPointRange = if (xPointIndex == 0) {
                    0.0..(pixelSpacing.toDouble() / 2)
                } else if (xPointIndex == graphSubtitleItems.size-1) {
                    ((xAxis - pixelSpacing.toDouble() / 2) + 1)..xAxis
                } else {
                    val xPxStart = (xPointIndex * pixelSpacing.toDouble()) - (pixelSpacing.toDouble() / 2)
                    val xPxEnd = xPxStart + pixelSpacing.toDouble()
                    (xPxStart + 1)..xPxEnd
                }
                xPoint to xPointRange
            }

            var endTimeSetLastChart: ChartPoint? = null
            val chartItems = xPoints.map { xPoint ->
                // connect to the last point of the previous chart item
                endTimeSetLastChart?.let {
                    xPoint.first.points.add(it)
                }
                // get alarm points off the current chart xPoint range
                val chartPoints = finalPoints.filter { it.x in xPoint.second || (it.x > xPoint.second.start - 1 && it.x < xPoint.second.start) }
                if (chartPoints.isEmpty()) {
                    // There is no alarm point inside this range
                    // make endTimeSetLastChart null, so it can be ignored for connect the end to the beginning of the next chart items
                    endTimeSetLastChart = null
                } else {
                    // adjust the x position to point into this chart x axis
                    val adjustedXPoints = chartPoints.map { it.copy(x = (it.x - xPoint.second.start)) }
                    xPoint.first.points.addAll(adjustedXPoints)
                    if (xPoint.first.points.size > 1) xPoint.first.points.sortBy { it.x }
                    // Seeds the next column with a point at its left edge that carries this
                    // column's last y and group, so the line continues across the boundary.
                    endTimeSetLastChart = ChartPoint(
                        x = 0.0,
                        y = xPoint.first.points.last().y,
                        lineGroupId = xPoint.first.points.last().lineGroupId)
                }
                xPoint.first
            }.mapIndexed { index, chartItem ->
                if (index == 0) {
                    // move forward horizontallly x axis to move a pixel spacing for the text to draw in left side
                    chartItem.points.forEach { chartPoint ->
                        chartPoint.x += (leftSpacingForPoints)
                    }
                }
                chartItem
            }

            // The cache below stores the items together with their points, which a later request
            // for the same segment gets back.
            result = chartItems

            // save chart items in memory for future
            pushChartDisplayItemsInMemoryWith(segmentId, result)
            writeDebugLog("Alarms toChartDisplayItems end")

            }.invokeOnCompletion {
                // result is the same list instance that was just cached, so later changes to its
                // points also change the cached entry. If the job failed before result was
                // assigned, the callback gets the initial empty list.
                Handler(Looper.getMainLooper()).post {
                    callback.invoke(result)
                }
        }
    } else {
        // Cached items are returned with copies of their point lists.
        val result = items.map {
            // Only the lists are copied; the ChartPoint objects inside are shared with the cache,
            // so changing a point's x or y also changes the cached entry.
            it.copy(points = it.points.toMutableList())
        }
        callback.invoke(result)
    }
}
