/*
 * Carries five mutable byte unit multipliers for dose-rate and dose alarm levels, all zero by
 * default.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class HmiParamsThresholds(
    var doseRateUnitMultiplierLowAlarm: Byte = 0,
    var doseRateUnitMultiplierHighAlarm: Byte = 0,
    var doseRateUnitMultiplierDangerAlarm: Byte = 0,
    var doseUnitMultiplierAlarm: Byte = 0,
    var doseUnitMultiplierDanger: Byte = 0
) {
    /**
     * Prints a header tag and then one name = value line per field; trimIndent removes the shared
     * margin and the blank edge lines.
     */
    override fun toString(): String =
        """
            <HmiParamsThresholds>
            doseRateUnitMultiplierLowAlarm = $doseRateUnitMultiplierLowAlarm
            doseRateUnitMultiplierHighAlarm = $doseRateUnitMultiplierHighAlarm
            doseRateUnitMultiplierDangerAlarm = $doseRateUnitMultiplierDangerAlarm
            doseUnitMultiplierAlarm = $doseUnitMultiplierAlarm
            doseUnitMultiplierDanger = $doseUnitMultiplierDanger
        """.trimIndent().trim()
}
