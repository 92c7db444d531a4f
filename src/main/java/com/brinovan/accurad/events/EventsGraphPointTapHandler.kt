/*
 * Handles a tap on the events graph by picking the alarm group whose plotted point lies nearest to
 * the tap. Every tap first clears the selection state held in the Ref holders, along with the
 * fragment's highlights, group selection and coordinate views. Alarms are then projected to chart
 * coordinates. The closest point's group is either newly selected, with highlights, coordinate
 * views, a selection box and map items limited to that group, or, when it equals
 * selectedAlarmGroupId, deselected with the map showing all filtered alarms.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.models.GraphSelectionBox
import com.brinovan.accurad.models.doseValueToY
import com.brinovan.accurad.models.timestampToX
import com.brinovan.accurad.models.toAlarmsMapDisplayItem
import com.brinovan.accurad.raphael.events.EventsFragment
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.hypot

internal class EventsGraphPointTapHandler(
    private val graphSelectionBox: Ref.ObjectRef<GraphSelectionBox?>,
    private val shouldShowAllCoordinateViews: Ref.BooleanRef,
    private val selectedAlarmInfoOfGraphSelectionBox: Ref.ObjectRef<List<Triple<String, Double, Double>>>,
    private val info: Pair<EventsFragment, String>,
    private val filteredAlarmList: List<Alarm>,
    private val chartWidth: Int,
    private val minTimestamp: Long,
    private val maxTimestamp: Long,
    private val alarmMaxDoseValue: Double,
    private val lineHeight: Int,
    private val graphYOffset: Double
) : Function1<Pair<Float, Float>, Unit> {

    override operator fun invoke(position: Pair<Float, Float>) {
        // The reset runs before the nearest group is known, so a repeated tap on the same group
        // leaves everything cleared.
        graphSelectionBox.element = null
        shouldShowAllCoordinateViews.element = false
        selectedAlarmInfoOfGraphSelectionBox.element = emptyList()
        info.first.removeHighlightedLines().clearAlarmGroupSelection().removeCoordinateViews()

        val doseValuesWithGroupIds = filteredAlarmList.map { alarm ->
            Triple(
                timestampToX(alarm.timestamp, minTimestamp, maxTimestamp, chartWidth.toDouble()),
                doseValueToY(alarm.doseValue, alarmMaxDoseValue, lineHeight.toDouble()),
                alarm.groupId
            )
        }

        // The tap's Y is measured from graphYOffset and clamped at 0, so a tap above the offset
        // counts as lying on it; the points' Y is already measured from there. Example: offset 20,
        // tap y 10, point y 50 gives a Y gap of 50.
        val distances = doseValuesWithGroupIds.map {
            val doseValueDiff = abs(
                position.second.toDouble().minus(graphYOffset).coerceAtLeast(0.0) -
                        it.second.toDouble()
            )

            // This is the straight-line distance in chart units; for example, an X gap of 30 and a
            // Y gap of 40 give 50.
            Pair(it.third, hypot(abs(position.first.toDouble() - it.first.toDouble()), doseValueDiff))
        }
        // Group of the alarm point closest to the tapped position
        val groupId = distances.minByOrNull { it.second }?.first
        // With no alarms groupId is null, so this also matches when nothing was selected, and the
        // map then gets the full, empty list.
        if (groupId == selectedAlarmGroupId) {
            selectedAlarmGroupId = null
            info.first.alarmsMapDisplayItems(
                filteredAlarmList
                    .map { it.toAlarmsMapDisplayItem() }
            )
            return
        } else {

            groupId?.let {
                info.first
                    .highlightLinesFor(it)
                    .selectAlarmGroup(it)
                    .showAllCoordinateViewsFor(it)
                    .addGraphSelectionBoxFor(it)
                    .alarmsMapDisplayItems(
                        filteredAlarmList
                            .filter { alarm -> it == alarm.groupId }
                            .map { alarm -> alarm.toAlarmsMapDisplayItem() }
                    )

                // The flag is set only when a group was found; a null groupId leaves it false from
                // the reset.
                shouldShowAllCoordinateViews.element = true
            }

            // The group is remembered so the next tap on the same group toggles it off.
            selectedAlarmGroupId = groupId
            return
        }
    }
}
