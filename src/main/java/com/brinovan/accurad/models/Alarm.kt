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

/**
 * All fields have defaults, so Alarm() builds an empty record; groupId, isSent, timestamps and
 * position stay mutable.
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

fun Alarm.timeText(hour: String = "hh") = formatTimeTextWith(this.timestamp, hour)

fun Alarm.timeEndText(hour: String = "hh") = formatTimeTextWith(this.timestampEnd, hour)

fun Alarm.toAlarmsMapDisplayItem() : AlarmsMapDisplayItem {
    return AlarmsMapDisplayItem(id = id,
        category = this.category,
        latitude = this.latitude,
        longitude = this.longitude
    )
}

fun Long.toDurationText(context: Context): String {
    val format = context.getString(R.string.minute_format) ?: "%1d min"
    val durationInMillis = abs(this)
    var durationText = String.format(format, TimeUnit.MILLISECONDS.toMinutes(durationInMillis))
    if (durationInMillis < DateUtils.MINUTE_IN_MILLIS) {
        val secFormat = context.getString(R.string.second_format) ?: "%1d sec"
        durationText = String.format(secFormat, TimeUnit.MILLISECONDS.toSeconds(durationInMillis))
    } else if (durationInMillis < DateUtils.SECOND_IN_MILLIS) {
        val millisFormat = context.getString(R.string.millisecond_format) ?: "%1d ms"
        durationText = String.format(millisFormat, TimeUnit.MILLISECONDS.toMillis(durationInMillis))
    }
    return durationText
}

/**
 * Inverse of timestampToX. Example: x 50, width 100 over 0..1000 gives 500. A width of 0 returns
 * minTimestamp.
 */
fun xToTimestamp(x: Double, minTimestamp: Long, maxTimestamp: Long, width: Double) : Long {
    if (width == 0.0) return minTimestamp
    val diff = (maxTimestamp - minTimestamp) * x
    return (minTimestamp + diff / width).roundToLong()
}

fun xToSelectedBoxTimestamp(x: Double, minTimestamp: Long, itemWidth: Double, timestampPerSegment: Long) : Long {
    // Example: item width 100, x 250 gives box 2. The result is min + 2 * timestampPerSegment plus
    // half a segment.
    val box = floor(x / itemWidth).toInt()
    val boxStartX = box * itemWidth
    val boxMinTimestamp = minTimestamp + (box * timestampPerSegment)
    val boxMaxTimestamp = boxMinTimestamp + timestampPerSegment
    return xToTimestamp(x - boxStartX, boxMinTimestamp, boxMaxTimestamp, itemWidth)
}

/**
 * A maxDoseValue of 0 puts every dose on the bottom line.
 */
fun doseValueToY(doseValue: Double, maxDoseValue: Double, chartLineHeight: Double) : Double {
    return chartLineHeight - ((if (maxDoseValue == 0.0) 0.0 else (doseValue / maxDoseValue)) * chartLineHeight)
}

fun yToDoseValue(y: Double, maxDoseValue: Double, chartLineHeight: Double) : Double {
    if (chartLineHeight == 0.0) return 0.0
    // y is clamped only at the bottom, so y beyond lineHeight gives 0. A negative y gives more
    // than maxDoseValue.
    val yClamp = min(y, chartLineHeight)
    val yToMaxYValue = chartLineHeight - yClamp
    return maxDoseValue * yToMaxYValue / chartLineHeight
}

fun timestampToX(timestamp: Long, minTimestamp: Long, maxTimestamp: Long, width: Double) : Double {
    val totalDiff = maxTimestamp - minTimestamp
    if (totalDiff == 0L) return 0.0
    val x = width * ((timestamp - minTimestamp).toDouble() / totalDiff)
    return x
}

/**
 * Example: segment 600000 ms, item width 100, timestamp min + 900000 gives box 1, so x = 100 + 50
 * = 150.
 */
