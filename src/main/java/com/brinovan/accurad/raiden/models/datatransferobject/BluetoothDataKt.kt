/*
 * Builds a BluetoothData by taking the open flag from the device behaviour and the name and
 * address texts from the bluetooth RAM parameters.
 */
@file:JvmName("BluetoothDataKt")

package com.brinovan.accurad.raiden.models.datatransferobject

internal fun toBluetoothData(deviceBehavior: DeviceBehavior,
                             internalRamParams: InternalRamParams): BluetoothData =
        BluetoothData(
                deviceBehavior.isBluetoothAlwaysCanBeConnected(),
                internalRamParams.bluetooth.nameText(),
                internalRamParams.bluetooth.addressText())
