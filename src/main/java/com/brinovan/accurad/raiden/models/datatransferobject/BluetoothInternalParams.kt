/*
 * Holds three raw byte arrays and compares them by content, so two instances with equal bytes in
 * separate arrays are equal and hash alike.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Raw bluetooth name, firmware version and address bytes,
 * kept as separate arrays rather than an assembled text.
 */
@Suppress("ArrayInDataClass")
data class BluetoothInternalParams(
        val name: ByteArray = ByteArray(0),
        val firmwareVersion: ByteArray = ByteArray(0),
        val address: ByteArray = ByteArray(0)) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires exactly the same runtime class, so an instance of a subclass never equals this
        // one.
        if (other?.javaClass != javaClass) return false

        other as BluetoothInternalParams

        if (!name.contentEquals(other.name)) return false
        if (!firmwareVersion.contentEquals(other.firmwareVersion)) return false
        if (!address.contentEquals(other.address)) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the three content hashes with the multiplier 31, in the same field order that
        // equals checks.
        var result = name.contentHashCode()
        result = 31 * result + firmwareVersion.contentHashCode()
        result = 31 * result + address.contentHashCode()
        return result
    }
}
