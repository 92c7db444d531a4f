package com.brinovan.accurad.models

import android.content.Context
import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.models.SegmentControlDisplayItem
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.screenWidth
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Default display items to use when presenting graphs for alarm data points
 * @param context The application or activity context
 * @return List of SegmentControlDisplayItem representing the list of data points to be presented
 */
fun defaultAlarmsGraphSegmentDisplayItems(context: Context?) : List<SegmentControlDisplayItem> {
    val labelPattern = R.string.minute_format
    return listOf(FIVE_MINUTE_SEGMENT_ID to 5, THIRTY_MINUTE_SEGMENT_ID to 30).map { (identifier, minutes) ->
        val label = context?.getString(labelPattern, minutes)?.uppercase(Locale.getDefault()).orEmpty()
        SegmentControlDisplayItem(id = identifier, titleText = label)
    }
}

/**
 * Calculate the minimum number of intervals to be presented on the graph, given the width of the screen
 * @return Int representing the minimum number of intervals to be presented
 */
@Suppress("MagicNumber")
fun minimumGraphIntervalCount(): Int {
    val minimumIntervalItemWidth = dpToPx(48)
    val graphMargin = dpToPx(11)

    // Counts how many minimum-width items fit in the screen width minus both side margins,
    // rounding up. For example, if dpToPx(48) is 144 and dpToPx(11) is 33, a width of 1080 gives
    // ceil(1014 / 144) = 8.
    return ceil((screenWidth() - graphMargin * 2).toDouble() / minimumIntervalItemWidth.toDouble()).roundToInt()
}

/**
 * Calculate the presentation data points from the provided min&max bounds
 * @param minimumTimestamp The minimum time to use as the bounds of the graph
 * @param maximumTimestamp The maximum time to use as the bounds of the graph
 * @param interval The minute interval to use for the graph data points
 * @param numberOfIntervals The minimum number of points to have on the graph
 *
 * @return List of Pair, where the first is the timestamp for the graph point and the second is the label to use at that point
 */
@Suppress("MagicNumber")
fun graphIntervalItemByMinute(minimumTimestamp: Long, maximumTimestamp: Long, interval: Int, numberOfIntervals: Int = minimumGraphIntervalCount(), formatTime: ((Long) -> String)? = { rawValue -> formatTimeTextWith(rawValue, "h") }): List<Pair<Long, String>> {
    // Adjust the minimum time and maximum time to start on the minute interval so that the graph points are scaled to the local time
    val calendar = Calendar.getInstance()
    // Calendar.getInstance uses the default time zone and locale, so the alignment below follows
    // local clock time rather than UTC.
    calendar.time = Date(minimumTimestamp)
    val minuteValue = calendar.get(Calendar.MINUTE)
    // Subtracts the remainder to move back to the previous multiple of interval, e.g. minute 47
    // with interval 5 gives 2, so the start becomes :45. An interval of zero throws
    // ArithmeticException here.
    val adjustedMinutes = minuteValue - (minuteValue / interval * interval)
    calendar[Calendar.MILLISECOND] = 0
    calendar[Calendar.SECOND] = 0
    calendar.add(Calendar.MINUTE, -adjustedMinutes)
    val startTime = calendar.time
    calendar.time = Date(maximumTimestamp)
    val maximumMinute = calendar.get(Calendar.MINUTE)
    // Always moves forward by at least one full step past the last multiple, e.g. minute 47 with
    // interval 5 gives 3 (to :50), and minute 45 also gives 5 (to :50), so the end is strictly
    // past the maximum.
    val endAdjustment = ((maximumMinute / interval + 1) * interval - maximumMinute)
    calendar[Calendar.MILLISECOND] = 0
    calendar[Calendar.SECOND] = 0
    calendar.add(Calendar.MINUTE, endAdjustment)
    val endTime: Date = calendar.time
    // Resets the calendar to the aligned start before stepping, because it was last used for the
    // end bound.
    calendar.time = startTime
    val results = mutableListOf<Pair<Long, String>>()
    // The loop is inclusive, so the point at endTime is part of the result.
    while (calendar.time <= endTime) {
        val timestamp = calendar.time.time
        // A null formatter yields an empty label but still keeps the point.
        val timeLabel = formatTime?.invoke(calendar.time.time) ?: ""
        results += (timestamp to timeLabel)
        calendar.add(Calendar.MINUTE, interval)
    }

    if (results.size < numberOfIntervals) {
        calendar.time = endTime
        // Padding continues past endTime, so the list is never shorter than numberOfIntervals even
        // for a narrow time range.
        results.addAll((0 until (numberOfIntervals - results.size)).map {
            calendar.add(Calendar.MINUTE, interval)
            val timestamp = calendar.time.time
            val timeLabel = formatTime?.invoke(calendar.time.time) ?: ""
            return@map timestamp to timeLabel
        })
    }

    return results
}

/**
 * Calculate the presentation data points from the provided min&max bounds
 * @param minimumTimestamp The minimum time to use as the bounds of the graph
 * @param maximumTimestamp The maximum time to use as the bounds of the graph
 * @param interval The hour interval to use for the graph data points
 * @param numberOfIntervals The minimum number of points to have on the graph
 *
 * @return List of Pair, where the first is the timestamp for the graph point and the second is the label to use at that point
 */
