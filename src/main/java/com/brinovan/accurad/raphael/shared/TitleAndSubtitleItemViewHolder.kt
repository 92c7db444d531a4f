/*
 * Holds the title and subtitle text views, found once from the item view when the holder is
 * created.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.TextView
import com.brinovan.accurad.raphael.R

class TitleAndSubtitleItemViewHolder(view: View) : CollectionItemViewHolder(view) {
    val titleTextView = view.findViewById<TextView>(R.id.titleAndSubtitleTitleTextView)
    val subtitleTextView = view.findViewById<TextView>(R.id.titleAndSubtitleSubtitleTextView)
}
