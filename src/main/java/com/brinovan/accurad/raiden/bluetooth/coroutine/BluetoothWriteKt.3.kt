package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.CustomMessage
import com.brinovan.accurad.raiden.models.datatransferobject.DateTime
import com.brinovan.accurad.raiden.models.datatransferobject.DeviceBehavior
import com.brinovan.accurad.raiden.models.datatransferobject.MiscellaneousInternalData
import com.brinovan.accurad.raiden.models.datatransferobject.OperatingThresholds
import com.brinovan.accurad.raiden.models.datatransferobject.PrdCommand
import com.brinovan.accurad.raiden.models.datatransferobject.Sed15keVData
import com.brinovan.accurad.raiden.models.datatransferobject.toByteArray
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log

// This file is part of a larger top-level set of functions in the Bluetooth coroutine package.
// It holds the suspending writers that send one settings or data item to the device, retry the
// write, and return the device's acknowledgement bytes, logging each step when debugging.
// Members used here but declared in other parts:
//   fun extractSettingsWriteResponseAcknowledgement(buffer: ByteArray, commandId: Int): ByteArray?
//   fun write(commandId: Int, parameters: ByteArray): Boolean
//   private fun write2(commandId: Int, parameters: ByteArray): Boolean
//   private suspend fun retryWriting(function: () -> Boolean): ByteArray?
suspend fun writeDeviceBehavior(value: DeviceBehavior): ByteArray? {
    // Returns null when every retry fails or when the reply holds no acknowledgement for this
    // command, so callers must treat null as a failed write.
    if (isDebug) log("Writing Device Behavior")
    val bytes = retryWriting { write(PrdCommand.BEHAVIOR.id, value.toByteArray()) }
    // The id given here must match the id written above, since the acknowledgement is picked out
    // of the reply by command id.
    val output = bytes?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.BEHAVIOR.id) }
    if (isDebug) {
        // Logs the raw reply rather than the extracted acknowledgement, so the logged bytes can
        // differ from the returned value.
        log("output=[${bytes?.joinToString(", ")}]")
        log("Finished writing Device Behavior")
    }
    return output
}

suspend fun writeOperatingThresholds(value: OperatingThresholds): ByteArray? {
    if (isDebug) log("Writing Operating Thresholds")
    val bytes = retryWriting { write(PrdCommand.OPERATING_THRESHOLD.id, value.toByteArray()) }
    val output = bytes?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.OPERATING_THRESHOLD.id) }
    if (isDebug) {
        log("output=[${bytes?.joinToString(", ")}]")
        log("Finished writing Operating Thresholds")
    }
    return output
}

suspend fun writeDateTime(value: DateTime): ByteArray? {
    if (isDebug) log("Writing Date Time")
    // Date and time go through write2 rather than write; only this writer and writeCustomMessage
    // use it.
    val bytes = retryWriting { write2(PrdCommand.DATE_TIME.id, value.toByteArray()) }
    // Unlike every other writer here, the reply is passed to copyBlock instead of
    // extractSettingsWriteResponseAcknowledgement.
    val output = bytes?.let { copyBlock(it, PrdCommand.DATE_TIME.id) }
    if (isDebug) {
        log("output=[${bytes?.joinToString(", ")}]")
        log("Finished writing Date Time")
    }
    return output
}

suspend fun writeCustomMessage(value: CustomMessage): ByteArray? {
    if (isDebug) log("Writing Custom Message")
    // Uses write2, like writeDateTime, while the remaining writers use write.
    val bytes = retryWriting { write2(PrdCommand.CUSTOM_MESSAGE.id, value.toByteArray()) }
    val output = bytes?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.CUSTOM_MESSAGE.id) }
    if (isDebug) {
        log("output=[${bytes?.joinToString(", ")}]")
        log("Finished writing Custom Message")
    }
    return output
}

suspend fun writeSed15keVData(value: Sed15keVData): ByteArray? {
    if (isDebug) log("Writing Sed15keVData")
    val bytes = retryWriting { write(PrdCommand.SED_15_KEV.id, value.toByteArray()) }
    val output = bytes?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.SED_15_KEV.id) }
    if (isDebug) {
        log("output=[${bytes?.joinToString(", ")}]")
        log("Finished writing Sed15keVData")
    }
    return output
}

suspend fun writeMiscellaneousInternalData(value: MiscellaneousInternalData): ByteArray? {
    if (isDebug) log("Writing MiscellaneousInternalData")
    val bytes = retryWriting { write(PrdCommand.MISCELLANEOUS_INTERNAL.id, value.toByteArray()) }
    val output = bytes?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.MISCELLANEOUS_INTERNAL.id) }
    if (isDebug) {
        log("output=[${bytes?.joinToString(", ")}]")
        log("Finished writing MiscellaneousInternalData")
    }
    return output
}
