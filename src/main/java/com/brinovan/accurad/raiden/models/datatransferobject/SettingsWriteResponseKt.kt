/*
 * Decodes a settings-write reply frame and decides whether it succeeded. isValid checks the start
 * and stop markers and the low command byte, and requires that no acknowledge flag is set. It does
 * this through hasError, which calls errors, which masks the acknowledge byte against the eight
 * single-bit constants listed by acknowledgeFlags. printErrors runs the same decoding and logs the
 * names of the set flags, but only in debug builds.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import com.brinovan.accurad.raiden.bluetooth.toComparableInt
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Named arguments are evaluated in the order written, so this order is the order in which bytes
 * are consumed. Moving an argument would shift which bytes land in which field.
 */
fun ByteArray.toSettingsWriteResponse() = ByteArrayInputStream(this)
   .run { Deserializer(this) }
   .run {
      SettingsWriteResponse(
         start = this.readByte(),
         length = this.readInt16(),
         command = this.readInt16(),
         acknowledge = this.readByte(),
         crc = this.readInt16(),
         stop = this.readByte()
      )
   }

fun SettingsWriteResponse.isValid(
   expectedCommand: Int? = null
): Boolean {
   // As for read replies, only the low byte of the command is checked; for example, 0x0203 gives
   // 0x03.
   val actualCommandId: Byte? = ByteBuffer.allocate(2)
      .order(ByteOrder.LITTLE_ENDIAN).putShort(this.command)
      .array().run { if (this.isNotEmpty()) this[0] else null }
   val isCommandOkay: Boolean =
      expectedCommand?.let { expectedCommand.toByte() == actualCommandId } ?: true

   if (isDebug()) {
      log("SettingsWriteResponse isCommandOkay=$isCommandOkay, expectedCommand=$expectedCommand")
   }

   // frame start marker 0x7E, frame stop marker 0xE7
   return this.start == 0x7E.toByte()
           && isCommandOkay
           && this.stop == 0xE7.toByte()
           && !this.hasError()
}

fun SettingsWriteResponse.hasError(): Boolean = errors().isNotEmpty()

/**
 * Each flag is one bit, and together the eight flags cover the whole low byte of the acknowledge
 * value.
 */
private const val ACKNOWLEDGE_FLAG_CHECK_OTHER_BIT_FOR_MORE_DETAIL_ON_THE_ERROR = 0x01
private const val ACKNOWLEDGE_FLAG_COMMAND_NOT_SUPPORTED = 0x02
private const val ACKNOWLEDGE_FLAG_DATA_SIZE_NOT_EQUAL_EXPECTED_SIZE = 0x04
private const val ACKNOWLEDGE_FLAG_MEMORY_READ_OR_ERROR = 0x08
private const val ACKNOWLEDGE_FLAG_SETTING_VERSION_NOT_SUPPORTED = 0x10
private const val ACKNOWLEDGE_FLAG_RESERVED_05 = 0x20
private const val ACKNOWLEDGE_FLAG_RESERVED_06 = 0x40
private const val ACKNOWLEDGE_FLAG_RESERVED_07 = 0x80

fun SettingsWriteResponse.printErrors() {
   // This returns before decoding unless in debug. For example, acknowledge 0x06 logs
   // COMMAND_NOT_SUPPORTED and then DATA_SIZE_NOT_EQUAL_EXPECTED_SIZE, in the order of
   // acknowledgeFlags.
   if (isDebug().not()) return
   val errors: Set<Int> = errors()
   val errorDescriptions = mutableListOf<String>().apply {
      errors.forEach {
         when (it) {
            ACKNOWLEDGE_FLAG_CHECK_OTHER_BIT_FOR_MORE_DETAIL_ON_THE_ERROR -> add("ACKNOWLEDGE_FLAG_CHECK_OTHER_BIT_FOR_MORE_DETAIL_ON_THE_ERROR")
            ACKNOWLEDGE_FLAG_COMMAND_NOT_SUPPORTED -> add("ACKNOWLEDGE_FLAG_COMMAND_NOT_SUPPORTED")
            ACKNOWLEDGE_FLAG_DATA_SIZE_NOT_EQUAL_EXPECTED_SIZE -> add("ACKNOWLEDGE_FLAG_DATA_SIZE_NOT_EQUAL_EXPECTED_SIZE")
            ACKNOWLEDGE_FLAG_MEMORY_READ_OR_ERROR -> add("ACKNOWLEDGE_FLAG_MEMORY_READ_OR_ERROR")
            ACKNOWLEDGE_FLAG_SETTING_VERSION_NOT_SUPPORTED -> add("ACKNOWLEDGE_FLAG_SETTING_VERSION_NOT_SUPPORTED")
            ACKNOWLEDGE_FLAG_RESERVED_05 -> add("ACKNOWLEDGE_FLAG_RESERVED_05")
            ACKNOWLEDGE_FLAG_RESERVED_06 -> add("ACKNOWLEDGE_FLAG_RESERVED_06")
            ACKNOWLEDGE_FLAG_RESERVED_07 -> add("ACKNOWLEDGE_FLAG_RESERVED_07")
         }
      }
   }
   val message = "SettingsWriteResponse errors = [${errorDescriptions.joinToString(", ")}]"
   log(message)
}

private fun SettingsWriteResponse.errors(): Set<Int> =
   existingSettingsWriteResponseAcknowledgeFlags(this.acknowledge.toComparableInt())

/**
 * For example, a value of 0x12 yields {0x02, 0x10}, and zero yields an empty set. toSet keeps the
 * order of the filtered list.
 */
private fun existingSettingsWriteResponseAcknowledgeFlags(value: Int): Set<Int> =
   acknowledgeFlags()
      .filter { (value and it) != 0 }
      .toSet()

/**
 * A new array is built on each call, and its order sets the order of the logged names.
 */
private fun acknowledgeFlags(): IntArray = intArrayOf(
   ACKNOWLEDGE_FLAG_CHECK_OTHER_BIT_FOR_MORE_DETAIL_ON_THE_ERROR,
   ACKNOWLEDGE_FLAG_COMMAND_NOT_SUPPORTED,
   ACKNOWLEDGE_FLAG_DATA_SIZE_NOT_EQUAL_EXPECTED_SIZE,
   ACKNOWLEDGE_FLAG_MEMORY_READ_OR_ERROR,
   ACKNOWLEDGE_FLAG_SETTING_VERSION_NOT_SUPPORTED,
   ACKNOWLEDGE_FLAG_RESERVED_05,
   ACKNOWLEDGE_FLAG_RESERVED_06,
   ACKNOWLEDGE_FLAG_RESERVED_07
)
