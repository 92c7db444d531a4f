package com.brinovan.accurad.raiden.bluetooth.coroutine

import com.brinovan.accurad.raiden.models.datatransferobject.PrdCommand
import com.brinovan.accurad.raiden.models.datatransferobject.UserAreaPartition
import com.brinovan.accurad.raiden.models.datatransferobject.UserStorageDump
import com.brinovan.accurad.raiden.models.datatransferobject.decompressGzipBytes
import com.brinovan.accurad.raiden.models.datatransferobject.toByteArray
import com.brinovan.accurad.raiden.models.datatransferobject.toUserStorageDump
import com.brinovan.accurad.raiden.models.datatransferobject.userAreaObjectChecksum
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import java.nio.ByteBuffer
import java.nio.ByteOrder

@OptIn(ExperimentalUnsignedTypes::class)
private suspend fun readUserAreaPartition(
    partitionDescription: String,
    readBeginIndex: Int,
    partitionLength: Int,
): Pair<UserAreaPartition?, Boolean> {
    if (isDebug())
        log("Reading $partitionDescription")

    // ----1st check: check for isEnabled and length of partition----
    val userStorageDump = UserStorageDump(3.toUShort(), readBeginIndex.toUShort())

    if (isDebug())
        log("Data to send = [${userStorageDump.toByteArray().joinToString(", ")}]")

    val value = retryReading {
        read(PrdCommand.USER_AREA_DUMP.id, userStorageDump.toByteArray())
    } ?.let { extractSettingsReadResponseData(it, PrdCommand.USER_AREA_DUMP.id) } ?.toUserStorageDump()

    if (value == null) {
        if (isDebug())
            log("Finished reading $partitionDescription")
        return Pair(null, false)
    }

    // An empty reply counts as disabled, and so does a first byte of 0x80 or more, because Byte
    // compares as signed.
    val isEnabled = value.data.isNotEmpty() && value.data[0] > 0

    if (isDebug()) {
        log("Partition for $partitionDescription isEnabled ? : $isEnabled")
        log("Result dump = $value")
    }

    val compressedSize: UShort? =
        if (value.data.size > 1) {
            val bytesCopy = value.data.copyOfRange(1, value.data.size)
            if (isDebug())
                log("bytesCopy = [${bytesCopy.joinToString(", ")}]")
            // Bytes 1..4 are read little-endian, zero-padded when fewer than four follow, and cut
            // to the low 16 bits; e.g. data [1, 0x10, 0x02, 0, 0] gives 528.
            ByteBuffer.wrap(bytesCopy.copyOf(4)).order(ByteOrder.LITTLE_ENDIAN).int.toShort().toUShort()
        } else
            null

    if (compressedSize == null) {
        if (isDebug())
            log("Finished reading $partitionDescription")
        return Pair(UserAreaPartition(isEnabled), false)
    }

    // The dump length is compressedSize plus 4; e.g. 528 gives 532 bytes, fetched as eight 64-byte
    // requests and one of 20.
    val totalToRead = compressedSize.toInt() + 4
    // Reading is skipped unless the partition is enabled and the length is above zero and strictly
    // below partitionLength.
    if (!(isEnabled && totalToRead > 0 && totalToRead < partitionLength)) {
        if (isDebug()) {
            log("The $partitionDescription is NOT needed to be read")
            log("Finished reading $partitionDescription")
        }
        return Pair(UserAreaPartition(isEnabled), false)
    } else {
        if (isDebug())
            log("The $partitionDescription is NEEDED to be read")
    }

    // --- DUMP ---
    var dumpValue = byteArrayOf()
    val amountDataPerSingleRequest = 64
    var lengthRead = 0

    while (true) {
        var bytesToRead = totalToRead - lengthRead

        if (isDebug()) {
            log("length to read = $bytesToRead")
            log("chunk size = $amountDataPerSingleRequest")
        }

        if (bytesToRead > amountDataPerSingleRequest)
            bytesToRead = amountDataPerSingleRequest

        if (isDebug())
            log("length to read = ${bytesToRead}")

        // The offset is truncated to 16 bits, so offsets past 65535 wrap.
        val storageDump = UserStorageDump(bytesToRead.toUShort(), (readBeginIndex + lengthRead).toUShort())

        if (isDebug()) {
            log("chunkDump.data = [${storageDump.data.joinToString(", ")}]")
        }

        val chunkBytes = retryReading {
            read(PrdCommand.USER_AREA_DUMP.id, storageDump.toByteArray())
        }
        if (isDebug())
            log("chunkBytes = [${chunkBytes?.joinToString(", ")}]")

        val chunkBytesOutput = chunkBytes?.let { extractSettingsReadResponseData(it, PrdCommand.USER_AREA_DUMP.id) }

        if (isDebug())
            log("chunkBytesOutput = [${chunkBytesOutput?.joinToString(", ")}]")
        val value1 = chunkBytesOutput?.toUserStorageDump()
        val isOk = value1 != null

        if (null != value1) {
            dumpValue += value1.data
            lengthRead += bytesToRead
        }
        if (isDebug()) {
            log("lengthRead = $lengthRead")
        }
        // lengthRead advances only on a successful chunk, so a failed chunk ends the loop with a
        // partial dump, which then goes to the checksum check.
        if (lengthRead >= totalToRead || !isOk)
            break
    }

    /* --- END DUMP --- */

    val partitionData = UserAreaPartition(isEnabled, dumpValue)

    if (isDebug()) {
        log("Partition data = [${dumpValue.joinToString(", ")}]")
    }

    val expectedChecksum = partitionData.gzipData().userAreaObjectChecksum()
    // The last dumped byte is the received checksum; an empty dump fails the check.
    val gotChecksum = dumpValue.lastOrNull()

    // CHECKSUM CHECK
    if (gotChecksum == null || expectedChecksum != gotChecksum) {
        if (isDebug()) {
            log("Expected checksum (${expectedChecksum.toInt()}) is NOT the same with the actual checksum ($gotChecksum)")
            log("Finished reading $partitionDescription")
        }
        return Pair(null, true)
    }

    /* ---- SUCCESFULLY DUMP JSON COMPRESS RAW BYTES OF PARTITION ---- */
    if (isDebug()) {
        log("Expected checksum (${expectedChecksum.toInt()}) is the SAME with the actual checksum ($gotChecksum)")
        log("Json string from partition data = ${partitionData.gzipData().decompressGzipBytes()}")
        log("Finished reading $partitionDescription")
    }
    return Pair(partitionData, false)
}

suspend fun readCustomMessage(option: Int): ByteArray? {
    if (isDebug()) {
        log("Reading custom message option=$option")
    }
    val ret = retryReading {
        read2(PrdCommand.CUSTOM_MESSAGE.id, byteArrayOf(option.toByte()))
    } ?.let { extractMeasurementReadResponseData(it, PrdCommand.CUSTOM_MESSAGE.id) }
    if (isDebug()) {
        log("Finished custom message option=$option")
    }
    return ret
}
