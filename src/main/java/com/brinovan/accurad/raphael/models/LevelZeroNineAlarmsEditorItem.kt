/*
 * Groups a title with an ordered list of input items, which is empty by default.
 */
package com.brinovan.accurad.raphael.models

data class LevelZeroNineAlarmsEditorItem(
    val titleText: String = "",
    val inputItems: List<LevelZeroNineAlarmsEditorInputItem> = emptyList()
)
