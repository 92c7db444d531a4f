/*
 * Decodes a `Battery` from a `Deserializer` by reading fields sequentially. The layout is one
 * state byte, then two `BatteryValue` records, each made of a UInt32 followed by one byte.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import com.brinovan.accurad.raiden.bluetooth.toComparableInt

fun toBattery(binaryReader: Deserializer): Battery {
    // The read order must match the byte layout, because each call consumes bytes from the reader.
    val state = binaryReader.readByte().toComparableInt()
    val inst = toBatteryValue(binaryReader)
    val filtered = toBatteryValue(binaryReader)
    return Battery(state, inst, filtered)
}

fun toBatteryValue(binaryReader: Deserializer): BatteryValue {
    return BatteryValue(
        binaryReader.readUInt32(),
        binaryReader.readByte().toComparableInt()
    )
}
