/*
 * Groups the device identity fields as raw byte arrays. A data class would compare and hash arrays
 * by reference, so equals and hashCode are overridden here to keep value semantics for these five
 * fields.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class AboutDataDeviceInfo(
    var manufacturer: ByteArray = ByteArray(0),
    var name: ByteArray = ByteArray(0),
    var partNumber: ByteArray = ByteArray(0),
    var serialNumber: ByteArray = ByteArray(0),
    var hardwareId: ByteArray = ByteArray(0),
) {
    // Byte arrays are compared and hashed by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the same runtime class, which also rejects null before the cast below.
        if (javaClass != other?.javaClass) return false

        other as AboutDataDeviceInfo

        if (!manufacturer.contentEquals(other.manufacturer)) return false
        if (!name.contentEquals(other.name)) return false
        if (!partNumber.contentEquals(other.partNumber)) return false
        if (!serialNumber.contentEquals(other.serialNumber)) return false
        if (!hardwareId.contentEquals(other.hardwareId)) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds each field with the usual multiplier of 31, in the same order that equals checks
        // them, so equal objects always get equal hashes.
        var result = manufacturer.contentHashCode()
        result = 31 * result + name.contentHashCode()
        result = 31 * result + partNumber.contentHashCode()
        result = 31 * result + serialNumber.contentHashCode()
        result = 31 * result + hardwareId.contentHashCode()
        return result
    }
}
