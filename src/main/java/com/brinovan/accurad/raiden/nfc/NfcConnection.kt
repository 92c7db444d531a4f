/*
 * Reads a device's Bluetooth address and name from an NFC tag and hands them to the rest of the
 * app. startListeningOnNfc puts the adapter in reader mode with a callback that talks to the tag
 * over IsoDep: select, read, fetch a length, then read that many bytes. The callback parses the
 * dump, stores the result in pendingPrdFromNfc and announces it through a local broadcast. The
 * receivers built by deviceFoundViaNfcObserver and nfcTagConnectionLostObserver turn those
 * broadcasts back into callbacks. File-level state (the listening flag and the pending peripheral)
 * is shared by all callers in the process.
 */
package com.brinovan.accurad.raiden.nfc

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.IsoDep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brinovan.accurad.raiden.bluetooth.toComparableInt
import com.brinovan.accurad.raiden.models.PrdPeripheral
import com.brinovan.accurad.raiden.shared.bluetoothAdapter
import com.brinovan.accurad.raiden.shared.isDebug
import com.brinovan.accurad.raiden.shared.log
import com.brinovan.accurad.raiden.shared.nfcAdapter
import java.io.IOException
import java.nio.ByteBuffer
import java.util.UUID

/**
 * The retry loops run while count <= this value, so each command is sent at most twice (count 0
 * and 1).
 */
private const val MAX_REQUEST_COUNT = 1
private const val DEVICE_FOUND_VIA_NFC_OBSERVER_NAME = "observer.name.device.found.via.nfc"
private const val NFC_TAG_CONNECTION_LOST_OBSERVER_NAME = "observer.name.nfc.tag.connection.lost"
private const val NFC_DEVICE_NAME_LENGTH = 15
private const val NFC_MAC_ADDRESS_LENGTH = 6
/**
 * Also used as the capacity of the zero-filled buffer that holds the six MAC bytes before toGuid.
 */
private const val NFC_OFFSET_NAME = 16
private const val NFC_OFFSET_NAME_LEGACY = 14
private const val NFC_READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A or
        NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK

const val NAME_OF_DEVICE_FOUND_VIA_NFC_KEY = "key.name.of.device.found.via.nfc"
const val ADDRESS_OF_DEVICE_FOUND_VIA_NFC_KEY = "key.address.of.device.found.via.nfc"

// ISO 7816-4 APDU commands sent to the tag
private val ndefSelectApplicationFrame: ByteArray = byteArrayOf(
    0, -92, 4, 0, 7, -46, 118, 0, 0, -123, 1, 1
)
/**
 * Template whose byte at index 4 is overwritten with the requested length by readBinary; the
 * template itself is never changed because readBinary edits a copy.
 */
private val ndefReadFrame: ByteArray = byteArrayOf(
    0, -92, 0, 12, 2, 0, 1
)
private val ccReadLengthFrame: ByteArray = byteArrayOf(
    0, -80, 0, 0, 2
)
private val readBinaryFrame: ByteArray = byteArrayOf(
    0, -80, 0, 0, 0
)

/**
 * Guards reader mode so that a second start or stop call returns false instead of enabling or
 * disabling it again.
 */
private var isListeningOnNfc = false

/**
 * Set by the reader callback or by setNfcPendingPrdFromPref, and cleared only by
 * clearNfcPendingPrd.
 */
private var pendingPrdFromNfc: PrdPeripheral? = null

fun canUseNfc(): Boolean {
    // True when nfcAdapter() returns a non-null adapter; every public entry point checks this
    // first.
    return nfcAdapter() != null
}

/**
 * Returns true only when reader mode was actually enabled by this call; the callback is given the
 * application context, not the activity.
 */
fun startListeningOnNfc(activity: Activity): Boolean {
    val nfcAdapter = nfcAdapter()
    return if (canUseNfc() && !isListeningOnNfc && nfcAdapter != null) {
        val applicationContext = activity.applicationContext
        nfcAdapter.enableReaderMode(
            activity, nfcReaderCallback(applicationContext), NFC_READER_FLAGS, null
        )
        isListeningOnNfc = true
        true
    } else {
        false
    }
}

