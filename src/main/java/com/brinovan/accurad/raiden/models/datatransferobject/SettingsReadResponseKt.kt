/*
 * Parses a raw settings-read reply frame into a SettingsReadResponse and then judges it.
 * toSettingsReadResponse reads the header fields in order through one Deserializer, treats
 * everything except the final three bytes as payload, and then reads the crc and stop fields.
 * isValid checks the markers, the payload and the command id of the result.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import com.brinovan.accurad.raiden.bluetooth.cleanUpFrameStopAndFrameStart
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

fun ByteArray.toSettingsReadResponse(): SettingsReadResponse = ByteArrayInputStream(this)
   .run { Deserializer(this) }
   .run {
      // data spans everything left except the trailing crc (2 bytes) and stop (1 byte)
      val retrieveData = {
         val size = this.available() - 2 - 1
         if (size > 0) this.readBytes(size) else ByteArray(0)
      }
      SettingsReadResponse(
         start = this.readByte(),
         length = this.readInt16(),
         command = this.readInt16(),
         version = this.readInt16(),
         data = cleanUpFrameStopAndFrameStart(retrieveData()),
         crc = this.readInt16(),
         stop = this.readByte()
      )
   }

fun SettingsReadResponse.isValid(
   expectedCommand: Int? = null
): Boolean {
   // Only the first byte of the little-endian command is compared, which is its low byte, so
   // command 0x0123 gives 0x23.
   val actualCommandId: Byte? = ByteBuffer.allocate(2)
      .order(ByteOrder.LITTLE_ENDIAN).putShort(this.command)
      .array().run { if (this.isNotEmpty()) this[0] else null }
   // A null expectedCommand skips this check. Otherwise toByte truncates, so 0x1A5 is compared as
   // 0xA5.
   val isCommandOkay: Boolean =
      expectedCommand?.let { expectedCommand.toByte() == actualCommandId } ?: true

   if (isDebug()) {
      log("SettingsReadResponse isCommandOkay=$isCommandOkay, expectedCommand=$expectedCommand, actualCommandId=$actualCommandId")
   }

   // frame start marker 0x7E, frame stop marker 0xE7
   return this.start == 0x7E.toByte()
           && this.data.isNotEmpty()
           && isCommandOkay
           && this.stop == 0xE7.toByte()
}
