/*
 * Immutable pair of byte version fields, both defaulting to zero.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class UserAreaVersion(
    val mapping: Byte = 0,
    val application: Byte = 0
)
