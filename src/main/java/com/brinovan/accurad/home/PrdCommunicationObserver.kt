/*
 * Acts on PRD communication phases. On open, it hands the data service's drawing session id to the
 * fragment. On close, it clears gradientMapStoredTime and the color flag, best location and serial
 * number in user info, then resets polyline drawing. All other phases are ignored.
 */
package com.brinovan.accurad.home

import com.brinovan.accurad.raiden.models.PrdCommunicationPhase
import com.brinovan.accurad.raiden.models.PrdCommunicationResult
import com.brinovan.accurad.raphael.events.EventsGradientMapFragment
import com.brinovan.accurad.services.prdDataServiceDrawingSessionId

@Suppress("unused")
/**
 * Observer which observes prd communication phases and takes actions based on
 * those
 */
internal class PrdCommunicationObserver(
        private val fragment: EventsGradientMapFragment
    ) : (PrdCommunicationResult) -> Unit {

    override fun invoke(commResult: PrdCommunicationResult) {
        when (commResult.phase) {
            PrdCommunicationPhase.COMMUNICATION_OPENED -> {
                fragment.setDrawingSessionId(prdDataServiceDrawingSessionId())
            }
            PrdCommunicationPhase.COMMUNICATION_CLOSED -> {
                gradientMapStoredTime = null
                // Removing the best location makes LocationUpdateObserver treat the next fix as
                // the first one and reset the map.
                fragment.removeUserInfoValueFor(
                        "user.info.key.has.updated.the.color.resource.once"
                ).removeUserInfoValueFor(
                        "user.info.key.best.location"
                ).cleanUp()
                // The serial number is removed in a separate call, outside the chain that ends in
                // cleanUp.
                fragment.removeUserInfoValueFor(
                        "user.info.key.serial.number"
                )
                fragment.resetDrawingOfPolyLines()
            }
            else -> {
            }
        }
    }
}
