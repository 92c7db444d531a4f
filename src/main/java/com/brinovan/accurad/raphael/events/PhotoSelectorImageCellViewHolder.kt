/*
 * Extends the selector cell holder with an indicator button and an image view. Both are looked up
 * from the cell view once, when the holder is created.
 */
package com.brinovan.accurad.raphael.events

import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.brinovan.accurad.raphael.R

internal class PhotoSelectorImageCellViewHolder(view: View) : PhotosSelectorCellViewHolder(view) {

    val indicatorButton: Button = view.findViewById(R.id.photoSelectorImageCellIndicatorButton)
    val imageView: ImageView = view.findViewById(R.id.photoSelectorImageCellImageView)
}
