/*
 * Holds the on/off switch for the supervision view and the URL, port, username and password for
 * supervision as one mutable value. It compares and hashes that value over all five properties.
 */
package com.brinovan.accurad.raphael.models

data class SupervisionSettingsItem(
    var spirViewIsEnabled: Boolean = false,
    var brinovanSupervisionUrl: String = "",
    var brinovanSupervisionPort: String = "",
    var brinovanSupervisionUsername: String = "",
    var brinovanSupervisionPassword: String = ""
) {
    /**
     * Equal only when the other object has this exact runtime class and all five properties match,
     * password included.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SupervisionSettingsItem

        if (spirViewIsEnabled != other.spirViewIsEnabled) return false
        if (brinovanSupervisionUrl != other.brinovanSupervisionUrl) return false
        if (brinovanSupervisionPort != other.brinovanSupervisionPort) return false
        if (brinovanSupervisionUsername != other.brinovanSupervisionUsername) return false
        if (brinovanSupervisionPassword != other.brinovanSupervisionPassword) return false

        return true
    }

    /**
     * Folds each property in declaration order with multiplier 31. With defaults, false hashes to
     * 1237 and empty strings to 0, giving 1237 × 31^4 = 1142395477. Changing any var changes this
     * hash, so mutating an item held as a map key or set entry makes it unfindable.
     */
    override fun hashCode(): Int {
        var result = spirViewIsEnabled.hashCode()
        result = 31 * result + brinovanSupervisionUrl.hashCode()
        result = 31 * result + brinovanSupervisionPort.hashCode()
        result = 31 * result + brinovanSupervisionUsername.hashCode()
        result = 31 * result + brinovanSupervisionPassword.hashCode()
        return result
    }
}
