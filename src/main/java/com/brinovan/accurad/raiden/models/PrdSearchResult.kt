/*
 * Search status; it defaults to STOPPED_SEARCHING with a null error code and a null device list.
 */
package com.brinovan.accurad.raiden.models

data class PrdSearchResult(
        val phase: PrdSearchPhase = PrdSearchPhase.STOPPED_SEARCHING,
        val errorCode: Int? = null,
        val foundDevices: List<PrdPeripheral>? = null,
)
