/*
 * Clears any alarm group selection when invoked with a fragment and a String it ignores. It resets
 * the three Ref holders, which are shared by reference with whoever built this handler, and clears
 * selectedAlarmGroupId. It then removes the selection box, highlighted lines and coordinate views
 * from the fragment. Finally it gives the map every alarm again.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.models.GraphSelectionBox
import com.brinovan.accurad.models.toAlarmsMapDisplayItem
import com.brinovan.accurad.raphael.events.EventsFragment
import kotlin.jvm.internal.Ref

class ClearAlarmGroupSelection internal constructor(
    private val graphSelectionBox: Ref.ObjectRef<GraphSelectionBox?>,
    private val shouldShowAllCoordinateViews: Ref.BooleanRef,
    private val selectedAlarmInfoOfGraphSelectionBox: Ref.ObjectRef<List<Triple<String, Double, Double>>>,
    private val filteredAlarmList: List<Alarm>
) : (Pair<EventsFragment, String>) -> Unit {
    override fun invoke(it: Pair<EventsFragment, String>) {
        graphSelectionBox.element = null
        shouldShowAllCoordinateViews.element = false
        selectedAlarmInfoOfGraphSelectionBox.element = listOf()
        selectedAlarmGroupId = null
        val fragment = it.first
            .removeGraphSelectionBox()
            .removeHighlightedLines()
            .removeCoordinateViews()

        // No group filter is applied here, so each alarm in filteredAlarmList becomes a map item.
        filteredAlarmList.map { alarm ->
            alarm.toAlarmsMapDisplayItem()
        }.let(fragment::alarmsMapDisplayItems)
    }
}
