/*
 * Holds one file chunk with its ID and count, compares frames by the bytes of their data rather
 * than by array identity, and builds a MessagePack message of type 1 by hand: a two-element array
 * of 1 and a four-element array of ID, CountOfFile, FileName and Data.
 */
package com.brinovan.accurad.services.spirview

import com.daveanthonythomas.moshipack.MoshiPack
import java.nio.ByteBuffer

data class FileFrame (
    val ID : Int=0,
    val CountOfFile: Int=0,
    val FileName: String,
    val Data: ByteArray,
    val DataStr:String="") {

    // DataStr is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FileFrame

        if (ID != other.ID) return false
        if (CountOfFile != other.CountOfFile) return false
        if (FileName != other.FileName) return false
        if (!Data.contentEquals(other.Data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = ID
        result = 31 * result + CountOfFile
        result = 31 * result + FileName.hashCode()
        // Uses the content hash so that it agrees with equals, and frames holding equal bytes in
        // separate arrays hash alike.
        result = 31 * result + Data.contentHashCode()
        return result
    }

    fun toMessagePack(moshiPack: MoshiPack): ByteArray {
        // MessagePack: fixarray(2), 1, fixarray(4), ID, CountOfFile
        var headerID = byteArrayOf(0x92.toByte(), 0x01.toByte(), 0x94.toByte(), ID.toByte(), CountOfFile.toByte() )

        var bytesFileName = moshiPack.packToByteArray<String>(FileName)

        // bin8 / bin16 / bin32 header depending on the data length
        var dataHeader : ByteArray
        // ByteBuffer writes big-endian, as MessagePack requires; for example, 300 bytes gives the
        // header c5 01 2c, while 200 bytes gives c4 c8.
        if (Data.count() <= 255)
            dataHeader = ByteBuffer.allocate(2).put(0xc4.toByte()).put(Data.size.toByte()) .array()
        else
            if (Data.count() <= 65535)
                dataHeader = ByteBuffer.allocate(3).put(0xc5.toByte()).putShort(Data.size.toShort()) .array()
            else
                dataHeader = ByteBuffer.allocate(5).put(0xc6.toByte()).putInt(Data.size) .array()

        // The buffer is sized to the exact sum of its four parts, so the puts fill it completely.
        val frame = ByteBuffer.allocate(headerID.size + bytesFileName.size + dataHeader.size + Data.size )
            .put(headerID)
            .put(bytesFileName)
            .put(dataHeader)
            .put(Data).array()

        return frame
    }
}
