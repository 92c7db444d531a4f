/*
 * Holds a selectable prompt row for a collection list: an id, its title and a mutable selected
 * flag.
 */
package com.brinovan.accurad.raphael.settings

import com.brinovan.accurad.raphael.shared.CollectionItem

data class MultipleSelectorPromptDisplayItem(
    override val id: String = "",
    val titleText: String = "",
    var isSelected: Boolean = false
) : CollectionItem(id)
