package com.brinovan.accurad.raiden.models.datatransferobject

/**
 * Result of a comparison operation between two values.
 */
enum class ComparisonResult {
    /**
     * Both values are the same.
     */
    ORDERED_SAME,

    /**
     * The left value is less than the right one.
     */
    ORDERED_ASCENDING,

    /**
     * The left value is greater than the right one.
     */
    ORDERED_DESCENDING;

    /**
     * Some simple textual help for debugging / logging purposes.
     */
    @Suppress("unused")
    fun text(): String = when (this) {
        ORDERED_SAME -> "equal"
        ORDERED_ASCENDING -> "less than"
        ORDERED_DESCENDING -> "greater than"
    }
}
