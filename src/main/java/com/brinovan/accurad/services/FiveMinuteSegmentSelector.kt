/*
 * When invoked, sets the shared selectedSegmentId to the five-minute segment identifier.
 */
package com.brinovan.accurad.services

import com.brinovan.accurad.events.selectedSegmentId

class FiveMinuteSegmentSelector : () -> Unit {
    override fun invoke() {
        selectedSegmentId = "five.minute.segment.id"
    }
}
