package com.brinovan.accurad.raiden.models.datatransferobject

// Single threshold range with unsigned 16 integer
data class ThresholdRangeUShort(
    var min:UShort = 0u,
    var max:UShort = 0u
)
