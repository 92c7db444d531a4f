/*
 * Time of day whose first four fields carry bit lengths and offsets; dayLight has no annotation.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.BitConfig
import com.brinovan.accurad.raiden.bluetooth.Conversion

/**
 * Bits run hours 0–4, minutes 5–10, seconds 11–16 and milliseconds 17–29, contiguous and
 * non-overlapping, 30 bits in all.
 */
data class PrdTime(
    @BitConfig(Conversion.U_INT, length = 5, offset = 0)
    var hours: Int = 0,
    @BitConfig(Conversion.U_INT, length = 6, offset = 5)
    var minutes: Int = 0,
    @BitConfig(Conversion.U_INT, length = 6, offset = 11)
    var seconds: Int = 0,
    @BitConfig(Conversion.U_INT, length = 13, offset = 17)
    var milliseconds: Int = 0,
    var dayLight: Int = 0
)
