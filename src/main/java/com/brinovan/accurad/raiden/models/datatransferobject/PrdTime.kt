package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Every field defaults to 0, so PrdTime() holds 00:00:00.000 with dayLight 0.
 */
data class PrdTime(
    var hours: Int = 0,
    var minutes: Int = 0,
    var seconds: Int = 0,
    var milliseconds: Int = 0,
    var dayLight: Int = 0
)
