/*
 * Part of the BleGattCoroutines stand-in (see GattConnection): the characteristic lookup by UUID.
 */
package com.beepiz.bluetooth.gattcoroutines.extensions

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import java.util.UUID

operator fun BluetoothGattService.get(characteristicUuid: UUID): BluetoothGattCharacteristic? =
    getCharacteristic(characteristicUuid)
