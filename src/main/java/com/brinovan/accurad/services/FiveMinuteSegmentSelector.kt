package com.brinovan.accurad.services

import com.brinovan.accurad.events.setSelectedSegmentId

class FiveMinuteSegmentSelector : () -> Unit {
    override fun invoke() {
        // Selects the five-minute segment by its fixed id on each call.
        setSelectedSegmentId("five.minute.segment.id")
    }
}
