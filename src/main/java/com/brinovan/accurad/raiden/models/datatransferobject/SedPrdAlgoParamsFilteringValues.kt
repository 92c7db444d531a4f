/*
 * Groups count-rate and dose-rate factor pairs with two dose-rate floats. Default arguments build
 * new nested objects per instance, so mutating one instance's factors never alters another's.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class SedPrdAlgoParamsFilteringValues(
    var countRate: SedPrdAlgoParamsFilteringFactor = SedPrdAlgoParamsFilteringFactor(),
    var doseRate: SedPrdAlgoParamsFilteringFactor = SedPrdAlgoParamsFilteringFactor(),
    var doseRateConvergenceFactorMeas: Float = 0f,
    var doseRateConvergenceFactorBkg: Float = 0f
)
