/*
 * Selects one alarm group, whose id is the pair's second value. It stores the id in
 * selectedAlarmGroupId and clears any box selection in the shared Ref state, but turns the
 * all-coordinate-views flag on. It then redraws the graph for that group and limits the map to
 * that group's alarms.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.models.GraphSelectionBox
import com.brinovan.accurad.models.toAlarmsMapDisplayItem
import com.brinovan.accurad.raphael.events.EventsFragment
import kotlin.jvm.internal.Ref

class SelectAlarmGroup internal constructor(
    private val graphSelectionBox: Ref.ObjectRef<GraphSelectionBox?>,
    private val shouldShowAllCoordinateViews: Ref.BooleanRef,
    private val selectedAlarmInfoOfGraphSelectionBox: Ref.ObjectRef<List<Triple<String, Double, Double>>>,
    private val filteredAlarmList: List<Alarm>
) : (Pair<EventsFragment, String>) -> Unit {
    override fun invoke(it: Pair<EventsFragment, String>) {
        graphSelectionBox.element = null
        shouldShowAllCoordinateViews.element = true
        selectedAlarmInfoOfGraphSelectionBox.element = listOf()
        selectedAlarmGroupId = it.second
        // The old box is removed before a box for the group is added, so the new box is not
        // removed by this chain.
        val fragment = it.first
            .removeGraphSelectionBox()
            .highlightLinesFor(it.second)
            .showAllCoordinateViewsFor(it.second)
            .addGraphSelectionBoxFor(it.second)

        // Example: alarms with groupId "a", "a", "b" and a selected id "a" give two map items.
        filteredAlarmList.filter { alarm ->
            alarm.groupId == it.second
        }.map { alarm ->
            alarm.toAlarmsMapDisplayItem()
        }.let(fragment::alarmsMapDisplayItems)
    }
}
