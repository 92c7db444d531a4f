/*
 * Mutable holder for SiPm readings and polarization settings, each starting at zero until a caller
 * assigns it.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import kotlin.UShort

data class AboutDataSiPmInfo(
    var current: Float = 0f,
    var voltage: Float = 0f,
    var temperature: Float = 0f,
    var polarizationSetPoint: Float = 0f,
    var polarizationCommand: Float = 0f,
    var analogDeadTime : UShort = 0u,
)
