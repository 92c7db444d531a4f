/*
 * Carries one dose history row: preformatted text for display beside the numeric dose and the
 * dates, which all default to the time of construction.
 */
package com.brinovan.accurad.raphael.models

import java.util.Date

data class DoseHistoryDisplayItem(
    val id: String = "",
    val dateText: String = "",
    val maxDoseRateText: String = "",
    val doseText: String = "",
    val durationText: String = "",
    val dose: Float = 0.0f,
    val date: Date = Date(),
    val startDate: Date = Date(),
    val endDate: Date = Date()
)
