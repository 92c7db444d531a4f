/*
 * Stand-in for the PRD's NFC tag (ISO-DEP, NFC Forum Type 4) that tap-to-pair reads. It holds an
 * NDEF file with one Bluetooth LE out-of-band record (the PRD's address and name) and answers the
 * APDUs sent to it from that file: SELECT of the NDEF application, SELECT of the NDEF file, READ
 * BINARY at an offset. tap() hands the tag to the reader mode the app enabled on Robolectric's
 * NfcAdapter shadow; IsoDepShadow routes IsoDep.transceive to the tag (a test adds it with
 * @Config(shadows = [PrdTagStandIn.IsoDepShadow::class])).
 */
package standin

import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Bundle
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowIsoDep

class PrdTagStandIn(val address: String, val name: String) {

    private val macBytes = address.split(":").map { it.toInt(16).toByte() }.toByteArray()
    private val ndefFile: ByteArray = ndefMessage().let { message ->
        byteArrayOf((message.size shr 8).toByte(), message.size.toByte()) + message
    }
    private var isApplicationSelected = false
    private var isFileSelected = false

    val tag: Tag = Tag.createMockTag(macBytes, intArrayOf(ISO_DEP), arrayOf(Bundle()), 0L)

    /** Brings the tag to the phone: the reader mode callback gets it. */
    fun tap(adapter: NfcAdapter) {
        tags[tag.id.toList()] = this
        shadowOf(adapter).dispatchTagDiscovered(tag)
    }

    @Synchronized
    fun transceive(apdu: ByteArray): ByteArray {
        if (apdu.size < 4 || apdu[0] != 0.toByte()) return CLASS_NOT_SUPPORTED
        val p1p2 = ((apdu[2].toInt() and 0xFF) shl 8) or (apdu[3].toInt() and 0xFF)
        val body = if (apdu.size > 5) apdu.copyOfRange(5, 5 + (apdu[4].toInt() and 0xFF)) else ByteArray(0)
        return when (apdu[1]) {
            SELECT -> when {
                p1p2 == 0x0400 && body.contentEquals(NDEF_APPLICATION) -> OK.also { isApplicationSelected = true }
                p1p2 == 0x000C && isApplicationSelected && body.contentEquals(NDEF_FILE) -> OK.also { isFileSelected = true }
                else -> NOT_FOUND
            }
            READ_BINARY -> {
                if (!isFileSelected) return NOT_ALLOWED
                val length = (apdu.getOrNull(4)?.toInt() ?: 0).and(0xFF).let { if (it == 0) 256 else it }
                if (p1p2 >= ndefFile.size) return WRONG_OFFSET
                ndefFile.copyOfRange(p1p2, minOf(p1p2 + length, ndefFile.size)) + OK
            }
            else -> INS_NOT_SUPPORTED
        }
    }

    // One short MIME record, application/vnd.bluetooth.le.oob, whose payload is a list of AD
    // structures: flags, LE device address (little-endian), LE role, appearance, local name.
    private fun ndefMessage(): ByteArray {
        val type = "application/vnd.bluetooth.le.oob".toByteArray()
        val localName = name.toByteArray()
        val payload = byteArrayOf(2, 0x01, 0x06) +
            byteArrayOf(8, 0x1B) + macBytes.reversedArray() + byteArrayOf(0) +
            byteArrayOf(2, 0x1C, 0x00) +
            byteArrayOf(3, 0x19, 0, 0) +
            byteArrayOf((localName.size + 1).toByte(), 0x09) + localName
        return byteArrayOf(0xD2.toByte(), type.size.toByte(), payload.size.toByte()) + type + payload
    }

    /** Routes IsoDep.transceive of a tapped stand-in tag to that tag. */
    @Implements(IsoDep::class)
    class IsoDepShadow : ShadowIsoDep() {
        private var tag: Tag? = null

        @Implementation
        override fun __constructor__(tag: Tag) {
            this.tag = tag
        }

        @Implementation
        override fun transceive(data: ByteArray): ByteArray =
            tag?.let { tags[it.id.toList()] }?.transceive(data) ?: super.transceive(data)
    }

    companion object {
        private const val ISO_DEP = 3
        private const val SELECT: Byte = 0xA4.toByte()
        private const val READ_BINARY: Byte = 0xB0.toByte()
        private val NDEF_APPLICATION = byteArrayOf(0xD2.toByte(), 0x76, 0x00, 0x00, 0x85.toByte(), 0x01, 0x01)
        private val NDEF_FILE = byteArrayOf(0x00, 0x01)
        private val OK = byteArrayOf(0x90.toByte(), 0x00)
        private val NOT_FOUND = byteArrayOf(0x6A, 0x82.toByte())
        private val NOT_ALLOWED = byteArrayOf(0x69, 0x86.toByte())
        private val WRONG_OFFSET = byteArrayOf(0x6B, 0x00)
        private val INS_NOT_SUPPORTED = byteArrayOf(0x6D, 0x00)
        private val CLASS_NOT_SUPPORTED = byteArrayOf(0x6E, 0x00)
        private val tags = mutableMapOf<List<Byte>, PrdTagStandIn>()
    }
}
