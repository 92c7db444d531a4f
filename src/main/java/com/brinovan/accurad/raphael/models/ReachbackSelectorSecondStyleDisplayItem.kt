/*
 * Describes a reachback selector entry with a styled title and two labelled choices whose
 * selection flags can change after construction. The id and title go to the
 * ReachbackSelectorDisplayItem parent, while equality, hashing and the text form are written out
 * over all six fields.
 */
package com.brinovan.accurad.raphael.models

import android.text.SpannableString

data class ReachbackSelectorSecondStyleDisplayItem(
    override val id: String = "",
    override val titleText: SpannableString? = null,
    val firstText: String = "",
    val secondText: String = "",
    var isFirstSelected: Boolean = false,
    var isSecondSelected: Boolean = false
) : ReachbackSelectorDisplayItem(id, titleText){

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReachbackSelectorSecondStyleDisplayItem) return false
        // Two items match only when every field matches, so toggling either flag makes an item
        // unequal to its earlier copy.
        return !(this.id != other.id
                || titleText != other.titleText
                || firstText != other.firstText
                || secondText != other.secondText
                || isFirstSelected != other.isFirstSelected
                || isSecondSelected != other.isSecondSelected
                )
    }

    override fun hashCode(): Int {
        // Hashes the same six fields that equals checks, so equal items hash alike; a null title
        // adds 0.
        var result = id.hashCode()
        result = 31 * result + (titleText?.hashCode() ?: 0)
        result = 31 * result + firstText.hashCode()
        result = 31 * result + secondText.hashCode()
        result = 31 * result + (if (isFirstSelected) 1 else 0)
        result = 31 * result + (if (isSecondSelected) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ReachbackSelectorSecondStyleDisplayItem(id=$id, titleText=$titleText, firstText=$firstText, secondText=$secondText, isFirstSelected=$isFirstSelected, isSecondSelected=$isSecondSelected)"
    }


}
