/*
 * Models a battery report as a state bitmask plus an instantaneous and a filtered `BatteryValue`,
 * with companion helpers that split the mask into its single-bit flags. `states()` lists the eight
 * flags in ascending bit order. `existingStates()` filters that list against a mask, and the other
 * helpers build on it.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import kotlin.collections.joinToString

data class Battery(
    var state: Int = 0x80,
    var inst: BatteryValue = BatteryValue(),
    var filtered: BatteryValue = BatteryValue()
) {
    companion object {
        const val STATE_LEVEL_TOO_LOW: Int = 0x01
        const val STATE_LEVEL_TOO_HIGH: Int = 0x02
        const val STATE_USB_CONNECTED: Int = 0x04
        const val STATE_RESERVED_03: Int = 0x08
        const val STATE_RESERVED_04: Int = 0x10
        const val STATE_MEAS_INITIALIZED: Int = 0x20
        const val STATE_FAILURE: Int = 0x40
        const val STATE_INITIALIZED: Int = 0x80

        fun states(): IntArray {
            return intArrayOf(
                STATE_LEVEL_TOO_LOW,
                STATE_LEVEL_TOO_HIGH,
                STATE_USB_CONNECTED,
                STATE_RESERVED_03,
                STATE_RESERVED_04,
                STATE_MEAS_INITIALIZED,
                STATE_FAILURE,
                STATE_INITIALIZED
            )
        }

        /**
         * Each flag is one bit. For example, flags 0x85 yields {0x01, 0x04, 0x80}, and bits above
         * 0xFF are ignored.
         */
        fun existingStates(flags: Int): Set<Int> {
            return states().filter { item -> (flags and item) != 0 }.toSet()
        }

        /**
         * Works only for single-bit constants. A combined mask such as 0x03 is never in the set,
         * so it returns false.
         */
        fun isStateExisting(state: Int, flags: Int): Boolean {
            return existingStates(flags).contains(state)
        }

        fun existingStatesAsString(flags: Int): String {
            // Entries are joined with the default ", " separator in `states()` order. For example,
            // 0x24 gives "STATE_USB_CONNECTED=4, STATE_MEAS_INITIALIZED=32".
            return existingStates(flags).joinToString { item ->
                when (item) {
                    STATE_LEVEL_TOO_LOW -> "STATE_LEVEL_TOO_LOW=1"
                    STATE_LEVEL_TOO_HIGH -> "STATE_LEVEL_TOO_HIGH=2"
                    STATE_USB_CONNECTED -> "STATE_USB_CONNECTED=4"
                    STATE_RESERVED_03 -> "STATE_RESERVED_03=8"
                    STATE_RESERVED_04 -> "STATE_RESERVED_04=16"
                    STATE_MEAS_INITIALIZED -> "STATE_MEAS_INITIALIZED=32"
                    STATE_FAILURE -> "STATE_FAILURE=64"
                    STATE_INITIALIZED -> "STATE_INITIALIZED=128"
                    else -> "(empty)"
                }
            }
        }
    }
}
