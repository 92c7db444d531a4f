/*
 * Holds one input field's title and value, and whether it can be edited.
 */
package com.brinovan.accurad.raphael.models

data class LevelZeroNineAlarmsEditorInputItem(
    val titleText: String = "",
    val valueText: String = "",
    val isEditable: Boolean = true
)
