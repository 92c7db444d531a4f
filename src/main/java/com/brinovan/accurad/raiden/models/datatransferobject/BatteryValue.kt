package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Containing battery information
 */
data class BatteryValue(var milliVolt: UInt = 0u, var percentage: Int = 0)
