/*
 * Groups a standard and a unit-less set of nuclear thresholds, each built with its default
 * constructor unless given.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class DoseRateThresholds(
        var standard: NuclearThresholdsStandard = NuclearThresholdsStandard(),
        var unitLess: NuclearThresholdsUnitLess = NuclearThresholdsUnitLess()
    )
