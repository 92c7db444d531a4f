package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Setting options to set the clocks mode
 */
enum class ClockFormat {
    TWENTY_FOUR_HOUR,
    TWELVE_HOUR
}
