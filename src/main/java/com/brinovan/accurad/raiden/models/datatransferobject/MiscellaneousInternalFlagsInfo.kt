/*
 * Holds the eight bits of the miscellaneous flags byte as separate values, each expected to be 0
 * or 1.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class MiscellaneousInternalFlagsInfo(
    var firstStartup :Byte = 0,
    var afterglow:Byte = 0,
    var bluetoothActivated:Byte = 0,
    var reserved03:Byte = 0,
    var reserved04:Byte = 0,
    var reserved05:Byte = 0,
    var reserved06:Byte = 0,
    var reserved07:Byte = 0,
)
