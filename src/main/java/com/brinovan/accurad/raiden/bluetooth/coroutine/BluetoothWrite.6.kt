package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.LogSettingsData
import com.brinovan.accurad.raiden.models.datatransferobject.PrdCommand
import com.brinovan.accurad.raiden.models.datatransferobject.RemoteControl
import com.brinovan.accurad.raiden.models.datatransferobject.UserAreaPartition
import com.brinovan.accurad.raiden.models.datatransferobject.UserCommand
import com.brinovan.accurad.raiden.models.datatransferobject.UserStorageDump
import com.brinovan.accurad.raiden.models.datatransferobject.toByteArray
import com.brinovan.accurad.raiden.models.datatransferobject.userAreaObjectChecksum
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log

suspend fun writeLogSettingsData(value: LogSettingsData): ByteArray? {
    if (isDebug()) {
        "Writing LogSettingsData".log()
    }
    val bytes = retryWriting { write(PrdCommand.LOGS.id, value.toByteArray()) }
    // The result is null if every retry failed or the response has no acknowledgement for this
    // command.
    val output = bytes?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.LOGS.id) }
    if (isDebug()) {
        "output=[${bytes?.joinToString(", ")}]".log()
        "Finished writing LogSettingsData".log()
    }
    return output
}

suspend fun writeRemoteControl(value: RemoteControl): ByteArray? {
    if (isDebug()) {
        "Writing Remote Control".log()
    }
    val bytes = retryWriting { write2(PrdCommand.REMOTE_CONTROL.id, value.toByteArray()) }
    // The result is null when the write or its acknowledgement fails.
    val output = bytes?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.REMOTE_CONTROL.id) }
    if (isDebug()) {
        "output=[${bytes?.joinToString(", ")}]".log()
        "Finished writing Remote Control".log()
    }
    return output
}

suspend fun writeUserCommand(value: UserCommand): ByteArray? {
    if (isDebug()) {
        "Writing User Command".log()
    }
    val bytes = retryWriting { write2(PrdCommand.USER_COMMAND.id, value.toByteArray()) }
    val output = bytes?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.USER_COMMAND.id) }
    if (isDebug()) {
        "output=[${bytes?.joinToString(", ")}]".log()
        "Finished writing User Command".log()
    }
    return output
}

/**
 * Partition start and size keep the areas adjacent: user info covers 1 to 199, supervision covers
 * 200 to 999, and reachback starts at 1000.
 */
suspend fun writeUserInfoPartition(value: UserAreaPartition): Boolean {
    return writeUserAreaPartition(
            value = value,
            description = "user info partition",
            partitionIndex = 1,
            partitionSize = 199,
    )
}

suspend fun writeReachbackPartition(value: UserAreaPartition): Boolean {
    return writeUserAreaPartition(
            value = value,
            description = "reachback partition",
            partitionIndex = 1000,
            partitionSize = 1000,
    )
}

suspend fun writeSupervisionPartition(value: UserAreaPartition): Boolean {
    return writeUserAreaPartition(
            value = value,
            description = "supervision partition",
            partitionIndex = 200,
            partitionSize = 800,
    )
}

suspend fun writeUserAreaPartition(
        value: UserAreaPartition,
        description: String,
        partitionIndex: Int,
        partitionSize: Int,
): Boolean {
    if (isDebug()) {
        "Writing $description, value = $value".log()
    }

    /*
    * If $data.size is 0 then SUCCESS is returned immediately
    * */
    if (value.data.size == 0) {
        if (isDebug()) {
            "No data to be written. Will return TRUE immediately.".log()
        }
        return true
    }

    /*
    * If $data.size is more than partitionSize then nothing is written and FALSE is returned
    * */
    if (value.data.size > partitionSize) {
        if (isDebug()) {
            "Could not proceed to writing into $description because data size (${value.data.size}) is greater than the partition size ($partitionSize)".log()
        }
        return false
    }

    /*
    * Get the expected checksum
    * */
    val expectedChecksum = value.gzipData().userAreaObjectChecksum()

    /*
    * Get the actual checksum
    * */
    val actualChecksum = value.data.lastOrNull()

    // The last data byte must equal the checksum computed over gzipData(). Empty data never gets
    // here because it already returned true.
    if (expectedChecksum != actualChecksum) {
        if (isDebug()) {
            "Could not proceed to writing into $description because expectedChecksum ($expectedChecksum) is NOT the same with actualChecksum ($actualChecksum)".log()
        }
        return false
    }

    if (isDebug()) {
        "Writing application version = ${17.toByte()}".log()
    }

    /*
    * Write Application Version
    * */
    val dump = UserStorageDump(1U, 0U, byteArrayOf(17))
    // The application version goes out as a one-byte dump at sequence 0 before any partition data.
    // If it is not acknowledged, no partition data is written.
    retryWriting { write(PrdCommand.USER_AREA_DUMP.id, dump.toByteArray()) }
            ?.let { extractSettingsWriteResponseAcknowledgement(it, PrdCommand.USER_AREA_DUMP.id) }
            ?: run {
                if (isDebug()) {
                    "Could not proceed to writing into $description because writing the application version is NOT okay".log()
                }
                return false
            }

    var index = 0
    val increment = 64
    val dataSize = value.data.size

    // Write the data in chunks of at most 64 bytes
    while (index < dataSize) {
        val difference = dataSize - index
        // Each chunk is at most 64 bytes. For example, 150 bytes go out as 64, 64 and 22, with
        // index running 0, 64, 128.
        val ableToProceed = if (difference > increment) increment else difference
        val upperBound = index + ableToProceed

        val output = value.data.copyOfRange(index, upperBound)
        // The sequence number is the chunk's offset plus partitionIndex. For example, the
        // supervision partition's second chunk is 64 + 200 = 264.
        val sequenceNumber = index.plus(partitionIndex).toUShort()
        val dumpCount = ableToProceed.toUShort()
        val anotherDump = UserStorageDump(dumpCount, sequenceNumber, output)

        // A null from either the write or the acknowledgement check stops the loop. Chunks already
        // sent stay written.
        if (retryWriting { write(PrdCommand.USER_AREA_DUMP.id, anotherDump.toByteArray()) }?.let {
                    extractSettingsWriteResponseAcknowledgement(it, PrdCommand.USER_AREA_DUMP.id)
                } == null) {
            return false
        }

        index += ableToProceed
    }

    if (isDebug()) {
        "Successfully written data into $description".log()
        "Finished writing $description".log()
    }

    return true
}
