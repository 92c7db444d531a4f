/*
 * Fills the selectedAlarmInfoOfGraphSelectionBox holder with the alarms caught by a graph
 * selection box and shows them on the fragment. The box's Y edges become dose values, while its X
 * edges are already timestamps. Alarms inside both spans are stored as id, timestamp and dose
 * triples, which then drive the coordinate views and limit the map items to those ids.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.models.GraphSelectionBox
import com.brinovan.accurad.models.toAlarmsMapDisplayItem
import com.brinovan.accurad.models.yToDoseValue
import com.brinovan.accurad.raphael.events.EventsFragment
import kotlin.jvm.internal.Ref
import kotlin.math.max

internal class EventsGraphShowCoordinateViewsHandler(
    private val graphYOffset: Double,
    private val lineHeight: Int,
    private val alarmMaxDoseValue: Double,
    private val selectedAlarmInfoOfGraphSelectionBox: Ref.ObjectRef<List<Triple<String, Double, Double>>>,
    private val filteredAlarmList: List<Alarm>,
    private val info: Pair<EventsFragment, String>
) : Function1<GraphSelectionBox, Unit> {

    override operator fun invoke(selectionBox: com.brinovan.accurad.models.GraphSelectionBox) {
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

        // The list is written through the Ref so any holder of the same Ref sees the latest
        // selection; a box catching no alarm stores an empty list.
        selectedAlarmInfoOfGraphSelectionBox.element = filteredAlarmList
            .filter { alarm ->
                (selectionBox.minLinePointXInTimestamp..selectionBox.maxLinePointXInTimestamp).contains(
                    alarm.timestamp
                ) &&
                        ((maxSelectedDoseValue..minSelectedDoseValue).contains(alarm.doseValue))
            }
            .map { selectedAlarm ->
                Triple(
                    selectedAlarm.id,
                    selectedAlarm.timestamp.toDouble(),
                    selectedAlarm.doseValue
                )
            }

        info.first
            .showCoordinateViewsUsing(selectedAlarmInfoOfGraphSelectionBox.element)
            .alarmsMapDisplayItems(
                filteredAlarmList
                    .filter { alarm -> selectedAlarmInfoOfGraphSelectionBox.element.map { it.first }.contains(alarm.id) }
                    .map { alarm -> alarm.toAlarmsMapDisplayItem() }
            )
    }
}
