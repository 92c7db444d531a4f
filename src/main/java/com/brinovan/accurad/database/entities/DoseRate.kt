/*
 * Holds one dose-rate reading from the device at prdAddress: measured and background dose and
 * count rates, a start and end time, a GPS fix, and drawing-session fields that are carried into
 * gradient-map points.
 */
package com.brinovan.accurad.database.entities

/**
 * Only prdAddress, eventId, latitude and longitude lack defaults, so every reading must be built
 * with a position, and id stays null until one is supplied.
 */
data class DoseRate(
    val id: Int? = null,
    val prdAddress: String,
    val eventId: Int,
    var groupId: String = "",
    var doseValue_uSv_h: Double = 0.0,
    var countRate: Double = 0.0,
    var bkgDoseValue_uSv_h: Double = 0.0,
    var bkgCountRate: Double = 0.0,
    var timestampStart: Long = 0,
    var timestampEnd: Long = 0,
    var latitude: Double,
    var longitude: Double,
    var altitude: Float = 0.0f,
    var bearing: Float = 0.0f,
    var speed: Float = 0.0f,
    var accuracy: Float = 0.0f,
    var shouldDraw: Boolean = false,
    var graphId: String = "",
    var drawingSessionId: String = "",
    var addedOn: Long = 0,
)
