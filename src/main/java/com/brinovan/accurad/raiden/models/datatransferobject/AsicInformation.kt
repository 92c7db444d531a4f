/*
 * Holds six unsigned 16-bit values, with the serial number stored as high and low halves; each
 * defaults to zero.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class AsicInformation(
    val id: UShort = 0u,
    val serialNumberHigh: UShort = 0u,
    val serialNumberLow: UShort = 0u,
    val firstCalDate: UShort = 0u,
    val nextCalDate: UShort = 0u,
    val crc: UShort = 0u
)
