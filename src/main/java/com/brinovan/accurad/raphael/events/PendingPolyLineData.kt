/*
 * Groups locations with a color resource, a drawing session id and an addedOn value.
 */
package com.brinovan.accurad.raphael.events

import android.location.Location

data class PendingPolyLineData(
        val locations: List<Location>,
        val colorResource: Int,
        val drawingSessionId: String,
        val addedOn: Long
)
