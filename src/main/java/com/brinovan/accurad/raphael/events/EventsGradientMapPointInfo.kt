/*
 * Immutable record pairing a coordinate with a color resource id and a session string.
 */
package com.brinovan.accurad.raphael.events

import androidx.annotation.ColorRes

import kotlin.Pair

/**
 * Generated equality and copy cover all six properties, so defaulted tag, addedOn and addedIndex
 * matter too.
 */
data class EventsGradientMapPointInfo(
    val tag: Int? = null,
    val coordinate: Pair<Double, Double>,
    @ColorRes val colorResource: Int,
    val drawingSessionId: String,
    val addedOn: Long = 0,
    val addedIndex: Int = 0

)
