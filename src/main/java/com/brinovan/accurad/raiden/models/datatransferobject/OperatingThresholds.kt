package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo

@ProtocolInfo(command = PrdCommand.OPERATING_THRESHOLD)
data class OperatingThresholds(
    var nuclearThresholds: NuclearThresholds = NuclearThresholds(),
    var temperature: ThresholdRangeInt16 = ThresholdRangeInt16(),
    var calibrationDate: UInt = 0u,
    var calibrationValidityInMonth: Byte = 0,
    var flags: Int = 0
) {
    /**
     * Both instances are encoded with toByteArray and the results compared byte by byte, instead
     * of using the generated field-by-field equals.
     */
    fun isSameWith(other: OperatingThresholds): Boolean {
        val thisBytes = toByteArray(this)
        val otherBytes = toByteArray(other)

        return thisBytes.contentEquals(otherBytes)
    }
}