/**
 * Returns false when NFC is unavailable or reader mode was not started through
 * startListeningOnNfc.
 */
fun stopListeningOnNfc(activity: Activity): Boolean {
    val nfcAdapter = nfcAdapter()
    return if (canUseNfc() && isListeningOnNfc && nfcAdapter != null) {
        nfcAdapter.disableReaderMode(activity)
        isListeningOnNfc = false
        true
    } else {
        false
    }
}

/**
 * Returns null when there is no NFC adapter. Otherwise it returns a receiver and filter that the
 * caller must register. Both broadcasts in this file go through LocalBroadcastManager, so the pair
 * only fires when registered there.
 */
fun deviceFoundViaNfcObserver(
    action: (PrdPeripheral) -> Unit
): Pair<BroadcastReceiver, IntentFilter>? {
    if (!canUseNfc()) {
        return null
    }

    val filter = IntentFilter(DEVICE_FOUND_VIA_NFC_OBSERVER_NAME)
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent == null) {
                return
            }

            val name = intent.getStringExtra(NAME_OF_DEVICE_FOUND_VIA_NFC_KEY) ?: ""
            val address = intent.getStringExtra(ADDRESS_OF_DEVICE_FOUND_VIA_NFC_KEY) ?: ""
            // A missing extra becomes an empty string, so a broadcast with an empty name or
            // address never reaches action.
            if (name.isNotEmpty() && address.isNotEmpty()) {
                action(PrdPeripheral(address, name))
            }
        }
    }
    return Pair(receiver, filter)
}

fun nfcTagConnectionLostObserver(action: () -> Unit): Pair<BroadcastReceiver, IntentFilter>? {
    if (!canUseNfc()) {
        return null
    }

    val filter = IntentFilter(NFC_TAG_CONNECTION_LOST_OBSERVER_NAME)
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent == null) {
                return
            }

            action()
        }
    }
    return Pair(receiver, filter)
}

fun hasPendingPrdFromNfc(): Boolean {
    return pendingPrdFromNfc != null
}

/**
 * Returns false when nothing was pending, so the caller can tell whether a stored peripheral was
 * dropped.
 */
fun clearNfcPendingPrd(): Boolean {
    if (!hasPendingPrdFromNfc()) {
        return false
    }

    pendingPrdFromNfc = null
    return true
}

/**
 * The context parameter is not read; the name defaults to an empty string.
 */
fun setNfcPendingPrdFromPref(context: Context, address: String, name: String = "") {
    pendingPrdFromNfc = PrdPeripheral(address, name)
}

fun pendingPrdFromNfc(): PrdPeripheral? {
    return pendingPrdFromNfc
}

/**
 * Runs once per discovered tag. Every exit after a successful connect closes isoDep. A failed
 * connect instead broadcasts connection lost. The four exchanges must go in this order because
 * each one returns early on failure.
 */
