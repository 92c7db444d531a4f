/*
 * Models one editable custom message with an enable switch and flag bits, overriding equality so
 * two items compare equal when every field but flags matches.
 */
package com.brinovan.accurad.raphael.models

data class CustomMessageItem(val id: Int = 0,
                             val titleText: String = "",
                             var isEnabled: Boolean = false,
                             var messageText: String = "",
                             val flags: Int = 0) {

    // flags are not part of equality
    override fun equals(other: Any?): Boolean {
        if (other !is CustomMessageItem) {
            return false
        }
        return id == other.id && titleText == other.titleText && isEnabled == other.isEnabled
                && messageText == other.messageText
    }

    override fun hashCode(): Int {
        // Combines the same four fields that equals compares, so items differing only in flags
        // hash alike.
        return ((id * 31 + titleText.hashCode()) * 31 + isEnabled.hashCode()) * 31 + messageText.hashCode()
    }
}
