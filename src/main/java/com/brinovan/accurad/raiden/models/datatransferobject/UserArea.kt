/*
 * Converts user-area records between objects, JSON text and the framed bytes sent to the device,
 * and packs two four-bit version fields into one mapping byte. Each record is written as a JSON
 * string, gzip-compressed and framed with an enabled flag, a little-endian length and a checksum.
 * Parsing reads from a JSONObject, accepts each field either in its own type or as a string, and
 * falls back to defaults otherwise. Storage dumps are written as little-endian size and start
 * shorts followed by raw data, and read back through Deserializer.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

import com.brinovan.accurad.raiden.bluetooth.Deserializer
import com.brinovan.accurad.raiden.bluetooth.toComparableInt
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import org.json.JSONArray
import org.json.JSONObject

data class UserArea(
        var mappingData: Byte = 0
)

const val SPIRVIEW_SUPERVISION_DEFAULT_PORT = 0

private const val APPLICATION_TYPE: Byte = 1

private const val BRINOVAN_PROTOCOL_WS_FTP: Byte = 0

private const val SIZE_VERSION = 1

private const val VERSION_APPLICATION: Byte = 0x11

private const val VERSION_MAPPING: Byte = 0x01

// Each pair is (first bit, bit count) of a version field packed into the mapping data byte.
fun UserArea.toVersion(): UserAreaVersion {
    // Mapping uses bits 0..3 and supervision bits 4..7.
    val mapping = Pair(0, 4)

    val supervision = Pair(mapping.second, 4)

    // Builds a field bit by bit: for mappingData 0x21 the mapping field is 0x01 and the
    // supervision field is (0x20 shr 4) = 2.
    val getNumberFromBit = { m: Pair<Int, Int> ->
        var result: Byte = 0

        for (i in 0 until m.second) {
            val mask = 1 shl (i + m.first)

            // mappingData is sign-extended by toInt; the masks stay within bits 0..7, so the
            // extension bits are never read.
            result = (result.toInt() or ((mask and mappingData.toInt()) shr m.first)).toByte()
        }

        result
    }

    // The constructor arguments are positional: mapping first, then the supervision field.
    return UserAreaVersion(
        getNumberFromBit(mapping),
        getNumberFromBit(supervision)
    )
}

/**
 * Writes mapping into bits 0..3 and application into the bits above them; the shift is the sum of
 * the earlier widths, so mapping 1 and application 2 give 0x21.
 */
fun UserAreaVersion.toMappingData(): Byte {
    var result: Byte = 0

    var shift = 0

    for ((i, value) in listOf(Pair(0, 4) to this.mapping, Pair(4, 8) to this.application)) {
        var mask: Byte = 0

        for (j in 0 until i.second) {
            // One bit is added per step, so width 4 gives 0x0F. Width 8 gives the byte -1, which
            // toInt widens to all ones, so the whole value is shifted and the final toByte keeps
            // only bits 4..7.
            mask = (mask.toInt() or (1 shl j)).toByte()
        }

        result = (result.toInt() or ((value.toInt() and mask.toInt()) shl shift)).toByte()

        shift += i.second
    }

    return result
}

fun UserAreaUserInfo.toJsonString(): String = JSONObject()
    .put("ID", id)
    .put("UserName", userName)
    .put("Level", level)
    .toString()

fun NoneSupervisionInfo.toJsonString(): String = JSONObject()
    .put("Type", type)
    .put("Name", name)
    .put("Enable", isEnabled)
    .toString()

fun BrinovanSupervisionInfo.toJsonString(): String = JSONObject()
    .put("Type", type)
    .put("Name", name)
    .put("Enable", isEnabled)
    .put("IPServer", ipServer)
    .put("IPPort", ipPort)
    .put("UserLogin", userLogin)
    .put("UserPassword", userPass)
    .put("Protocol", protocol)
    .toString()

