/*
 * Holds a photo cell's remove button and image view. Both are looked up once, when the holder is
 * built, so binding code can reuse them without searching the view again.
 */
package com.brinovan.accurad.raphael.events

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder

internal class PhotoCellItemViewHolder(view: View) : CollectionItemViewHolder(view) {

    val removeButton: ImageButton = view.findViewById(R.id.photoCellRemoveButton)
    val imageView: ImageView = view.findViewById(R.id.photoCellImageView)
}