fun timestampToSelectedBoxX(timestamp: Long, minTimestamp: Long, maxTimestamp: Long, timestampPerSegment: Long, itemWidth: Double, chartWidth: Double) : Double {
    val maxDiff = timestamp - minTimestamp
    // Timestamps before minTimestamp fall back to a linear position over the whole chart width,
    // which gives a negative x.
    if (maxDiff < 0L) return timestampToX(timestamp = timestamp, minTimestamp = minTimestamp, maxTimestamp = maxTimestamp, width = chartWidth)
    val box = floor(maxDiff.toDouble() / timestampPerSegment).toInt()
    val boxStartX = box * itemWidth
    val boxMinTimestamp = minTimestamp + (box * timestampPerSegment)
    val boxMaxTimestamp = boxMinTimestamp + timestampPerSegment
    return boxStartX + timestampToX(timestamp, boxMinTimestamp, boxMaxTimestamp, itemWidth)
}

fun formatCumulativeDose(value: Double, unit: DoseMeasureUnit = DoseMeasureUnit.SIEVERT) : String {
    // Example: 2500 gives "2.5"; 250 gives "0.250", or "0.3" for ROENTGEN.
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

fun formatDose(value: Double, unit: DoseMeasureUnit = DoseMeasureUnit.SIEVERT) : String {
    var valueInMicroSv: Double = value
    // Values are scaled by 1000000 or 1000 before formatting. Example: 2500 gives "2.5", and 0.25
    // gives "0.250", or "0.25" for ROENTGEN. The format uses the default locale.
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
 * A call with only a value resolves to the two-parameter overload, because Kotlin prefers the
 * candidate with fewer omitted defaults. This overload is reached only when unit or locale is
 * passed, and it does no scaling.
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
 * A new SimpleDateFormat is made per call, because its parse state is mutable and these run on IO
 * coroutines. Default locale and time zone apply.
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
 * "HH" gives 24-hour and "hh" 12-hour time. The "a" marker is appended in both cases.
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
 * nextInt's upper bound is exclusive, so the default moves back 1 to 3 minutes.
 */
fun randomDecDuration(timeMillis: Long, maxDec: Int = 4): Long = timeMillis - (Random.nextInt(1, maxDec) * DateUtils.MINUTE_IN_MILLIS)

fun randomAlarmGroup(calendar: Calendar, itemLimit: Int = 6): List<Alarm> {
    val groupId = UUID.randomUUID().toString()
    // 2 to itemLimit-1 alarms, for example 2 to 5 by default.
    val firstAlarmCount = Random.nextInt(2, itemLimit)
    val set = mutableListOf<Alarm>()
    for (index in 0 until firstAlarmCount) {
        val time = randomDecDuration(calendar.timeInMillis)
        set.add(randomAlarm(timestamp = time, groupId = groupId))
        calendar.timeInMillis = time
    }
    calendar.timeInMillis = randomDecDuration(calendar.timeInMillis)

    // The shared calendar is moved back either 1 to 2 hours or one day, so the next group lands
    // earlier.
    val hoursRandom = Random.nextInt(2)
    if (hoursRandom == 0) {
        calendar.add(Calendar.HOUR, -Random.nextInt(1, 3))
    }
    calendar.add(Calendar.DATE, -hoursRandom)
    return set
}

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
 * Of 0..99, 34 values are divisible by 3, so LOW is slightly more likely.
 */
fun randomAlarmCategory() : AlarmCategory =
    when ((0 until 100).random() % 3) {
        1 -> AlarmCategory.HIGH
        2 -> AlarmCategory.DANGER
        else -> AlarmCategory.LOW
    }

/**
 * Any code outside 0..5 becomes UNKNOWN.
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
 * 6378.137 km is the equatorial Earth radius, so one degree of arc is about 111.32 km. The same
 * factor is applied to both axes.
 */
fun randomLocation(reference: Pair<Double, Double>? = null) : Pair<Double, Double> {

    // random distance of 50 to 1500 meters in either direction
    // 1 degree = 111111 meters
    // 1 meter = 0.000009 degree
    // decrease or increase randomly 0.00045 to 0.0135 latitude-longitude
    val longitudePhysicsFormula = 1 / (2 * Math.PI / 360 * 6378.137) / 1000
    val latitudeLongitude = reference ?: Pair(33.779354, -84.374581)

    // nextInt() can be negative, so % 2 yields -1, 0 or 1. Only 0 picks -1, which still splits
    // about evenly.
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

fun randomAlarms() : List<Alarm> {
    val calendar = Calendar.getInstance()
    val alarms = mutableListOf<Alarm>()
    (0..9).forEach{ _ ->
        alarms.addAll(randomAlarmGroup(calendar,15))
    }
    return alarms
}

fun randomAlarmTimestamps(startingTime: Long) : List<List<Long>> {
    val calendar = Calendar.getInstance()
    val ts = Timestamp(startingTime)
    val startingDate = Date(ts.time)
    // 5 to 15 steps of 1 to 5 minutes follow the start date. A run crossing midnight is split into
    // separate days.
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
 * One Calendar is reused for every key. The calendar.time getter returns a new Date, so keys stay
 * distinct. groupBy keeps the first-seen day order.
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
    }.flatten().sortedByDescending { it.timestamp }
}

fun Double.toLatitudeDms(context: Context?, decimalPlace: Int) : String {
    val northOrSouth : String = if(this > 0) {
        context?.getString(R.string.dms_n) ?: "N"
    } else {
        context?.getString(R.string.dms_s) ?: "S"
    }
    // Zero counts as S or W because the test is strictly greater than zero.
    return "$northOrSouth${Location.convert(abs(this),Location.FORMAT_SECONDS).replaceLatLngDelimiters(decimalPlace)}"
}

fun Double.toLongitudeDms(context: Context?, decimalPlace: Int) : String {
    val eastOrWest : String = if(this > 0) {
        context?.getString(R.string.dms_e) ?: "E"
    } else {
        context?.getString(R.string.dms_w) ?: "W"
    }
    return "$eastOrWest${Location.convert(abs(this),Location.FORMAT_SECONDS).replaceLatLngDelimiters(decimalPlace)}"
}

fun String.replaceLatLngDelimiters(decimalPlace: Int): String {
    val degree = this.replaceFirst(":", "°")
    val singleQuote = degree.replaceFirst(":", "'")
    // The string is cut at the first '.' plus decimalPlace digits. Example: "12:30:15.25000" gives
    // 12°30'15" for 0 and 12°30'15.25" for 2.
    val doublePos = singleQuote.indexOf(".")
    var total = doublePos
    if(decimalPlace > 0) {
        total += (decimalPlace+1)
    }
    val admit = if(total > -1 && total < singleQuote.length) {
        singleQuote.substring(0,total)
    } else {
        singleQuote
    }
    return "$admit\""
}

fun filterAlarmsForSegment(alarms: List<Alarm>, segmentId: String, endDateMillis: Long, callback: (List<Alarm>) -> Unit) {
    val filteredAlarms = mutableListOf<Alarm>()
    CoroutineScope(Dispatchers.IO).async {
        // Per time step keep the peak alarm and the alarms that have an event id
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = endDateMillis
        val showCurrentTime = DateUtils.isToday(endDateMillis)
        var startTime: Long
        // The one-day segment starts at midnight seven days before the end date. A day ending
        // today looks back 24 hours from now. Otherwise the scan starts at midnight of the end
        // date.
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
        // The loop runs at least once and continues while the next step starts at or before
        // endDateMillis. Example: end 10:00 with 10-minute steps still scans 10:00 to 10:10.
        do {
            val nextStartTime = startTime + step
            // Only alarms whose whole span lies inside the step are counted. An alarm crossing a
            // step boundary is left out entirely.
            val consideredAlarms = alarms.filter { (it.timestamp >= startTime) && (it.timestampEnd < nextStartTime) }
            if (consideredAlarms.isNotEmpty()) {
                consideredAlarms.maxOf { it.doseValue }.let { highValue ->
                    consideredAlarms.forEach {
                        // The peak of each step is kept, and ties are all kept. Any alarm with an
                        // event id other than "0" is kept too. An alarm matching both is added
                        // once.
                        if (it.doseValue == highValue || it.eventId != "0") {
                            filteredAlarms.add(it)
                        }
                    }
                }
            }
            startTime = nextStartTime
        } while (nextStartTime <= endDateMillis)
    }.invokeOnCompletion {
        // The callback always runs on the main looper. After a failure it receives the alarms
        // collected so far.
        Handler(Looper.getMainLooper()).post {
            callback.invoke(filteredAlarms)
        }
    }
}

fun Alarm.toAlarmListCellItem(context: Context?, showEventId: Boolean = false) : AlarmListCellItem {
    val connectedPrdInfo = getConnectedPrdInfo()
    val unit = connectedPrdInfo.unit
    var dose = doseValue
    // The dose is converted before both the value and the unit label, so toDisplayString receives
    // the same number that is shown. The unit comes from getConnectedPrdInfo(), not from the
    // alarm's own unit field.
    if (unit == DoseMeasureUnit.ROENTGEN) {
        dose = convertToRoentgen(dose)
    }
    // timeFormat 0 selects the 24-hour "HH" pattern; any other value selects "hh".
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

fun createAppAlarmGroupsFrom(alarmsLists: List<List<Alarm>>, context: Context?) : List<AlarmListCellGroup> {
    val alarmGroups = mutableListOf<AlarmListCellGroup>()

    var previousDateText = ""
    alarmsLists.forEach { alarms ->
        // filter root alarms which have Location information
        val filteredAlarms = alarms.filter { it.latitude != 0.0 && it.longitude != 0.0 }
        // Every inner list must keep at least one alarm with both coordinates non-zero, because
        // first() throws on an empty list.
        val dateText = filteredAlarms.first().dateText()
        // The date header is shown only when it differs from the previous group's date. Input
        // lists are expected in date order.
        val groupHeaderText = if (dateText != previousDateText) {
            previousDateText = dateText
            dateText
        } else {
            ""
        }
        val format = context?.getString(R.string.minute_format) ?: "%1d min"
        // abs makes the duration independent of list order. Example: 90000 ms gives "1 min" and
        // 45000 ms gives "45 sec", because minutes are truncated.
        val durationInMillis = abs(filteredAlarms.first().timestampEnd - filteredAlarms.last().timestamp)
        var durationText = String.format(format, TimeUnit.MILLISECONDS.toMinutes(durationInMillis))
        if (durationInMillis < DateUtils.MINUTE_IN_MILLIS) {
            val secFormat = context?.getString(R.string.second_format) ?: "%1d sec"
            durationText = String.format(secFormat, TimeUnit.MILLISECONDS.toSeconds(durationInMillis))
        } else if (durationInMillis < DateUtils.SECOND_IN_MILLIS) {
            val millisFormat = context?.getString(R.string.millisecond_format) ?: "%1d ms"
            durationText = String.format(millisFormat, TimeUnit.MILLISECONDS.toMillis(durationInMillis))
        }
        val prdNameFormat = context?.getString(R.string.format_prd_name) ?: "PRD: %s"
        val group = AlarmListCellGroup(
            false,
            false,
            dateText = groupHeaderText,
            prdText = String.format(prdNameFormat, filteredAlarms.first().prdName),
            durationText = durationText,
            groupId = filteredAlarms.first().groupId,
            items = filteredAlarms.map {
                // The debug setting is read once per alarm, not once per group.
                val debugUtil = context?.let { context -> DebugUtil.getInstance(context) }
                val showEventId = debugUtil?.getBoolSetting("DebugUtil.Preferences.Show.Alarm.Card.Event.Id") ?: false
                it.toAlarmListCellItem(context, showEventId)
            }
        )
        alarmGroups.add(group)
    }
    return alarmGroups
}

fun createAlarmGroupsFrom(alarmsLists: List<List<Alarm>>, context: Context?) : List<AlarmListCellGroup> {
    val alarmGroups = mutableListOf<AlarmListCellGroup>()

    var previousDateText = ""
    var previousPrdNameText = ""
    alarmsLists.forEach { alarms ->
        val prdNameFormat = context?.getString(R.string.format_prd_name) ?: "PRD: %s"
        val prdNameText = String.format(prdNameFormat, alarms.first().prdName.toPrdName())
        val dateText = alarms.first().dateText()
        // A new PRD name repeats the date header even on the same day.
        val groupHeaderText = if (dateText == previousDateText && prdNameText == previousPrdNameText) {
            ""
        } else {
            previousDateText = dateText
            dateText
        }
        val format = context?.getString(R.string.minute_format) ?: "%1d min"
        val durationInMillis = abs(alarms.first().timestampEnd - alarms.last().timestamp)
        var durationText = String.format(format, TimeUnit.MILLISECONDS.toMinutes(durationInMillis))
        if (durationInMillis < DateUtils.MINUTE_IN_MILLIS) {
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


fun Double.toDoseRateText(context: Context) : String {
    val prdName = getSelectedPrdAddress()
    // An empty string is returned when no PRD address is selected.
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
