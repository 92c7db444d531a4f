/*
 * Sets up the events screen: it resets the alarm map to the last known location, then wires the
 * segment picker so that choosing a segment loads alarms and dose rates and fills the alarm list,
 * map and graph. Selecting a segment runs two nested queries, for events and then dose rates, and
 * after them a chart conversion callback; the last of these sets up the graph handlers and
 * restores any earlier selection. Three Ref holders are shared by those handlers, so a selection
 * box or group choice made in one callback is still there after the next refresh. After setup, a
 * posted task clears cached chart items and reselects the stored segment.
 */
package com.brinovan.accurad.events

import android.graphics.RectF
import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.models.GraphSelectionBox
import com.brinovan.accurad.models.createAlarmGroupsFrom
import com.brinovan.accurad.models.defaultAlarmsGraphSegmentDisplayItems
import com.brinovan.accurad.models.removeAllChartDisplayItemsInMemory
import com.brinovan.accurad.models.timestampToSelectedBoxX
import com.brinovan.accurad.models.toAlarmsMapDisplayItem
import com.brinovan.accurad.models.toChartDisplayItems
import com.brinovan.accurad.raphael.events.EventsFragment
import com.brinovan.accurad.raphael.models.AlarmsMapDisplayItem
import com.brinovan.accurad.raphael.models.ChartDisplayItem
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.services.getLastLocation
import com.brinovan.accurad.services.spirview.toDate
import com.brinovan.accurad.shared.writeDebugLog
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