private fun nfcReaderCallback(context: Context): NfcAdapter.ReaderCallback {
    return NfcAdapter.ReaderCallback { tag ->
        if (isDebug()) {
            log("New discovered tag=$tag")
        }

        if (tag == null) {
            return@ReaderCallback
        }

        val isoDep = IsoDep.get(tag)
        if (isoDep == null) {
            if (isDebug()) {
                log("IsoDep is null")
            }
            return@ReaderCallback
        }

        if (isDebug()) {
            log("IsoDep=$isoDep")
        }

        try {
            isoDep.connect()
        } catch (e: IOException) {
            if (isDebug()) {
                log("While connecting to tag, IOException encountered=$e")
            }

            notifyOnTagConnectionLost(context)
            return@ReaderCallback
        }

        val isSelectApplicationRequestCommandOkay = isRequestCommandOkay(
            isoDep, ndefSelectApplicationFrame, context
        )
        if (!isSelectApplicationRequestCommandOkay) {
            if (isDebug()) {
                log("NDEF Selection Application Request Command is NOT okay")
            }
            isoDep.close()
            return@ReaderCallback
        }

        val isNdefReadRequestCommandOkay = isRequestCommandOkay(isoDep, ndefReadFrame, context)
        if (!isNdefReadRequestCommandOkay) {
            if (isDebug()) {
                log("NDEF Read Request Command is NOT okay")
            }
            isoDep.close()
            return@ReaderCallback
        }

        // Negative means getReadSize gave up, either after a lost tag or an I/O error or after its
        // retries were exhausted.
        val ccReadSize = getReadSize(isoDep, context)
        if (isDebug()) {
            log("cc read size=$ccReadSize")
        }

        if (ccReadSize < 0) {
            isoDep.close()
            return@ReaderCallback
        }

        val rawTagDumpReturnValue = readBinary(isoDep, ccReadSize, context)
        if (isDebug()) {
            log("raw tag=[${rawTagDumpReturnValue?.joinToString(separator = ", ")}]")
            log("raw tag size=${rawTagDumpReturnValue?.size}")
        }
        if (rawTagDumpReturnValue == null) {
            isoDep.close()
            return@ReaderCallback
        }

        // The first 37 bytes of the dump come before the payload, so shorter dumps carry nothing
        // to parse.
        if (rawTagDumpReturnValue.size < 37) {
            isoDep.close()
            return@ReaderCallback
        }

        val payload = rawTagDumpReturnValue.copyOfRange(37, rawTagDumpReturnValue.size)
        if (isDebug()) {
            log("payload=[${payload.joinToString(", ")}]")
            log("payload size=${payload.size}")
        }

        var isNameInLegacyOffset = false
        // Legacy layout is chosen when the payload starts with 2, 28, 0, and also when the payload
        // has three bytes or fewer. Example: [2, 28, 0, 65, …] is legacy, while [1, 28, 0, 65, …]
        // is not.
        if (payload.size > 3) {
            if (payload[0].toComparableInt() == 2 &&
                payload[1].toComparableInt() == 28 &&
                payload[2].toComparableInt() == 0
            ) {
                isNameInLegacyOffset = true
            }
        } else {
            isNameInLegacyOffset = true
        }

        if (payload.size < 3) {
            isoDep.close()
            return@ReaderCallback
        }

        // Drops the three leading bytes that were used for the layout check; the MAC and name
        // offsets below count from here.
        val payloadWithoutNdefType = payload.copyOfRange(3, payload.size)
        if (isDebug()) {
            log("payload without ndef type=[${payloadWithoutNdefType.joinToString(separator = ", ")}]")
            log("payload without ndef type size=${payloadWithoutNdefType.size}")
        }

        var bytesOfMacAddressRaw: ByteArray? = null
        if (payloadWithoutNdefType.size > 8) {
            // Takes bytes 2 to 7, six bytes, which requires at least 9 bytes after the header. The
            // raw bytes are kept for getRemoteDevice further down.
            bytesOfMacAddressRaw = payloadWithoutNdefType.copyOfRange(2, 2 + NFC_MAC_ADDRESS_LENGTH)
            val byteBuffer = ByteBuffer.allocate(NFC_OFFSET_NAME)
            // The six bytes fill the start of a 16-byte zero buffer, and reversing it moves them
            // to the end in reverse order. toGuid then prints that as a UUID string for the debug
            // log.
            var byteMac = byteBuffer.put(bytesOfMacAddressRaw).array()
            byteMac = byteMac.reversedArray()

            val macAddress = toGuid(byteMac)
            if (isDebug()) {
                log("byteMac=[${byteMac.joinToString(separator = ", ")}]")
                log("byteMac size=${byteMac.size}")
                log("mac address=$macAddress")
            }
        }

        var deviceName: String? = null
        if (payloadWithoutNdefType.size > NFC_DEVICE_NAME_LENGTH) {
            val offsetModifierJustToFixTheWarning = if (isNameInLegacyOffset) {
                NFC_OFFSET_NAME_LEGACY
            } else {
                NFC_OFFSET_NAME
            }
            // The name starts at index 16 in the legacy layout and at index 18 otherwise. Example:
            // with 25 bytes and the non-legacy layout, the name is bytes 18 to 24, seven bytes.
            val offset = 2 + offsetModifierJustToFixTheWarning
            if (offset <= payloadWithoutNdefType.size) {
                val bytesOfDeviceNameRaw = payloadWithoutNdefType.copyOfRange(
                    offset, offset + (payloadWithoutNdefType.size - offset)
                )
                deviceName = String(bytesOfDeviceNameRaw, Charsets.UTF_8)
                    .replace("\r\n", "")
                    .removeSuffix("_")

                if (isDebug()) {
                    log("device name=$deviceName")
                }
            }
        }

        // Both values must be present. An empty name still passes this check and is stored as
        // pending, but the observer receiver ignores it.
        if (bytesOfMacAddressRaw != null && deviceName != null) {
            val bluetoothAdapter = bluetoothAdapter()

            if (bluetoothAdapter != null) {
                // The tag stores the MAC address in reverse byte order
                val device = bluetoothAdapter.getRemoteDevice(bytesOfMacAddressRaw.reversedArray())
                if (device != null) {
                    val address = device.address
                    // The pending value is set before the broadcast, so a receiver can also read
                    // it through pendingPrdFromNfc().
                    pendingPrdFromNfc = PrdPeripheral(address, deviceName)

                    val intent = Intent(DEVICE_FOUND_VIA_NFC_OBSERVER_NAME).apply {
                        putExtra(ADDRESS_OF_DEVICE_FOUND_VIA_NFC_KEY, device.address)
                        putExtra(NAME_OF_DEVICE_FOUND_VIA_NFC_KEY, deviceName)
                    }

                    val isOkay = LocalBroadcastManager
                        .getInstance(context)
                        .sendBroadcast(intent)
                    if (isDebug()) {
                        log(
                            "isOkay=$isOkay, result when sending broadcast " +
                                    "for DEVICE_FOUND_VIA_NFC_OBSERVER_NAME"
                        )
                    }
                }
            }
        }
        isoDep.close()
    }
}

