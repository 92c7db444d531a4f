/*
 * Holds the settings for linking to a supervision server, grouping its address, port, login
 * details and type and protocol codes. Every field carries @Serialize and has a default, so an
 * empty constructor gives a disabled entry.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class BrinovanSupervisionInfo(@Serialize val isEnabled: Boolean            = false,
                                 @Serialize val name: String                  = "SPIRView Mobile",
                                 @Serialize val type: Int                     = 1,
                                 @Serialize val ipServer: String              = "",
                                 @Serialize val ipPort: Int                   = 0,
                                 @Serialize val userLogin: String             = "",
                                 @Serialize val userPass: String              = "",
                                 @Serialize val protocol: Byte                = 0x00)
