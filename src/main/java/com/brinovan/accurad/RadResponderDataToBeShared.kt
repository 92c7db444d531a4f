/*
 * Immutable value grouping one reading's details for sharing; only latitude and longitude may be
 * null.
 */
package com.brinovan.accurad

import java.util.Date

internal data class RadResponderDataToBeShared(
    val latitude: Double?,
    val longitude: Double?,
    val serialNumber: String,
    val beginDate: Date,
    val doseRate: Double,
    val comment: String
)
