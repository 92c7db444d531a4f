/*
 * Describes the no-supervision option, which is disabled by default and has type 0.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class NoneSupervisionInfo(
    val isEnabled : Boolean = false,
    val name: String = "No Supervision",
    val type: Int = 0
)
