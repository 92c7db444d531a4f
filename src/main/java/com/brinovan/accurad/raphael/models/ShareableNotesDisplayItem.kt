/*
 * Notes model whose contentText is mutable, so changing it alters equals and hashCode results.
 */
package com.brinovan.accurad.raphael.models

data class ShareableNotesDisplayItem(
    override val id: String = "",
    var contentText: String = ""
) : Identifiable
