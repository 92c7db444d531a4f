package com.brinovan.accurad.raphael.settings

/**
 * Age thresholds of app data, in days.
 */
enum class AgeOfAppData {
    /**
     * Declared from shortest age to longest, so the ordinal follows that order.
     */
    DAYS_30,
    DAYS_60,
    DAYS_90
}