/**
 * get throws JSONException when a key is absent. A non-numeric string for Type throws
 * NumberFormatException, while IPPort falls back to 0. Protocol keeps only the low byte of the
 * Int.
 */
fun JSONObject.toBrinovanSupervisionInfo(): BrinovanSupervisionInfo = BrinovanSupervisionInfo(
    protocol = when (val obj = get("Protocol")) {
        is Int -> obj

        is String -> obj.toInt()

        else -> 0
    }.toByte(),
    isEnabled = when (val obj = get("Enable")) {
        is Boolean -> obj

        is String -> obj.toBoolean()

        else -> false
    },
    name = when (val obj = get("Name")) {
        is String -> obj

        else -> ""
    },
    type = when (val obj = get("Type")) {
        is Int -> obj

        is String -> obj.toInt()

        else -> 0
    },
    ipServer = when (val obj = get("IPServer")) {
        is String -> obj

        else -> ""
    },
    ipPort = when (val obj = get("IPPort")) {
        is Int -> obj

        is String -> obj.toIntOrNull() ?: 0

        else -> 0
    },
    userLogin = when (val obj = get("UserLogin")) {
        is String -> obj

        else -> ""
    },
    userPass = when (val obj = get("UserPassword")) {
        is String -> obj

        else -> ""
    },
)

fun JSONObject.toNoneSupervisionInfo(): NoneSupervisionInfo = NoneSupervisionInfo(
    isEnabled = when (val obj = get("Enable")) {
        is Boolean -> obj

        is String -> obj.toBoolean()

        else -> false
    },
    name = when (val obj = get("Name")) {
        is String -> obj

        else -> ""
    },
    type = when (val obj = get("Type")) {
        is Int -> obj

        is String -> obj.toInt()

        else -> 0
    },
)

/**
 * getJSONArray throws if either array is missing. Entries that are not strings are dropped, and
 * duplicates are removed while keeping first-seen order. The key names match the ones written by
 * toJsonString below.
 */
fun JSONObject.toUserAreaReachbackInfo(): UserAreaReachbackInfo {
    val phoneNumbers = getJSONArray("PhoneNumbers")

    val emailAddresses = getJSONArray("EmailAdresses")

    return UserAreaReachbackInfo(
        isEnabled = when (val obj = get("Enable")) {
            is Boolean -> obj

            is String -> obj.toBoolean()

            else -> false
        },
        phoneNumbers = (0 until phoneNumbers.length())
            .mapNotNull { phoneNumbers.get(it) as? String }
            .distinct(),
        emailAddresses = (0 until emailAddresses.length())
            .mapNotNull { emailAddresses.get(it) as? String }
            .distinct(),
        isRadResponderEnabled = when (val obj = get("RadResponderEnabled")) {
            is Boolean -> obj

            is String -> obj.toBoolean()

            else -> false
        },
    )
}

fun UserAreaReachbackInfo.toJsonString(): String {
    val phoneNumbers = JSONArray()

    val emailAddresses = JSONArray()

    // Entries are appended in list order, so a round trip through toUserAreaReachbackInfo keeps
    // their order.
    phoneNumbers.also { array -> this.phoneNumbers.forEach { array.put(it) } }

    emailAddresses.also { array -> this.emailAddresses.forEach { array.put(it) } }

    return JSONObject()
        .put("Enable", isEnabled)
        .put("PhoneNumbers", phoneNumbers)
        .put("EmailAdresses", emailAddresses)
        .put("RadResponderEnabled", isRadResponderEnabled)
        .toString()
}

/**
 * User info has no enabled field of its own, so the caller supplies the flag; the other records
 * frame with their own isEnabled.
 */
fun UserAreaUserInfo.serialize(isEnabled: Boolean): ByteArray = serializeUserAreaObject(toJsonString(), isEnabled)

fun UserAreaReachbackInfo.serialize(): ByteArray = serializeUserAreaObject(toJsonString(), isEnabled)

