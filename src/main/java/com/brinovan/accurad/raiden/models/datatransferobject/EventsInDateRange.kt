/*
 * Pairs the EVENTS_BETWEEN_DATE request parameters with the reply. The request parameters are a
 * category byte and two 8-byte begin and end values, flagged isRequestParam. The reply is the
 * array of event descriptions at position 0. Arrays compare by identity, so equals and hashCode
 * are overridden to compare array contents.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Conversion
import com.brinovan.accurad.raiden.bluetooth.DeserializeInfo
import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo

@ProtocolInfo(command = PrdCommand.EVENTS_BETWEEN_DATE)
data class EventsInDateRange(
    @DeserializeInfo(0, Conversion.OBJ_ARRAY)
    var listOfEventDescription: Array<EventDescriptionLite> = arrayOf(),
    @DeserializeInfo(1, Conversion.BYTE, isRequestParam = true)
    val category: Byte = 0,
    @DeserializeInfo(2, Conversion.BYTE_ARRAY, size = 8, isRequestParam = true)
    var begin: ByteArray,
    @DeserializeInfo(3, Conversion.BYTE_ARRAY, size = 8, isRequestParam = true)
    var end: ByteArray
) {
    /**
     * Equal only for the same class with equal category and element-by-element equal arrays; the
     * identity check short-circuits.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventsInDateRange

        if (!listOfEventDescription.contentEquals(other.listOfEventDescription)) return false
        if (category != other.category) return false
        if (!begin.contentEquals(other.begin)) return false
        if (!end.contentEquals(other.end)) return false

        return true
    }

    /**
     * Mirrors equals by combining content hashes and the category with multiplier 31, so equal
     * instances hash alike.
     */
    override fun hashCode(): Int {
        var result = listOfEventDescription.contentHashCode()
        result = 31 * result + category
        result = 31 * result + begin.contentHashCode()
        result = 31 * result + end.contentHashCode()
        return result
    }
}
