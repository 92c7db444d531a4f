package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo

/**
 * Counters and event IDs for the EVENT_INFO command; every field defaults to zero.
 */
@ProtocolInfo(command = PrdCommand.EVENT_INFO)
class EventSummary(
    var eventsCount: UInt = 0u,
    var maxEventsCount: UInt = 0u,
    var lastAcknowledgedEventID: UInt = 0u,
    var notAcknowledgedEventCount: UInt = 0u,
    var lastEventID: UInt = 0u,
    var lastEventIndex: Int = 0
)
