/*
 * Looks up the title, subtitle and icon views once, when the holder is created, so binding does
 * not search the layout again.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brinovan.accurad.raphael.R

class DetailIndicatingItemViewHolder(view: View) : CollectionItemViewHolder(view) {
    val titleTextView: TextView = view.findViewById(R.id.detailIndicatingCellTitleTextView)
    val subtitleTextView: TextView = view.findViewById(R.id.detailIndicatingCellSubtitleTextView)
    val iconView: ImageView = view.findViewById(R.id.detailIndicatingCellIconView)
}
