/*
 * Holds two byte backlight settings, both zero by default, and prints them as a tagged multi-line
 * block.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class HmiParamsScreens(
    var backlightFront: Byte = 0x00,
    var backlightSide: Byte = 0x00
) {
    override fun toString(): String {
        // Bytes print as signed decimals, so a value of 0x80 appears as -128.
        return """
            <HmiParamsScreens>
            backlightFront = $backlightFront
            backlightSide = $backlightSide
        """.trimIndent().trim()
    }
}
