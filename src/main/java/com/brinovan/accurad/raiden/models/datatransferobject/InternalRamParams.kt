/*
 * Internal RAM values; every field but tempState has a default.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class InternalRamParams(
    val bluetooth: BluetoothInternalParams = BluetoothInternalParams(),
    val operationalDuration: Float = 0F,
    val tempState: Int,
)
