/*
 * Groups a state word with the info, 15 keV, merged-measurement and battery sections, in the order
 * the parser fills them; every property has a default, so an empty instance can be built.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.coroutine.ProtocolInfo

@ProtocolInfo(command = PrdCommand.SED_PRD_15KEV_MERGED_MEASUREMENT_BATTERY)
data class SedPrd15KevMergedMeasurementBattery (
    var state: Int = 0x40000000,
    var sedPrdInfo: SedPrdInfo = SedPrdInfo(),
    var sedPrd15Kev: SedPrd15Kev = SedPrd15Kev(),
    var mergedMeasurement: MergedMeasurement = MergedMeasurement(),
    var battery:  Battery = Battery()
)