internal object EventsFragmentSetup : (EventsFragment) -> Unit {
    override fun invoke(fragment: EventsFragment) {
        // The map is reset only when there is a context and getLastLocation gives a location;
        // otherwise the map keeps its current state.
        fragment.context?.let { getLastLocation(it) }?.let { location ->
            fragment.alarmsMapFallbackLocation(location).resetAlarmsMap()
        }

        // shared with the graph and alarm group callbacks, which update them
        val graphSelectionBox = Ref.ObjectRef<GraphSelectionBox?>()
        // Starts false and ObjectRef elements start null, so no box or coordinate views are
        // restored until a handler stores them.
        val showingAllCoordinateViews = Ref.BooleanRef()
        val coordinateViewInfo = Ref.ObjectRef<List<Triple<String, Double, Double>>>()
        val weakFragment = WeakReference(fragment)
        // The date shown comes from alarmGroupDateFilterMillis, the same value later passed as
        // defaultDate for the chart items.
        fragment.displayDate(alarmGroupDateFilterMillis.toDate())
        weakFragment.get()?.run {
            this.alarmsGraphSegmentDisplayItems(defaultAlarmsGraphSegmentDisplayItems(context))
                .onWillRefresh(ResetAlarmGroupFilter)
                .onSelectSegment { info ->
                    fragment.context?.let { ctx ->
                        selectedSegmentId = info.second

                        this@run.showLoader(true)
                        writeDebugLog("EventsBuilder queryEventsData start")
                        queryEventsData(ctx) { events: List<Alarm> ->
                            writeDebugLog("EventsBuilder queryEventsData end")
                            // The context is read again inside the callback; if it is null by
                            // then, the loader is hidden and dose rates are never queried.
                            val eventsContext = fragment.context
                            if (eventsContext == null) {
                                this@run.showLoader(false)
                                return@queryEventsData
                            }
                            writeDebugLog("EventsBuilder queryDoseRatesData start")
                            queryDoseRatesData(eventsContext) { startMillis, endMillis, doseRates ->

                                writeDebugLog("EventsBuilder queryDoseRatesData end startMillis=$startMillis, endMillis=$endMillis")

                                // keep only the alarms that ended within the queried time range
                                val filteredEvents = events.filter { it.timestampEnd in startMillis..endMillis }

                                // Dose rates are merged with the kept alarms only for the chart,
                                // newest end time first; the list, groups and map use the alarms
                                // alone.
                                val allEvents = (filteredEvents + doseRates).sortedByDescending { it.timestampEnd }

                                // The range check is inclusive: with startMillis 1000 and
                                // endMillis 5000, an alarm ending at 5000 is kept and one ending
                                // at 5001 is dropped.
                                this@run.alarms(filteredEvents)

                                // groupBy keeps keys in the order they first appear, so groups are
                                // inserted in the order their first alarm occurs in
                                // filteredEvents.
                                val groupedItems: List<List<Alarm>> = filteredEvents.groupBy { it.groupId }.values.toList()
                                createAlarmGroupsFrom(alarmsLists = groupedItems, context = this@run.context).forEach { group ->
                                    this@run.insertAlarmGroup(group)
                                }

                                // The map callbacks below capture this segment's filteredEvents,
                                // so details and group selection always refer to the data just
                                // loaded.
                                val alarmsMapDisplayItems: List<AlarmsMapDisplayItem> = filteredEvents.map { alarm -> alarm.toAlarmsMapDisplayItem() }

                                info.first.alarmsMapDisplayItems(alarmsMapDisplayItems)
                                    .onWillShowDetail(ShowAlarmEventDetail(fragment, filteredEvents))
                                    .onAlarmGroupSelected(SelectAlarmGroup(graphSelectionBox, showingAllCoordinateViews, coordinateViewInfo, filteredEvents))
                                    .onAlarmGroupDeselected(ClearAlarmGroupSelection(graphSelectionBox, showingAllCoordinateViews, coordinateViewInfo, filteredEvents))

                                // This height becomes lineHeight for the chart items and is also
                                // handed to the highlight, coordinate and tap handlers.
                                val yAxisOriginalHeight: Int = info.first.heightOfAlarmsGraphLineView()

                                // transform alarms to chart display points
                                allEvents.toChartDisplayItems(segmentId = info.second, lineHeight = yAxisOriginalHeight, defaultDate = alarmGroupDateFilterMillis.toDate()) { chartDisplayItems: List<ChartDisplayItem> ->

                                    val minAlarmTimeStamp: Long = (chartDisplayItems.minByOrNull { it.xValue }?.xValue ?: 0.0).toLong()
                                    // With no chart items, both bounds fall back to 0.
                                    val maxAlarmTimeStamp: Long = (chartDisplayItems.maxByOrNull { it.xValue }?.xValue ?: 0.0).toLong()
                                    // The step is the gap between the first two points: with
                                    // xValue 1000.0 and 1600.0 it is 600; with zero or one item it
                                    // is 0.
                                    val graphXStep: Long = if (chartDisplayItems.size > 1) chartDisplayItems[1].xValue.toLong() - chartDisplayItems[0].xValue.toLong() else 0L

                                    // The 48dp value is the height step per item and is also used
                                    // as graphWidth.
                                    val graphYStep: Int = 48.dpToPx()
                                    val graphWidth: Long = graphYStep.toLong()
                                    // Each chart item adds one step, so five items give a height
                                    // of five 48dp steps.
                                    val graphHeight: Int = chartDisplayItems.size * graphYStep

                                    // Only alarms count toward the maximum, not dose rates; with
                                    // no alarms it is 0.0.
                                    val maxAlarmValue: Double = filteredEvents.maxByOrNull { it.doseValue }?.doseValue ?: 0.0
                                    val alarmIconHeight: Double = 9.dpToPx().toDouble()

                                    val highlightLines: (GraphSelectionBox) -> Unit = EventsGraphHighlightLinesHandler(alarmIconHeight, yAxisOriginalHeight, maxAlarmValue, filteredEvents, info)

                                    // Fills coordinateViewInfo, the same shared holder the group
                                    // and clear callbacks receive.
                                    val showCoordinateViews: (GraphSelectionBox) -> Unit = EventsGraphShowCoordinateViewsHandler(alarmIconHeight, yAxisOriginalHeight, maxAlarmValue, coordinateViewInfo, filteredEvents, info)

                                    // All three graph callbacks share the same Ref holders, so a
                                    // box made by one is seen by the tap and clear handlers.
                                    info.first.alarmsGraphDisplayItems(chartDisplayItems)
                                        .onGraphSelectionBoxDeactivated(ClearBoxSelection(graphSelectionBox, showingAllCoordinateViews, coordinateViewInfo, info, filteredEvents))
                                        .onGraphSelectionBoxActivated(
                                            SelectBoxFromRect(
                                                graphSelectionBox,
                                                showingAllCoordinateViews,
                                                minAlarmTimeStamp,
                                                graphYStep,
                                                graphXStep,
                                                showCoordinateViews,
                                                highlightLines
                                            )
                                        )
                                        .onGraphPointSelected(
                                            EventsGraphPointTapHandler(
                                                graphSelectionBox,
                                                showingAllCoordinateViews,
                                                coordinateViewInfo,
                                                info,
                                                filteredEvents,
                                                graphHeight,
                                                minAlarmTimeStamp,
                                                maxAlarmTimeStamp,
                                                maxAlarmValue,
                                                yAxisOriginalHeight,
                                                alarmIconHeight
                                            )
                                        )

                                    (selectedAlarmGroupId)?.apply {
                                        // Setting the flag here makes the branch below take the
                                        // group path whenever a group is selected, even if the
                                        // last state was a box.
                                        showingAllCoordinateViews.element = true

                                        info.first.highlightLinesFor(this).selectAlarmGroup(this)
                                    }

                                    // Without a selected group, the flag keeps whatever value the
                                    // shared callbacks last left in it.
                                    if (showingAllCoordinateViews.element) {
                                        (selectedAlarmGroupId)?.let {
                                            // The group case shows all coordinate views for the
                                            // group and builds the selection box from its line
                                            // group, not from a stored rectangle.
                                            info.first
                                                .showAllCoordinateViewsFor(it)
                                                .addGraphSelectionBoxFor(lineGroupId = it)
                                        }
                                    } else {
                                        // The graph scrolls to its last point before any stored
                                        // box is redrawn.
                                        info.first.scrollToLast()
                                        // A box exists only if a handler stored one earlier; its
                                        // stored timestamps are turned back into x positions with
                                        // this segment's bounds and step.
                                        graphSelectionBox.element?.let { box ->

                                            val rect = RectF(
                                                timestampToSelectedBoxX(box.minLinePointXInTimestamp, minAlarmTimeStamp, maxAlarmTimeStamp, graphXStep, graphWidth.toDouble(), graphHeight.toDouble()).toFloat(),
                                                box.minLinePointY.toFloat(),
                                                timestampToSelectedBoxX(box.maxLinePointXInTimestamp, minAlarmTimeStamp, maxAlarmTimeStamp, graphXStep, graphWidth.toDouble(), graphHeight.toDouble()).toFloat(),
                                                box.maxLinePointY.toFloat()
                                            )

                                            // The rectangle is drawn first, then the coordinate
                                            // views and highlighted lines are recomputed for the
                                            // same box.
                                            info.first.addGraphSelectionBox(rect)

                                            showCoordinateViews(box)

                                            highlightLines(box)
                                        }
                                    }

                                    this@run.showLoader(false)
                                }
                            }
                        }
                    }
                }

            // Posting runs this after the current UI work; if there is no view yet, nothing is
            // posted and no segment is reselected.
            view?.post {
                // Cached chart items are dropped before the segment is reselected, so the chart
                // items are built afresh.
                removeAllChartDisplayItemsInMemory()
                this@run.selectAlarmsGraphSegment(id = selectedSegmentId)
                // After the posted task the weak reference is cleared, so any later get() on it
                // returns null.
                weakFragment.clear()
            }
        }
    }
}
