/*
 * Holds one framed settings-read reply: start byte, length, command, version, payload bytes, crc
 * and stop byte.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class SettingsReadResponse(
    val start: Byte = 0,
    val length: Short = 0,
    val command: Short = 0,
    val version: Short = 0,
    val data: ByteArray = byteArrayOf(),
    val crc: Short = 0,
    val stop: Byte = 0
) {

    /**
     * Overridden because a data class compares a ByteArray by reference; with this override, two
     * responses whose payload contents match are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SettingsReadResponse

        if (start != other.start) return false
        if (length != other.length) return false
        if (command != other.command) return false
        if (version != other.version) return false
        if (!data.contentEquals(other.data)) return false
        if (crc != other.crc) return false
        if (stop != other.stop) return false

        return true
    }

    /**
     * Hashes the payload by content so it stays consistent with equals, giving equal responses
     * equal hashes in sets and maps.
     */
    override fun hashCode(): Int {
        var result = start.toInt()
        result = 31 * result + length.toInt()
        result = 31 * result + command.toInt()
        result = 31 * result + version.toInt()
        result = 31 * result + data.contentHashCode()
        result = 31 * result + crc.toInt()
        result = 31 * result + stop.toInt()

        return result
    }
}
