/*
 * Carries a device serial number, a RadResponder flag, and lists of email addresses and phone
 * numbers.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class ReachbackData(
    val serialNumber: String = "",
    val isRadResponderEnabled: Boolean = false,
    val emails: List<String> = emptyList(),
    val mobilePhoneNumbers: List<String> = emptyList()
)
