/*
 * Carries the reachback contact lists, the RadResponder switch and a serial number, comparing and
 * hashing exactly these four fields.
 */
package com.brinovan.accurad.raphael.models

data class ReachbackSettingsItem(
    val emails : List<String> = emptyList(),
    val mobilePhoneNumbers : List<String> = emptyList(),
    val isRadResponderEnabled: Boolean = false,
    val serialNumber: String = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null argument fails here, since its javaClass is null and never matches this class.
        if (javaClass != other?.javaClass) return false

        other as ReachbackSettingsItem

        // List equality goes by position, so the same emails in another order count as different
        // settings.
        if (emails != other.emails) return false
        if (mobilePhoneNumbers != other.mobilePhoneNumbers) return false
        if (isRadResponderEnabled != other.isRadResponderEnabled) return false
        if (serialNumber != other.serialNumber) return false

        return true
    }

    override fun hashCode(): Int {
        var result = emails.hashCode()
        result = 31 * result + mobilePhoneNumbers.hashCode()
        result = 31 * result + isRadResponderEnabled.hashCode()
        result = 31 * result + serialNumber.hashCode()
        return result
    }
}
