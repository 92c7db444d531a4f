/*
 * Names two invalid relations between a high-alarm and a danger value.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

enum class DoseValuesValidationResult {
    HIGH_IS_GREATER_THAN_DANGER,
    HIGH_AND_DANGER_IS_THE_SAME
}
