package com.brinovan.accurad.raiden.models.datatransferobject

// Single threshold range with signed 16 integer
data class ThresholdRangeInt16 (
    var min: Short = 0,
    var max: Short = 0
)
