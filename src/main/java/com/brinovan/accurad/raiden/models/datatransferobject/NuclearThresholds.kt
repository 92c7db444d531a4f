/*
 * Groups the dose-rate and dose threshold sets into one record.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class NuclearThresholds(
    var doseRate: DoseRateThresholds = DoseRateThresholds(),
    var dose: DoseThresholds = DoseThresholds()
)
