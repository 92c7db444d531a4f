/*
 * Data class for one group of alarm list cells: UI flags that default to false, header texts for
 * the group, and its list of items.
 */
package com.brinovan.accurad.raphael.events

data class AlarmListCellGroup (
    var isExpanded : Boolean = false,
    var shouldAnimate : Boolean = false,
    var isSelected: Boolean = false,

    var groupId: String,
    var durationText: String,
    var dateText: String,
    var prdText: String,

    var items : List<AlarmListCellItem>
)
