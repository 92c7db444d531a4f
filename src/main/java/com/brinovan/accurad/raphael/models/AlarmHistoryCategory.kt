/*
 * Two alarm history kinds; AlarmHistoryDisplayItem defaults its category to DOSE_RATE.
 */
package com.brinovan.accurad.raphael.models

enum class AlarmHistoryCategory {
    DOSE_RATE,
    DOSE
}
