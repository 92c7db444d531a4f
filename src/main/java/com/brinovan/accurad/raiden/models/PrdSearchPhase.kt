/*
 * Lists the four search states reported in PrdSearchResult.phase.
 */
package com.brinovan.accurad.raiden.models

enum class PrdSearchPhase {
    STARTED_SEARCHING,
    STOPPED_SEARCHING,
    FAILED_SEARCHING,
    FOUND_DEVICES
}
