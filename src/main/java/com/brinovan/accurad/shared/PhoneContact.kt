/*
 * One contact's identifiers and name, with number and email lists that start empty and stay
 * mutable.
 */
package com.brinovan.accurad.shared

data class PhoneContact(
    val id: String,
    val lookupKey: String,
    val displayName: String,
    val numbers: MutableList<String> = mutableListOf(),
    val emails: MutableList<String> = mutableListOf()
)