/**
 * Sends command and returns true only for a reply whose first two bytes are 0x90 0x00. The seed
 * value [0x01] makes the loop run at least once. A reply is retried only while its first byte is
 * 0x01 or 0xAA and the retry limit is not reached. A lost tag broadcasts connection lost; that
 * path and an IOException both end the loop with false.
 */
private fun isRequestCommandOkay(isoDep: IsoDep, command: ByteArray, context: Context): Boolean {
    var count = 0
    var transcieveAnswer = byteArrayOf(0x01)
    while (transcieveAnswer.isNotEmpty() && (transcieveAnswer[0].toComparableInt() == 0x01 ||
                transcieveAnswer[0].toComparableInt() == 0xAA) && count <= MAX_REQUEST_COUNT) {
        try {
            transcieveAnswer = isoDep.transceive(command)
            if (transcieveAnswer.size >= 2 &&
                transcieveAnswer[0].toComparableInt() == 0x90 && transcieveAnswer[1].toComparableInt() == 0x00) {
                return true
            }
            count++
            continue
        } catch (e: TagLostException) {
            if (isDebug()) {
                log("While checking if NFC request command is okay, TagLostException encountered=$e")
            }

            notifyOnTagConnectionLost(context)
        } catch (e: IOException) {
            if (isDebug()) {
                log("While checking if NFC request command is okay, IOException encountered=$e")
            }
        }

        break
    }

    return false
}

/**
 * Uses the same retry rules as isRequestCommandOkay, but the status bytes sit at indices 2 and 3
 * after two length bytes.
 */
