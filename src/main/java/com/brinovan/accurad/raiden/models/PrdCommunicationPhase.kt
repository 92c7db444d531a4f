/*
 * Lists the four states that PrdCommunicationResult reports for a communication session.
 */
package com.brinovan.accurad.raiden.models

enum class PrdCommunicationPhase {
    COMMUNICATING,
    FAILED_TO_COMMUNICATE,
    COMMUNICATION_OPENED,
    COMMUNICATION_CLOSED,
}
