/*
 * Holds a PIN code and a menu mask, both zero by default, and prints them as tagged lines.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class HmiParamsSecurity(
    var pinCode: UInt = 0u,
    var menuMask: Int = 0
) {
    override fun toString(): String =
        """
            <HmiParamsSecurity>
            pinCode = $pinCode
            menuMask = $menuMask
        """.trimIndent().trim()
}
