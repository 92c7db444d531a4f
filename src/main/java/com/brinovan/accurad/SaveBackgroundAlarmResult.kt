/*
 * Immutable data class pairing an event with its shareable text and reading details; only latitude
 * and longitude may be null.
 */
package com.brinovan.accurad

import com.brinovan.accurad.raiden.models.datatransferobject.EventDescriptionLite
import java.util.Date

internal data class SaveBackgroundAlarmResult(
    val event: EventDescriptionLite,
    val shareableContent: String,
    val latitude: Double?,
    val longitude: Double?,
    val prdName: String,
    val serialNumber: String,
    val beginDate: Date,
    val doseRate: Double
)
