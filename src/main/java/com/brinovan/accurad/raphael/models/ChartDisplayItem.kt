/*
 * Models one chart column: its x label and value, its points, and derived highlight, coordinate
 * and selection-box line lists. An extension on lists of these items gathers, per item id, the
 * points belonging to one line group.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

data class ChartDisplayItem(override val id: String = "",
                            val xTitleText: String = "",
                            var xSubtitleText: String = "",
                            val xValue:Double = 0.0,
                            val points:MutableList<ChartPoint> = mutableListOf(),
                            var highlightedLines: List<List<ChartPoint>> = listOf(),
                            var coordinatesToBeShown: List<ChartPoint> = listOf(),
                            var selectionBoxLines: List<List<ChartPoint>> = listOf()) : CollectionItem(id)

/**
 * Items with no matching point are dropped. Items sharing an id are merged under one key, so two
 * items with id "a" give "a" mapped to their two filtered point lists.
 */
fun List<ChartDisplayItem>.infoOfHighlightedLinesWith(groupId: String): Map<String, List<List<ChartPoint>>> {
    return this
            .filter { it.points.any { point -> point.lineGroupId == groupId } }
            .map { item -> Pair(item.id, item.points.filter { point -> point.lineGroupId == groupId }) }
            .groupBy { it.first }
            .mapValues { it.value.map { pair -> pair.second } }
}
