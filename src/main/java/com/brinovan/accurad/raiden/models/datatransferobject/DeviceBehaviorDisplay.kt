package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Display information
 */
data class DeviceBehaviorDisplay(
    var displayOffTimeout: UShort = 0u,
    var menuExitTimeout: UShort = 0u,
    var alarmLatching: UShort = 0u
)