private fun getReadSize(isoDep: IsoDep, context: Context): Int {
    var count = 0
    var transcieveAnswer = byteArrayOf(0x01)
    while (transcieveAnswer.isNotEmpty() && (transcieveAnswer[0].toComparableInt() == 0x01 ||
                transcieveAnswer[0].toComparableInt() == 0xAA) && count <= MAX_REQUEST_COUNT) {
        try {
            transcieveAnswer = isoDep.transceive(ccReadLengthFrame)
            if (transcieveAnswer.size >= 4 &&
                transcieveAnswer[2].toComparableInt() == 0x90 && transcieveAnswer[3].toComparableInt() == 0x00) {
                if (isDebug()) {
                    log("ccReadLengthFrame=[${ccReadLengthFrame.joinToString(separator = ", ")}]")
                    log("ccReadLengthFrame size=${ccReadLengthFrame.size}")
                    log("transcieveAnswer=[${transcieveAnswer.joinToString(separator = ", ")}]")
                    log("transcieveAnswer size=${transcieveAnswer.size}")
                }

                // The first byte is shifted left by 8 and added to the second. Example: a reply of
                // 0x01, 0x02, 0x90, 0x00 gives 256 + 2 = 258.
                return (transcieveAnswer[0].toComparableInt() and 0xFF shl 8) +
                        (transcieveAnswer[1].toComparableInt() and 0xFF)
            }
            count++
            continue
        } catch (e: TagLostException) {
            if (isDebug()) {
                log("While getting read size, TagLostException encountered=$e")
            }

            notifyOnTagConnectionLost(context)
        } catch (e: IOException) {
            if (isDebug()) {
                log("While getting read size, IOException encountered=$e")
            }
        }

        break
    }

    // Returns -1 for a lost tag, an I/O error or exhausted retries; the callback treats any
    // negative value as failure.
    return -0x01
}

private fun readBinary(isoDep: IsoDep, size: Int, context: Context): ByteArray? {
    if (isDebug()) {
        log("old size=$size")
    }

    // Two bytes are added to the length read from the tag. Only the low byte of the result fits in
    // the command.
    val newSize = size + 2
    if (isDebug()) {
        log("new size=$newSize")
    }

    try {
        val readCommand = readBinaryFrame.copyOfRange(0, readBinaryFrame.size)
        readCommand[4] = (newSize and 0xff).toByte()
        if (isDebug()) {
            log("readCommand=[${readCommand.joinToString(separator = ", ")}]")
            log("readCommand size=${readCommand.size}")
        }

        val rawTagDump = isoDep.transceive(readCommand)
        // The reply must hold newSize bytes followed by 0x90 0x00. Example: size 40 gives newSize
        // 42, so the reply needs at least 44 bytes, and the first 42 are returned.
        if (rawTagDump.size > newSize + 1 &&
            rawTagDump[newSize].toComparableInt() == 0x90 &&
            rawTagDump[newSize + 1].toComparableInt() == 0x00
        ) {
            return rawTagDump.copyOfRange(0, newSize)
        }
    } catch (e: TagLostException) {
        if (isDebug()) {
            log("While reading binary, TagLostException encountered=$e")
        }

        notifyOnTagConnectionLost(context)
    } catch (e: IOException) {
        if (isDebug()) {
            log("While reading binary, IOException encountered=$e")
        }
    }

    return null
}

/**
 * Returns the result of sendBroadcast, which is false when no receiver is registered locally for
 * this action.
 */
private fun notifyOnTagConnectionLost(context: Context): Boolean {
    val intent = Intent(NFC_TAG_CONNECTION_LOST_OBSERVER_NAME)
    return LocalBroadcastManager
        .getInstance(context)
        .sendBroadcast(intent)
}

/**
 * Reads the 16 bytes as two big-endian longs and formats them as a UUID. Fewer than 16 bytes would
 * make ByteBuffer throw.
 */
private fun toGuid(bytes: ByteArray): String {
    val byteBuffer: ByteBuffer = ByteBuffer.wrap(bytes)
    val high: Long = byteBuffer.long
    val low: Long = byteBuffer.long
    return UUID(high, low).toString()
}
