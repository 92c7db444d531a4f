/*
 * Holds a map Polyline with its drawing session id and an addedOn value, which defaults to 0.
 */
package com.brinovan.accurad.raphael.events

import com.google.android.gms.maps.model.Polyline

internal data class PolyLineInfo(val polyLine: Polyline, val drawingSessionId: String, val addedOn: Long = 0)
