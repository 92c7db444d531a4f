/*
 * Maps PRD communication results to connection states: an opened phase passes true to the handler,
 * and a closed phase passes false.
 */
package com.brinovan.accurad.settings

import com.brinovan.accurad.raiden.models.PrdCommunicationPhase
import com.brinovan.accurad.raiden.models.PrdCommunicationResult

internal class PrdCommunicationPhaseListener(
    private val connectionHandler: (Boolean) -> Unit
) : (PrdCommunicationResult) -> Unit {
    override fun invoke(result: PrdCommunicationResult) {
        // Any other phase is ignored, so the handler hears only about openings and closings.
        when (result.phase) {
            PrdCommunicationPhase.COMMUNICATION_OPENED -> {
                connectionHandler(true)
            }
            PrdCommunicationPhase.COMMUNICATION_CLOSED -> {
                connectionHandler(false)
            }
            else -> Unit
        }
    }
}
