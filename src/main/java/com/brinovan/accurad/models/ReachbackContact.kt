/*
 * Holds one contact's names, email, phone and per-channel selection flags, all defaulting to empty
 * or false.
 */
package com.brinovan.accurad.models

data class ReachbackContact(
    val id: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val emailAddress: String = "",
    val phoneNumber: String = "",
    val isEmailAddressSelected: Boolean = false,
    val isPhoneNumberSelected: Boolean = false,
)
