/*
 * Holds five optional byte-array device fields and overrides equality and hashing so instances
 * compare by array contents, not by the array identity the generated data class methods would use.
 */
package com.brinovan.accurad.raiden.models.datatransferobject

data class DeviceInfo(
        var manufacturer: ByteArray? = null,
        var name: ByteArray? = null,
        var pn: ByteArray? = null,
        var sn: ByteArray? = null,
        var hardwareId: ByteArray? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DeviceInfo

        // Nullable contentEquals treats two null fields as equal and null versus non-null as
        // unequal.
        if (!manufacturer.contentEquals(other.manufacturer)) return false
        if (!name.contentEquals(other.name)) return false
        if (!pn.contentEquals(other.pn)) return false
        if (!sn.contentEquals(other.sn)) return false
        if (!hardwareId.contentEquals(other.hardwareId)) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields contribute 0, so hashing agrees with the content-based equals.
        var result = manufacturer?.contentHashCode() ?: 0
        result = 31 * result + (name?.contentHashCode() ?: 0)
        result = 31 * result + (pn?.contentHashCode() ?: 0)
        result = 31 * result + (sn?.contentHashCode() ?: 0)
        result = 31 * result + (hardwareId?.contentHashCode() ?: 0)
        return result
    }
}
