package com.brinovan.accurad.raiden.models.datatransferobject

// Custom threshold with float interval
data class ThresholdRangeFloat (
    var min: Float = 0.0f,
    var max: Float = 0.0f
 )
