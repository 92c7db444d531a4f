/*
 * Two zero-defaulted Float thresholds, sigma and dose rate, for a low alarm.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class SedPrdAlgoParamsLowAlarmThresholds(
    var sigma: Float = 0f,
    var doseRate: Float = 0f
)
