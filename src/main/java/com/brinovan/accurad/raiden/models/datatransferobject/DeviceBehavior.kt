package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo

/**
 * Device behavior settings, exchanged with the BEHAVIOR command.
 */
@ProtocolInfo(command = PrdCommand.BEHAVIOR)
data class DeviceBehavior(
    var mask: UShort = 0u,
    var display: DeviceBehaviorDisplay = DeviceBehaviorDisplay(),
    var autoExitSearchModeTimeOut: UShort = 0u
){
    /**
     * Judged on toByteArray output rather than data-class equals, so only encoded content counts.
     */
    fun isSameWith(other:DeviceBehavior):Boolean{
        return  this.toByteArray().contentEquals(other.toByteArray())
    }
}
