/*
 * Holds the action button and loading image of a button-style list row, looked up once from the
 * row view when the holder is created.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.brinovan.accurad.raphael.R

class ButtonFirstStyleItemViewHolder(view: View) : CollectionItemViewHolder(view) {
    val actionButton: Button = view.findViewById(R.id.buttonFirstStyleCellActionButton)
    val loadingView: ImageView = view.findViewById(R.id.buttonFirstStyleCellLoadingView)
}
