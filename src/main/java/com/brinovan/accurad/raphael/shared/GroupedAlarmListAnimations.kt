/*
 * Exposes one shared card item duration value through the companion object.
 */
package com.brinovan.accurad.raphael.shared

/**
 * Namespace for Animation constants
 */
class GroupedAlarmListAnimations {

    companion object {
        val durations = Durations()
    }

    class Durations {
        val cardItem = 600L
    }
}
