/*
 * Computes a 32-bit hash of a string by reading its UTF-16LE bytes four at a time, two characters
 * per step, and mixing each step alternately into two accumulators seeded alike. The accumulators
 * are combined with a fixed multiplier at the end, and all arithmetic wraps on Int overflow.
 */
package com.brinovan.accurad.raiden.shared

import java.nio.charset.Charset

/**
 * Generate hash code used in C# applications
 */
class NetHashCode {
    companion object {
        fun getHashCode(s: String): Int {
            // 16-bit little-endian encoding, without a BOM
            val unicodeEncoding = Charset.forName("UTF-16LE")
            val bytes = s.toByteArray(unicodeEncoding)
            // Counts characters not yet consumed; it decides whether a step reads two characters
            // or only the last one.
            var length = s.length
            var hash1 = (5381 shl 16) + 5381
            var hash2 = hash1

            // For odd lengths the final step starts two bytes before the end, so the else branch
            // reads just those two bytes; "abc" gives steps at 0 and 4, the second reading only
            // 'c'.
            for (i in bytes.indices.step(4)) {

                val x: Int

                if (length > 1) {
                    x = (bytes[i].toInt() and 0xFF) + ((bytes[i + 1].toInt() and 0xFF) shl 8) +
                            ((bytes[i + 2].toInt() and 0xFF) shl 16) + ((bytes[i + 3].toInt() and 0xFF) shl 24)
                    length -= 2
                } else {
                    x = (bytes[i].toInt() and 0xFF) + ((bytes[i + 1].toInt() and 0xFF) shl 8)
                    length--
                }

                // Even steps (byte offsets 0, 8, 16) go to hash1 and odd steps (4, 12) to hash2;
                // "ab" makes a single step, so hash2 keeps its seed.
                if ((i % 8) < 4) {
                    // Infix functions bind looser than +, so x is xored into the whole sum of the
                    // shifted and plain terms.
                    hash1 = (hash1 shl 5) + hash1 + (hash1 shr 27) xor x
                } else {
                    hash2 = (hash2 shl 5) + hash2 + (hash2 shr 27) xor x
                }
            }

            return hash1 + (hash2 * 1566083941)
        }
    }

}
