/*
 * Holds the reply fields for the EVENT_INFO command, each tagged with its read position and
 * conversion; zero defaults let it be built with no arguments.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Conversion
import com.brinovan.accurad.raiden.bluetooth.DeserializeInfo
import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo

/**
 * Positions 0–4 are read as unsigned integers; only lastEventIndex, at position 5, uses the signed
 * INT conversion.
 */
@ProtocolInfo(command = PrdCommand.EVENT_INFO)
class EventSummary(
    @DeserializeInfo(0, Conversion.U_INT)
    var eventsCount: UInt = 0u,
    @DeserializeInfo(1, Conversion.U_INT)
    var maxEventsCount: UInt = 0u,
    @DeserializeInfo(2, Conversion.U_INT)
    var lastAcknowledgedEventID: UInt = 0u,
    @DeserializeInfo(3, Conversion.U_INT)
    var notAcknowledgedEventCount: UInt = 0u,
    @DeserializeInfo(4, Conversion.U_INT)
    var lastEventID: UInt = 0u,
    @DeserializeInfo(5, Conversion.INT)
    var lastEventIndex: Int = 0
)
