/*
 * Holds log settings whose four fields are serialized in declaration order.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class LogSettingsData(
    var enableFlags: Byte = 0,
    var switchThreshold: Float = 0.0.toFloat(),
    var slowSavingPeriod: UInt = 0.0.toUInt(),
    var fastSavingPeriod: UInt = 0.0.toUInt()
)
