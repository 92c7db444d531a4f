/*
 * Holds the fields of a settings-write reply frame, each defaulting to zero.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class SettingsWriteResponse(
   val start: Byte = 0,
   val length: Short = 0,
   val command: Short = 0,
   val acknowledge: Byte = 0,
   val crc: Short = 0,
   val stop: Byte = 0
)
