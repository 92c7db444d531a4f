/*
 * Supervision settings that default to disabled, named RadResponder, with event id zero.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class RadResponderSupervisionInfo(
    val isEnabled: Boolean = false,
    val name: String = "RadResponder",
    val eventId: Int = 0
)
