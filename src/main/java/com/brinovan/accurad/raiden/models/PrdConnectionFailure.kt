/*
 * Reasons a connection attempt can fail, carried in PrdConnectionResult.failureReason along with
 * an optional message.
 */
package com.brinovan.accurad.raiden.models

enum class PrdConnectionFailure {
    NOT_AVAILABLE_TO_CONNECT,
    TIMED_OUT,
    SOMETHING_WENT_WRONG,
    UNABLE_TO_DISCOVER_SERVICES,
    NEEDED_SERVICES_NOT_FOUND,
    NEEDED_CHARACTERISTICS_NOT_FOUND,
    MTU_NEGOTIATION_FAILED,
    UNABLE_TO_SUBSCRIBE,
}
