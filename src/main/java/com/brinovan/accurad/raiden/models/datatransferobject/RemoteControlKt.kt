/*
 * Converts a RemoteControl mask to and from its four-byte wire form.
 */
@file:JvmName("RemoteControlKt")

package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer

import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

fun RemoteControl.toByteArray(): ByteArray {
    // Writes the mask little-endian, so EnableRmtCtrl plus Sound (0x05) becomes the bytes 05 00 00
    // 00.
    return ByteBuffer.allocate(Int.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).putInt(mask).array()
}

fun ByteArray.toRemoteControl(): RemoteControl = ByteArrayInputStream(this).use {
    val deserializer = Deserializer(it)
    return@use RemoteControl(
        deserializer.readInt32()
    )
}
