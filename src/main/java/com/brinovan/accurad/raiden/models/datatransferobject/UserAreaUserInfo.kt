/*
 * Immutable user record of three strings, each defaulting to empty.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class UserAreaUserInfo(
    val id: String = "",
    val userName: String = "",
    val level: String = ""
)
