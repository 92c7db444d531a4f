/*
 * Holds a system state and a button value for the BUTTONS_STATE command, as two integers tagged
 * with deserialization positions 0 and 1.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Conversion
import com.brinovan.accurad.raiden.bluetooth.DeserializeInfo
import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo

@ProtocolInfo(command = PrdCommand.BUTTONS_STATE)
data class ButtonsStateData(
    @DeserializeInfo(0, Conversion.INT) var systemState: Int = SystemState.SYSTEM_STATE_INITIALIZED.value,
    @DeserializeInfo(1, Conversion.INT) var buttonState: Int = ButtonState.OnOff.value
)
