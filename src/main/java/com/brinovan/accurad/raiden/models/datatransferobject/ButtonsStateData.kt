package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo

/**
 * Defaults to the initialized system state and the OnOff bit.
 */
@ProtocolInfo(command = PrdCommand.BUTTONS_STATE)
data class ButtonsStateData(var systemState: Int = SystemState.SYSTEM_STATE_INITIALIZED.value, var buttonState: Int = ButtonState.OnOff.value)
