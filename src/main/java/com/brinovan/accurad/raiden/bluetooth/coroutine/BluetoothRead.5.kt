package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.PrdCommand
import com.brinovan.accurad.raiden.models.datatransferobject.UserAreaPartition
import com.brinovan.accurad.raiden.models.datatransferobject.UserStorageDump
import com.brinovan.accurad.raiden.models.datatransferobject.toByteArray
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log

suspend fun readInternalRam(): ByteArray? {
    if (isDebug) log("Reading internal ram")

    val incomingBuffer = retryReading {
        read(PrdCommand.INTERNAL_PARAM.id)
    }

    // Null when reading fails after retries; extraction is then skipped and null returned.
    val internalRam = incomingBuffer?.let {
        extractMeasurementReadResponseData(it, PrdCommand.INTERNAL_PARAM.id)
    }

    if (isDebug) log("Finished reading internal ram")

    return internalRam
}

suspend fun readUserMemoryMappingVersionPartition(): ByteArray? {
    if (isDebug) log("Reading user memory mapping version partition")

    val partitionIndex = 0

    // Partition index 0 goes in the command field, with the dump index fixed at 1.
    val userStorageDump = UserStorageDump(command = partitionIndex.toUShort(), index = 1u)

    if (isDebug) log("Data to send = [${toByteArray(userStorageDump).joinToString(", ")}]")

    val incomingBuffer = retryReading {
        read(PrdCommand.USER_AREA_DUMP.id, toByteArray(userStorageDump))
    }

    // This reply is parsed with the settings extractor, while internal RAM uses the measurement
    // extractor; each is given the command id that was sent.
    val mappingVersionPartition = incomingBuffer?.let {
        extractSettingsReadResponseData(it, PrdCommand.USER_AREA_DUMP.id)
    }

    if (isDebug) log("Finished reading user memory mapping version partition")

    return mappingVersionPartition
}

suspend fun readUserReachbackPartition(): Pair<UserAreaPartition?, Boolean> =
    readUserAreaPartition("user reachback partition", 1000, 1000)

suspend fun readUserSettingsPartition(): Pair<UserAreaPartition?, Boolean> =
    readUserAreaPartition("user settings partition", 1, 199)

suspend fun readUserSupervisionPartition(): Pair<UserAreaPartition?, Boolean> =
    readUserAreaPartition("user supervision partition", 200, 800)
