package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Outcomes of checking the high index against the danger index.
 */
enum class DoseRateLevelIndexesValidationResult {
    /// High is greater than danger threshold(alarm)
    HIGH_IS_GREATER_THAN_DANGER,

    /// High and danger alarms are the same
    HIGH_AND_DANGER_IS_THE_SAME
}
