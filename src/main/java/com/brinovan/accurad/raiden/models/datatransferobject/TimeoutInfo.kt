package com.brinovan.accurad.raiden.models.datatransferobject

// Timeout values for the connection, status requests and low power mode
data class TimeoutInfo(
        val connection: Byte,
        val statusRequest: Byte,
        val lowPower: Byte
) : DataTransferObject()
