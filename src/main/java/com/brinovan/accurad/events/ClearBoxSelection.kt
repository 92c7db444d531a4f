/*
 * Undoes a box selection. It clears the same shared Ref state and selectedAlarmGroupId as
 * ClearAlarmGroupSelection, strips highlighted lines and coordinate views, and clears the
 * fragment's alarm group selection. It then puts every filtered alarm back on the map. The
 * fragment comes from the stored info pair, so invoke takes no arguments.
 */
package com.brinovan.accurad.events

import com.brinovan.accurad.models.Alarm
import com.brinovan.accurad.models.GraphSelectionBox
import com.brinovan.accurad.models.toAlarmsMapDisplayItem
import com.brinovan.accurad.raphael.events.EventsFragment
import kotlin.jvm.internal.Ref

class ClearBoxSelection internal constructor(
    private val graphSelectionBox: Ref.ObjectRef<GraphSelectionBox?>,
    private val shouldShowAllCoordinateViews: Ref.BooleanRef,
    private val selectedAlarmInfoOfGraphSelectionBox: Ref.ObjectRef<List<Triple<String, Double, Double>>>,
    private val info: Pair<EventsFragment, String>,
    private val filteredAlarmList: List<Alarm>
) : () -> Unit {
    override fun invoke() {
        selectedAlarmGroupId = null
        graphSelectionBox.element = null
        shouldShowAllCoordinateViews.element = false

        selectedAlarmInfoOfGraphSelectionBox.element = listOf()
        val fragment = info.first
            .removeHighlightedLines()
            .removeCoordinateViews()
            .clearAlarmGroupSelection()
        filteredAlarmList.map { it.toAlarmsMapDisplayItem() }.let(fragment::alarmsMapDisplayItems)
    }
}
