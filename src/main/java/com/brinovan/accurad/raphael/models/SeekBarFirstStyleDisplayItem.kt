/*
 * Holds a seek bar's title, current value and whether seeking is allowed, passing the id to
 * CollectionItem.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

data class SeekBarFirstStyleDisplayItem(
    override val id: String = "",
    val titleText: String = "",
    var value: Int = 0,
    var canSeek : Boolean = true
) : CollectionItem(id)
