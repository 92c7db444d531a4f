/*
 * Carries an option code, a data buffer of up to 40 bytes and flags. The companion encodes text
 * for that buffer and cuts any longer encoding at 40 bytes.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import java.nio.charset.StandardCharsets

@Suppress("ArrayInDataClass")
data class CustomMessage(
        val option: Int = 0x00,
        var data: ByteArray = ByteArray(SIZE_OF_DATA),
        var flags: Int = 0x00
) {
    companion object {
        const val OPTION_LOW = 0x00
        const val OPTION_HIGH = 0x01
        const val OPTION_DANGER = 0x02
        const val OPTION_DOSE_HIGH = 0x03
        const val OPTION_DOSE_DANGER = 0x04
        private const val SIZE_OF_DATA = 40          // Maximum size of the message data in bytes

        /**
         * A 50-byte encoding returns its first 40 bytes, while a shorter one keeps its own length.
         */
        fun toUtf8Bytes(text: String): ByteArray {
            val bytes = text.toByteArray(StandardCharsets.UTF_8)
            return bytes.copyOfRange(0, Math.min(SIZE_OF_DATA, bytes.size))
        }

        /**
         * Java's UTF-16 encoder writes a two-byte byte-order mark first, so "abc" gives 8 bytes
         * and at most 38 bytes of text fit.
         */
        fun toUnicodeBytes(text: String): ByteArray {
            val bytes = text.toByteArray(StandardCharsets.UTF_16)
            return bytes.copyOfRange(0, Math.min(SIZE_OF_DATA, bytes.size))
        }
    }

    /**
     * Equality and the hash use only the option and the data contents; flags is not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CustomMessage

        if (option != other.option) return false
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = option
        result = 31 * result + data.contentHashCode()
        return result
    }
}
