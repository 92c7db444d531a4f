/*
 * Groups a flags byte, an unsigned upgrade version and a century byte, all defaulting to zero.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class MiscellaneousInternalData(var flags: Byte = 0x00,
                                     var upgradeSoftwareVersion: UInt = 0u,
                                     var century: Byte = 0x00)
