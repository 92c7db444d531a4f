package com.brinovan.accurad.raiden.models.datatransferobject

data class MeasurementReadResponse(
    val start: Byte = 0,
    val length: Short = 0,
    val command: Short = 0,
    val data: ByteArray = byteArrayOf(),
    val crc: Short = 0,
    val stop: Byte = 0
) {
    /**
     * data is an array, so it is compared by content rather than by reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MeasurementReadResponse

        if (start != other.start) return false
        if (length != other.length) return false
        if (command != other.command) return false
        if (!data.contentEquals(other.data)) return false
        if (crc != other.crc) return false
        return stop == other.stop
    }

    /**
     * Hashes data by content, to stay consistent with equals.
     */
    override fun hashCode(): Int {
        var result = start.toInt()
        result = 31 * result + length
        result = 31 * result + command
        result = 31 * result + data.contentHashCode()
        result = 31 * result + crc
        result = 31 * result + stop
        return result
    }
}
