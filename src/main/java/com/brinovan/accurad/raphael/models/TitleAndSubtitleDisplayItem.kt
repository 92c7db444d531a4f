/*
 * Read-only entry with a title and a subtitle; its id goes to CollectionItem.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

class TitleAndSubtitleDisplayItem(
    override val id: String = "",
    val titleText: String = "",
    val subtitleText: String = ""
) : CollectionItem(id)
