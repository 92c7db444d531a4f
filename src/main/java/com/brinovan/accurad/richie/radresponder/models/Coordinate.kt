package com.brinovan.accurad.richie.radresponder.models

/**
 * A field survey position in degrees; written as JSON numbers by toJsonObject().
 */
data class Coordinate(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
)
