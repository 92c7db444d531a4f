/*
 * Describes the DOSE_BY_INDEX exchange: the index pair is sent as the request parameter, and the
 * dose log array is filled from the reply at position 0. createFromEndIndex pre-sizes that array
 * for a three-entry window. equals and hashCode compare array contents, because the generated data
 * class versions would compare array references.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Conversion
import com.brinovan.accurad.raiden.bluetooth.DeserializeInfo
import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo
import kotlin.math.max

@ProtocolInfo(command = PrdCommand.DOSE_BY_INDEX)
data class DoseDescriptionList(
    @DeserializeInfo(0, Conversion.OBJ_ARRAY)
    var listOfDoseLogData: Array<DoseLogData> = emptyArray(),
    @DeserializeInfo(1, Conversion.SHORT_ARRAY, isRequestParam = true)
    var index: Array<Short> = arrayOf(0, 1)
) {
    companion object {
        fun createFromEndIndex(endIndex: Int = 0): DoseDescriptionList {
            // The window always holds three entries: endIndex 0 or 1 becomes 0..2, and endIndex 10
            // becomes 8..10. toShort truncates indices above 32767.
            val adjustedEndIndex = max(2, endIndex)
            val startIndex = max(0, adjustedEndIndex - 2)
            val listSize = adjustedEndIndex - startIndex + 1
            val listOfDoseLogData = Array(listSize) { DoseLogData() }
            val index = arrayOf(startIndex.toShort(), adjustedEndIndex.toShort())

            return DoseDescriptionList(listOfDoseLogData, index)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DoseDescriptionList

        if (!listOfDoseLogData.contentEquals(other.listOfDoseLogData)) return false
        if (!index.contentEquals(other.index)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = listOfDoseLogData.contentHashCode()
        result = 31 * result + index.contentHashCode()
        return result
    }
}
