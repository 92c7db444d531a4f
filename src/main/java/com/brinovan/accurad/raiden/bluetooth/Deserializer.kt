/*
 * Reads little-endian binary fields from a wrapped input stream. Every reader pulls its exact
 * width through readBytes, which keeps calling read until the buffer is full, and then decodes the
 * bytes with a little-endian ByteBuffer. The wider and unsigned readers build on readInt16,
 * readUInt32 and readSingle. The enum readers turn one byte into a DoseMeasureUnit, SystemState or
 * ButtonState, with a fixed fallback. Fields come off the stream in call order, so callers must
 * read them in the order they were written.
 */
package com.brinovan.accurad.raiden.bluetooth

import com.brinovan.accurad.raiden.models.datatransferobject.ButtonState
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState

import java.io.FilterInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

class Deserializer(stream: InputStream) : FilterInputStream(stream) {
    fun readInt16(): Short {
        return ByteBuffer.wrap(this.readBytes(2)).order(ByteOrder.LITTLE_ENDIAN).getShort()
    }

    fun readInt32(): Int {
        return ByteBuffer.wrap(this.readBytes(4)).order(ByteOrder.LITTLE_ENDIAN).getInt()
    }

    fun readUInt32(): UInt {
        return ByteBuffer.wrap(this.readBytes(4)).order(ByteOrder.LITTLE_ENDIAN).getInt().toUInt()
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    fun readUInt16(): UInt {
        // Widening through UShort keeps the 16 bits unsigned, so bytes FF FF give 65535 rather
        // than -1.
        return this.readInt16().toUShort().toUInt()
    }

    fun readSingle(): Float {
        return ByteBuffer.wrap(this.readBytes(4)).order(ByteOrder.LITTLE_ENDIAN).getFloat()
    }

    fun readByte(): Byte {
        return ByteBuffer.wrap(this.readBytes(1)).order(ByteOrder.LITTLE_ENDIAN).get()
    }

    fun readBytes(size: Int): ByteArray {
        val data = ByteArray(size)
        var offset = 0
        while (offset < size) {
            val count = read(data, offset, size - offset)
            // A negative count means end of stream, so the loop stops and any unfilled tail of
            // data stays zero.
            if (count < 0) break
            offset += count
        }
        return data
    }
    fun readSingleToLong(): Long {
        // The four-byte float is truncated toward zero, so 2.9f becomes 2.
        return readSingle().toLong()
    }
    fun readLong(): Long {
        // Reads four bytes as unsigned, so FF FF FF FF gives 4294967295 and never a negative Long.
        // This matches the four bytes that Serializer.writeFromLong emits.
        return this.readUInt32().toLong()
    }
    fun readDouble(): Double {
        // Reads only four bytes as a float and widens it, matching Serializer.writeFromDouble.
        return this.readSingle().toDouble()
    }
    fun readInt16ToInt(): Int {
        return this.readInt16().toInt()
    }
    fun readByteToComparableInt(): Int {
        return this.readByte().toComparableInt()
    }

    fun readDoseMeasureUnit(): DoseMeasureUnit {
        // If fromInt yields null, the result is SIEVERT rather than null or an exception.
        return DoseMeasureUnit.fromInt(this.readByte().toComparableInt()) ?: DoseMeasureUnit.SIEVERT
    }

    fun readSystemState(): SystemState {
        return SystemState.fromInt(this.readByte().toComparableInt()) ?: SystemState.SYSTEM_STATE_INITIALIZED
    }

    fun readButtonState(): ButtonState {
        return ButtonState.fromInt(this.readByte().toComparableInt()) ?: ButtonState.OnOff
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    fun readUShort(): UShort {
        return readInt16().toUShort()
    }
}
