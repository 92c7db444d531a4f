/*
 * Pairs a connected BluetoothDevice with its open BluetoothGatt for later disconnection.
 */
package com.brinovan.accurad.raiden.bluetooth.raw

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt

internal data class ConnectedBluetoothDeviceInfo(
    val device: BluetoothDevice,
    val connection: BluetoothGatt
)
