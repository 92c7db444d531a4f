/*
 * Holds the dose unit, display flag bits, trend setting and language code. HmiParams writes the
 * flags as a 16-bit little-endian value between the unit and trend bytes.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class HmiParamsDisplay(
    var unit: DoseMeasureUnit = DoseMeasureUnit.SIEVERT,
    var flags: Int = 0,
    var showTrend: Byte = 0,
    var language: Byte = 0,
) {
    override fun toString(): String {
        return """
            <HmiParamsDisplay>
            unit = $unit
            flags = $flags
            showTrend = $showTrend
            language = $language
        """.trimIndent().trim()
    }
}