@Suppress("MagicNumber")
fun graphIntervalItemByHour(minimumTimestamp: Long, maximumTimestamp: Long, interval: Int, numberOfIntervals: Int = minimumGraphIntervalCount(), formatTime: ((Long) -> String)? = { rawValue -> formatHourOnlyTextWith(rawValue) }): List<Pair<Long, String>> {
    // Adjust the minimum time and maximum time to start on the hour interval so that the graph points are scaled to the local time
    val calendar = Calendar.getInstance()
    calendar.time = Date(minimumTimestamp)
    // Calendar.HOUR is the 12-hour field (0 to 11), so alignment is counted within the AM or PM
    // half, e.g. hour 7 with interval 3 gives 1, moving back to 6.
    val hour = calendar.get(Calendar.HOUR)
    val adjustedMinutes = hour - (hour / interval * interval)
    calendar[Calendar.MILLISECOND] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MINUTE] = 0
    calendar.add(Calendar.HOUR, -adjustedMinutes)
    val startTime = calendar.time
    calendar.time = Date(maximumTimestamp)
    val maximumMinute = calendar.get(Calendar.HOUR)
    val endAdjustment = ((maximumMinute / interval + 1) * interval - maximumMinute)
    calendar[Calendar.MILLISECOND] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MINUTE] = 0
    calendar.add(Calendar.HOUR, endAdjustment)
    val endTime: Date = calendar.time
    calendar.time = startTime
    val results = mutableListOf<Pair<Long, String>>()
    while (calendar.time <= endTime) {
        val timestamp = calendar.time.time
        val timeLabel = formatTime?.invoke(calendar.time.time) ?: ""
        results += (timestamp to timeLabel)
        calendar.add(Calendar.HOUR, interval)
    }

    if (results.size < numberOfIntervals) {
        calendar.time = endTime
        results.addAll((0 until (numberOfIntervals - results.size)).map {
            calendar.add(Calendar.HOUR, interval)
            val timestamp = calendar.time.time
            val timeLabel = formatTime?.invoke(calendar.time.time) ?: ""
            return@map timestamp to timeLabel
        })
    }

    return results
}

/**
 * Calculate the presentation data points from the provided min&max bounds
 * @param minimumTimestamp The minimum time to use as the bounds of the graph
 * @param maximumTimestamp The maximum time to use as the bounds of the graph
 * @param interval The day interval to use for the graph data points
 * @param numberOfIntervals The minimum number of points to have on the graph
 *
 * @return List of Pair, where the first is the timestamp for the graph point and the second is the label to use at that point
 */
@Suppress("MagicNumber")
fun graphIntervalItemByDay(minimumTimestamp: Long, maximumTimestamp: Long, interval: Int, numberOfIntervals: Int = minimumGraphIntervalCount(), formatTime: ((Long) -> String)? = { rawValue -> formatShortMonthAndDayTextWith(rawValue) }): List<Pair<Long, String>> {
    // Adjust the minimum time and maximum time to start on the day interval so that the graph points are scaled to the local time
    val calendar = Calendar.getInstance()
    calendar.time = Date(minimumTimestamp)
    val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
    // DAY_OF_MONTH starts at 1, so day 7 with interval 3 gives 1 and moves back to day 6, while
    // day 2 with interval 3 stays on day 2.
    val adjustedDays = dayOfMonth - (dayOfMonth / interval * interval)
    calendar[Calendar.MILLISECOND] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar.add(Calendar.DAY_OF_MONTH, -adjustedDays)
    val startTime = calendar.time
    calendar.time = Date(maximumTimestamp)
    val maximumMinute = calendar.get(Calendar.DAY_OF_MONTH)
    val endAdjustment = ((maximumMinute / interval + 1) * interval - maximumMinute)
    calendar[Calendar.MILLISECOND] = 0
    calendar[Calendar.SECOND] = 0
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.HOUR_OF_DAY] = 0
    calendar.add(Calendar.DAY_OF_MONTH, endAdjustment)
    val endTime: Date = calendar.time
    calendar.time = startTime
    val results = mutableListOf<Pair<Long, String>>()
    while (calendar.time <= endTime) {
        val timestamp = calendar.time.time
        val timeLabel = formatTime?.invoke(calendar.time.time) ?: ""
        results += (timestamp to timeLabel)
        calendar.add(Calendar.DAY_OF_MONTH, interval)
    }

    if (results.size < numberOfIntervals) {
        calendar.time = endTime
        results.addAll((0 until (numberOfIntervals - results.size)).map {
            calendar.add(Calendar.DAY_OF_MONTH, interval)
            val timestamp = calendar.time.time
            val timeLabel = formatTime?.invoke(calendar.time.time) ?: ""
            return@map timestamp to timeLabel
        })
    }

    return results
}

const val FIVE_MINUTE_SEGMENT_ID = "five.minute.segment.id"
const val THIRTY_MINUTE_SEGMENT_ID = "thirty.minute.segment.id"
const val ONE_HOUR_SEGMENT_ID = "one.hour.segment.id"
const val THREE_HOUR_SEGMENT_ID = "three.hour.segment.id"
const val ONE_DAY_SEGMENT_ID = "one.day.segment.id"
