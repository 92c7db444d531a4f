/*
 * Packs triples into one Int: the third value is masked to the second value's bit width and placed
 * above earlier fields.
 */
package com.brinovan.accurad.raiden.bluetooth

object BufferNeededForRequestConversion : Function1<List<Triple<Int, Int, Int>>, Int> {
    override fun invoke(attributes: List<Triple<Int, Int, Int>>): Int {
        var byteBuffer = 0
        var byteBufferPosition = 0
        for ((_, bitCount, bits) in attributes) {
            // A width of 0 gives mask 0, so that field adds nothing but still leaves the position
            // unchanged.
            val mask = (0 until bitCount).fold(0) { acc, bit -> acc or (1 shl bit) }
            byteBuffer = byteBuffer or ((bits and mask) shl byteBufferPosition)
            byteBufferPosition += bitCount
        }
        return byteBuffer
    }
}
