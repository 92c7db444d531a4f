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
import com.brinovan.accurad.raphael.models.ChartDisplayItem
import com.brinovan.accurad.raphael.models.ChartPoint
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.services.spirview.toDate
import com.brinovan.accurad.shared.DebugUtil
import com.brinovan.accurad.shared.writeDebugLog
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

fun List<Alarm>.toChartDisplayItems(
    segmentId: String,
    lineHeight: Int,
    defaultDate: Date = Date(),
    callback: ((List<ChartDisplayItem>) -> Unit)
) {
    writeDebugLog("Alarms toChartDisplayItems start")
    // On a cache hit the callback runs at once on the caller's thread. On a miss it runs later,
    // posted to the main looper.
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
                // Only the five and thirty minute segments get subtitle items. For every other
                // segment the list is empty, so no chart items are produced.
                val durationMinutes = if (segmentId == "five.minute.segment.id") 5 else 30
                val endDate = this@toChartDisplayItems.map { it.timestampEnd }.maxOrNull() ?: defaultDate.time
                val startDate = this@toChartDisplayItems.map { it.timestamp }.minOrNull() ?: defaultDate.time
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
            // Chart width by subtitle count: 1 gives half the spacing, 2 gives one spacing, and n
            // gives n-1 spacings. Example: 5 items give 4 * pixelSpacing.
            val xAxis = when (graphSubtitleItems.size) {
                1 -> (pixelSpacing/2).toDouble()
                2 -> (pixelSpacing).toDouble()
                else -> ((graphSubtitleItems.size-1)*pixelSpacing).toDouble()
            }
            val maxDoseValue = this@toChartDisplayItems.map { it.doseValue }.maxOrNull() ?: 0.0
            val yAxis = chartLineHeight

            val maxTimestamp = graphSubtitleItems.map { it.xValue }.maxOrNull() ?: 0.0
            val minTimestamp = graphSubtitleItems.map { it.xValue }.minOrNull() ?: 0.0

            val maxDiffX = maxTimestamp - minTimestamp

            val points = ArrayList<ChartPoint>()
            var previousGroupId: String? = null
            var previousTimestamp: Double? = null
            var previousTimestampDiff = 0.0
            val alarmDetails = ArrayList<ChartPoint>()

            // Sorting by end time keeps group transitions and spacing measured in time order.
            for (alarm in this@toChartDisplayItems.sortedBy { it.timestampEnd }.asIterable()) {
                val ratio = if (maxDoseValue == 0.0) 0.0 else alarm.doseValue / maxDoseValue
                // The largest dose sits at y 0 (top) and zero dose at lineHeight. Example: max 40
                // and dose 10 give ratio 0.25, so y = 0.75 * lineHeight.
                val y = yAxis - (ratio * yAxis)
                // x is taken from timestampEnd, scaled between the smallest and largest subtitle
                // xValue. If all subtitle values are equal, every point lands at x 0.
                val x = (if (maxDiffX == 0.0) 0.0 else (alarm.timestampEnd - minTimestamp) / maxDiffX) * xAxis
                // When the group id changes, two zero-dose baseline points are inserted between
                // the last point of the old group and the first of the new one. Each is pulled
                // inward by the spacing of the old group's last two points. If those insets would
                // cross, 25% of the gap is used instead. Example: previous x 100, new x 200,
                // spacing 30 gives points at 130 and 170; spacing 60 gives 125 and 175.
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
                    // Resetting here means the first point of the new group leaves
                    // previousTimestampDiff at 0, since previousTimestamp is null at the next
                    // step.
                    previousTimestamp = null
                    previousTimestampDiff = 0.0
                }
                // distance from the previous point of the same group
                previousTimestamp?.let {
                    previousTimestampDiff = abs(it-x)
                }
                previousGroupId = alarm.groupId
                previousTimestamp = x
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

            // Real and baseline points are merged and ordered by x before the grid pass. That pass
            // relies on each point's successor being the next x.
            if (plottedPoints.size > 1) plottedPoints.sortBy { it.x }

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
                    // Points are densified onto a grid of half the pixel spacing. gridX is the
                    // first grid line at or after this point, and the y values are linearly
                    // interpolated. Example: grid 24, points (10, 100) and (70, 40): gridX 24, xPx
                    // 14, yPx 14*60/60 = 14, so y2 = 86.
                    val gridX = ceil(chartPoint.x / leftSpacingForPoints) * leftSpacingForPoints

                    val xPx = gridX - chartPoint.x
                    // For a short pair, a grid point is added only when one falls between the two
                    // points. For a long pair, one is added at every grid line up to the last one
                    // at or before pointAfter.x.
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
                        // Example: the first side point at 24, pointAfter.x 130 and grid 24 give
                        // endPoint 120, so step is 4 and points are added at 48, 72, 96 and 120.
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

            // Each subtitle item owns the x range centred on its tick at index * pixelSpacing. The
            // first and last ranges are half width. Example with spacing 100: index 0 covers
            // 0..50, and index 2 covers 151..250.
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
                    // The carried point has x 0, so this item's line starts at the height where
                    // the previous item's line ended.
                    xPoint.first.points.add(it)
                }
                // get alarm points off the current chart xPoint range
                val chartPoints = finalPoints.filter { it.x in xPoint.second }
                // An item with no points breaks the carry, so the following item does not connect
                // back across the empty range.
                if (chartPoints.isEmpty()) {
                    // There is no alarm point inside this range
                    // make endTimeSetLastChart null, so it can be ignored for connect the end to the beginning of the next chart items
                    endTimeSetLastChart = null
                } else {
                    // adjust the x position to point into this chart x axis
                    val adjustedXPoints = chartPoints.map { it.copy(x = (it.x - xPoint.second.start)) }
                    // Points become local to the item. Example: range 151..250 with a point at 200
                    // gives x 49.
                    xPoint.first.points.addAll(adjustedXPoints)
                    if (xPoint.first.points.size > 1) xPoint.first.points.sortBy { it.x }
                    // These lists are the ones held by graphSubtitleItems, so the items are filled
                    // in place.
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

            // The cache below stores the items together with their points. The cache-hit path
            // above strips those points again.
            result = chartItems

            // save chart items in memory for future
            pushChartDisplayItemsInMemoryWith(segmentId, result)
            writeDebugLog("Alarms toChartDisplayItems end")

            }.invokeOnCompletion {
                // invokeOnCompletion also runs when the coroutine fails. In that case the callback
                // receives whatever result held, possibly still the empty list.
                Handler(Looper.getMainLooper()).post {
                    callback.invoke(result)
                }
        }
    } else {
        // Cached items are returned with their points emptied. Only the axis data is reused from
        // memory.
        val result = items.map {
            it.copy(points = mutableListOf())
        }
        callback.invoke(result)
    }
}
