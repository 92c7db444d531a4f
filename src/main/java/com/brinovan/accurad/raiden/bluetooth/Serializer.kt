/*
 * Writes fields to a wrapped output stream in the little-endian layout that Deserializer reads.
 * Multi-byte values are laid out in a fresh little-endian ByteBuffer, and its backing array is
 * then written. Single-byte values and enum codes go through DataOutputStream.writeByte. Several
 * writers narrow their input: doubles become four-byte floats, longs keep their low four bytes,
 * and Int inputs keep their low 16 or 8 bits. Bytes appear in call order, so fields must be
 * written in the order the reader expects.
 */
package com.brinovan.accurad.raiden.bluetooth

import com.brinovan.accurad.raiden.models.datatransferobject.ButtonState
import com.brinovan.accurad.raiden.models.datatransferobject.DoseMeasureUnit
import com.brinovan.accurad.raiden.models.datatransferobject.SystemState

import java.io.DataOutputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

class Serializer(stream: OutputStream) : DataOutputStream(stream) {
    fun writeFromByte(value: Byte) {
        this.write(byteArrayOf(value))
    }

    fun writeFromInt16(value: Short) {
        val byteBuffer = ByteBuffer.allocate(2)
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
        byteBuffer.putShort(value)
        this.write(byteBuffer.array())
    }

    fun writeFromInt32(value: Int) {
        val byteBuffer = ByteBuffer.allocate(4)
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
        byteBuffer.putInt(value)
        this.write(byteBuffer.array())
    }

    fun writeFromUInt32(value: UInt) {
        val byteBuffer = ByteBuffer.allocate(4)
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
        // toInt keeps the bit pattern, so 4294967295u is written as FF FF FF FF.
        byteBuffer.putInt(value.toInt())
        this.write(byteBuffer.array())
    }
    fun writeFromDouble(value: Double) {
        val byteBuffer = ByteBuffer.allocate(4)
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
        // Narrowing to Float drops precision beyond single precision, so the reader gets the
        // nearest float back.
        byteBuffer.putFloat(value.toFloat())
        this.write(byteBuffer.array())
    }
    fun writeFromLong(value: Long) {
        val byteBuffer = ByteBuffer.allocate(8)
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
        byteBuffer.putLong(value)
        // Little-endian order puts the low half first, so bytes 0 to 3 are the low 32 bits:
        // 0x1_0000_0005L is written as 05 00 00 00.
        this.write(byteBuffer.array().copyOfRange(0, 4))
    }
    fun writeFromInt16ToInt(value: Int) {
        val byteBuffer = ByteBuffer.allocate(2)
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
        // toShort keeps the low 16 bits, so 70000 becomes 4464 and is written as bytes 70 11.
        byteBuffer.putShort(value.toShort())
        this.write(byteBuffer.array())
    }
    fun writeFromByteToInt(value: Int) {
        // writeByte keeps only the low eight bits, so 300 is written as 44.
        this.writeByte(value)
    }
    fun writeDoseMeasureUnit(value: DoseMeasureUnit) {
        // The enum's value is sent as a single byte, which readDoseMeasureUnit maps back.
        this.writeByte(value.value)
    }
    fun writeSystemState(value: SystemState) {
        this.writeByte(value.value)
    }
        fun writeButtonState(value: ButtonState) {
        this.writeByte(value.value)
    }
    fun writeFromFloat(value: Float) {
        val byteBuffer = ByteBuffer.allocate(4)
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
        byteBuffer.putFloat(value)
        this.write(byteBuffer.array())
    }
    fun writeFromUShort(value: UShort) {
        val byteBuffer = ByteBuffer.allocate(2)
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
        byteBuffer.putShort(value.toShort())
        this.write(byteBuffer.array())
    }

    fun writeByteArray(value: ByteArray) {
        this.write(value)
    }
}
