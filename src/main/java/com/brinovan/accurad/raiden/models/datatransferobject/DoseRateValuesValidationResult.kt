package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Outcomes of checking the high value against the danger value.
 */
enum class DoseRateValuesValidationResult {
    /// High is greater than danger (alarm)
    HIGH_IS_GREATER_THAN_DANGER,

    /// High and danger alarms are the same
    HIGH_AND_DANGER_IS_THE_SAME
}
