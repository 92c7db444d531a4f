package com.brinovan.accurad.raiden.bluetooth.coroutine

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import com.beepiz.bluetooth.gattcoroutines.GattConnection

/**
 * Bluetooth device-related info needed for communication.
 */
internal data class ConnectedBluetoothDeviceInfo(
    val device: BluetoothDevice,
    val connection: GattConnection,
    val uartService: BluetoothGattService,
    val uartCharacteristic: BluetoothGattCharacteristic
)
