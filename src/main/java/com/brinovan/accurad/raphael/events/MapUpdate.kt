/*
 * Pairs a set of polyline options with a session id and an addedOn value.
 */
package com.brinovan.accurad.raphael.events

import com.google.android.gms.maps.model.PolylineOptions

internal data class MapUpdate(
        val polylineOptions: PolylineOptions,
        val sessionId: String,
        val addedOn: Long)
