package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import com.brinovan.accurad.raiden.bluetooth.copyInto
import com.brinovan.accurad.raiden.bluetooth.copyIntoUInt
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Date

fun DateTime.toPrdDateTime(): PrdDateTime {
    return PrdDateTime(
        date = this.date.copyInto(PrdDate()),
        time = this.time.copyInto(PrdTime())
    )
}

fun PrdDateTime.toDateTime(): DateTime {
    return DateTime(
        date = this.date.copyIntoUInt(),
        time = this.time.copyIntoUInt()
    )
}

// Wire order is time first, then date
fun toDateTime(binaryReader: Deserializer): DateTime {
    val time = binaryReader.readUInt32()
    val date = binaryReader.readUInt32()
    return DateTime(date, time)
}

fun ByteArray.toDateTime(): DateTime {
    return toDateTime(Deserializer(ByteArrayInputStream(this)))
}

/**
 * Produces 8 bytes, time first then date, each little-endian, matching the read order in
 * toDateTime above.
 */
fun DateTime.toByteArray(): ByteArray {
    // toInt keeps the bit pattern, so a value above Int.MAX_VALUE still encodes as its original
    // four bytes.
    val byteArrayTime = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
        .putInt(this.time.toInt()).array()
    val byteArrayDate = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
        .putInt(this.date.toInt()).array()
    return byteArrayTime + byteArrayDate
}

fun DateTime.toDate(): Date? {
    return null
}