fun BrinovanSupervisionInfo.serialize(): ByteArray = serializeUserAreaObject(toJsonString(), isEnabled)

fun NoneSupervisionInfo.serialize(): ByteArray = serializeUserAreaObject(toJsonString(), isEnabled)

fun UserStorageDump.toByteArray(): ByteArray {
    // Only the low 16 bits of size are kept, so size 300 becomes the bytes 0x2C 0x01.
    val totalSize = ByteBuffer.allocate(Short.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).putShort(size.toShort()).array()

    val startPart = ByteBuffer.allocate(Short.SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN).putShort(start.toShort()).array()

    return totalSize + startPart + data
}

fun ByteArray.toUserStorageDump(): UserStorageDump {
    val input = ByteArrayInputStream(this)

    val deserializer = Deserializer(input)

    // Counts everything after the two 2-byte headers; for arrays of four bytes or fewer, data is
    // empty.
    val dataPartSize = size - Short.SIZE_BYTES - Short.SIZE_BYTES

    return UserStorageDump(
        size = deserializer.readUShort(),
        start = deserializer.readUShort(),
        data = if (dataPartSize > 0) {
            deserializer.readBytes(dataPartSize)
        } else {
            ByteArray(0)
        },
    )
}

/**
 * Lines are joined with no separator, so line breaks in the decompressed text are lost. Gzip
 * format errors are IOExceptions, so they also lead to null.
 */
fun decompressGzipBytes(value: ByteArray): String? {
    try {
        val gzis = GZIPInputStream(ByteArrayInputStream(value))

        val reader = BufferedReader(InputStreamReader(gzis, "UTF-8"))

        var outStr = ""

        var line: String?

        try {
            // The also call assigns each line before the null test, which ends the loop at end of
            // stream.
            while (reader.readLine().also { line = it } != null) {
                outStr += line
            }
        } finally {
            reader.close()

            gzis.close()
        }

        return outStr
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return null
}

/**
 * Both functions would otherwise compile to the same static JVM signature taking a byte array.
 */
@JvmName("decompressGzipBytesOf")
fun ByteArray.decompressGzipBytes(): String? = decompressGzipBytes(this)

/**
 * The inner use closes the gzip stream before toByteArray, which writes the gzip trailer into the
 * buffer.
 */
fun compressGzipBytes(value: ByteArray): ByteArray? {
    try {
        ByteArrayOutputStream(value.size).use {
            GZIPOutputStream(it).use { gzipOutputStream ->
                gzipOutputStream.write(value)
            }

            return it.toByteArray()
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return null
}

// Layout: enabled flag byte, little-endian gzip length, gzip payload, checksum byte.
fun serializeUserAreaObject(string: String, isEnabled: Boolean): ByteArray {
    // If compression fails, an empty array is returned instead of a frame.
    val compressed = compressGzipBytes(string.toByteArray()) ?: return byteArrayOf()

    val flag = ByteBuffer.allocate(Byte.SIZE_BYTES)
        .order(ByteOrder.LITTLE_ENDIAN)
        .put(if (isEnabled) 1.toByte() else 0.toByte())
        .array()

    // The length is stored in two bytes, so only the low 16 bits of the compressed size are kept.
    val size = ByteBuffer.allocate(Short.SIZE_BYTES)
        .order(ByteOrder.LITTLE_ENDIAN)
        .putShort(compressed.size.toShort())
        .array()

    // A 20-byte gzip payload yields 1 + 2 + 20 + 1 = 24 bytes.
    return flag + size + compressed + userAreaObjectChecksum(compressed)
}

/**
 * Sums the toComparableInt value of each byte as a Long and keeps the low eight bits, so a total
 * of 0x1F3 gives 0xF3.
 */
fun userAreaObjectChecksum(bytes: ByteArray): Byte = bytes.map { it.toComparableInt().toLong() }.sum().toByte()
