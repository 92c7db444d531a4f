/*
 * Wraps a notes item as a collection row, reusing that item's id.
 */
package com.brinovan.accurad.raphael.models

import com.brinovan.accurad.raphael.shared.CollectionItem

data class ShareableNotesCellDisplayItem(
    val item: ShareableNotesDisplayItem
) : CollectionItem(item.id)
