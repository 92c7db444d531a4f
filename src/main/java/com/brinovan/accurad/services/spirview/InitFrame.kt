/*
 * Represents an init message with an ID and optional followed IDs, and builds its MessagePack form
 * by hand: a two-element array of 0 and a two-element array holding the ID as uint32 and the
 * followed IDs, or nil when there are none.
 */
package com.brinovan.accurad.services.spirview

import com.daveanthonythomas.moshipack.MoshiPack
import java.nio.ByteBuffer

data class InitFrame (
    val ID : Int,
    val IDFollowed: Array<Int>?=null) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as InitFrame

        if (ID != other.ID) return false
        // Arrays are compared by content, and a null list equals only another null list.
        if (IDFollowed != null) {
            if (other.IDFollowed == null) return false
            if (!IDFollowed.contentEquals(other.IDFollowed)) return false
        } else if (other.IDFollowed != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = ID
        result = 31 * result + (IDFollowed?.contentHashCode() ?: 0)
        return result
    }

    fun toMessagePack(moshiPack: MoshiPack): ByteArray {
        // nil (0xc0) when there are no followed IDs
        var ExtID = if (IDFollowed!=null) moshiPack.packToByteArray<Array<Int>>(IDFollowed) else byteArrayOf(0xc0.toByte())

        // MessagePack: fixarray(2), 0, fixarray(2), uint32 ID, followed IDs
        return ByteBuffer.allocate(8 + ExtID.size)
            .put(0x92.toByte())
            .put(0x00.toByte())
            .put(0x92.toByte())
            .put(0xce.toByte())
            .putInt(ID)
            .put(ExtID).array()
    }
}
