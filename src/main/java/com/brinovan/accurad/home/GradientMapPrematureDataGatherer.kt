/*
 * Holds a mutable list of PendingPolyLineData, a color resource defaulting to white, and a random
 * UUID string as drawing session id.
 */
package com.brinovan.accurad.home

import com.brinovan.accurad.R
import com.brinovan.accurad.raphael.events.PendingPolyLineData
import java.util.UUID

internal class GradientMapPrematureDataGatherer {
    val data: MutableList<PendingPolyLineData> = ArrayList()
    var colorResource: Int = R.color.white
    var drawingSessionId: String = UUID.randomUUID().toString()
}
