package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Bluetooth connection state, name and MAC address of the device.
 */
data class BluetoothData(
        val isOpen: Boolean = false,
        val bluetoothName: String = "",
        val bluetoothMacAddress: String = ""
)
