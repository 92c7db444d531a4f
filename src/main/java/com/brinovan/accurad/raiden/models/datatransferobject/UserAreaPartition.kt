/*
 * Holds an enable flag and raw partition bytes, and pulls a length-prefixed payload out of those
 * bytes. equals, hashCode and toString are overridden so that the array is compared, hashed and
 * printed by content rather than by reference.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import java.io.ByteArrayInputStream

data class UserAreaPartition(
    var isEnabled: Boolean = false,
    var data: ByteArray = byteArrayOf()
) {
    /**
     * This getter recomputes the payload on every access and does not cache it.
     */
    @Suppress("MagicNumber")
    internal val gzipData get() = gzipData()

    /**
     * Returns an empty array when data is empty. Otherwise it skips one byte, reads a length with
     * readUInt16, and returns that many following bytes, or an empty array when the length is
     * zero.
     */
    internal fun gzipData(): ByteArray {
        if (data.isEmpty()) return ByteArray(size = 0)
        val deserializer = Deserializer(ByteArrayInputStream(data))
        // Skip the leading byte, then read the length-prefixed payload
        deserializer.skip(1)
        val size = deserializer.readUInt16().toInt()
        return if (size > 0) deserializer.readBytes(size) else byteArrayOf()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UserAreaPartition

        if (isEnabled != other.isEnabled) return false
        // contentEquals compares the bytes themselves; the default data-class equality would
        // compare array references.
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = isEnabled.hashCode()
        result = 31 * result + data.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "UserAreaPartition(isEnabled=$isEnabled, data=${data.contentToString()})"
    }
}
