/*
 * Immutable reachback settings: an enable flag, phone and email lists, and a second flag, all
 * defaulting to off or empty.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class UserAreaReachbackInfo(
    val isEnabled: Boolean = false,
    val phoneNumbers: List<String> = emptyList(),
    val emailAddresses: List<String> = emptyList(),
    val isRadResponderEnabled: Boolean = false
)
