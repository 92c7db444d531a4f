/*
 * Holds three display texts, and only the connection type text can be reassigned.
 */
package com.brinovan.accurad.raphael.models

data class BluetoothSettingsItem(
    var connectionTypeText: String = "",
    val bluetoothNameText: String = "",
    val bluetoothMacAddressText: String = ""
)
