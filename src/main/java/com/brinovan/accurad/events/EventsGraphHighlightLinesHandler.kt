/*
 * Turns a graph selection box into a set of highlighted alarm groups. The box's two Y edges become
 * dose values, and alarms inside both the timestamp span and the dose span are picked. Each
 * distinct group id among them is then highlighted and selected on the fragment in info.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.models.GraphSelectionBox
import com.brinovan.accurad.models.yToDoseValue
import com.brinovan.accurad.raphael.events.EventsFragment
import kotlin.math.max

internal class EventsGraphHighlightLinesHandler(
    private val graphYOffset: Double,
    private val lineHeight: Int,
    private val alarmMaxDoseValue: Double,
    private val filteredAlarmList: List<Alarm>,
    private val info: Pair<EventsFragment, String>
) : Function1<GraphSelectionBox, Unit> {

    override operator fun invoke(selectionBox: com.brinovan.accurad.models.GraphSelectionBox) {

        // An edge drawn above graphYOffset is treated as the top line of the plot before its dose
        // value is computed.
        val minSelectedDoseValue = yToDoseValue(
            max(0.0, selectionBox.minLinePointY.minus(graphYOffset)),
            alarmMaxDoseValue,
            lineHeight.toDouble()
        )
        val maxSelectedDoseValue = yToDoseValue(
            max(0.0, selectionBox.maxLinePointY.minus(graphYOffset)),
            alarmMaxDoseValue,
            lineHeight.toDouble()
        )

        val selectedAlarms = filteredAlarmList.filter { alarm ->
            (selectionBox.minLinePointXInTimestamp..selectionBox.maxLinePointXInTimestamp).contains(alarm.timestamp) &&
                    ((maxSelectedDoseValue..minSelectedDoseValue).contains(alarm.doseValue))
        }

        // toSet keeps each group once, so a group with several boxed alarms is highlighted and
        // selected a single time.
        selectedAlarms.map { it.groupId }.toSet().forEach {
            info.first
                .highlightLinesFor(it)
                .selectAlarmGroup(it)
        }
    }
}
