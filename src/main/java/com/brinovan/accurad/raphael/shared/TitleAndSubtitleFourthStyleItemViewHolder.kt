/*
 * Looks up the title, subtitle, corner text and corner image views once, when the holder is
 * created, so the bind functions can fill them without searching again.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brinovan.accurad.raphael.R

class TitleAndSubtitleFourthStyleItemViewHolder(view: View) : CollectionItemViewHolder(view) {
    val titleTextView = view.findViewById<TextView>(R.id.titleAndSubtitleTitleTextView)
    val subtitleTextView = view.findViewById<TextView>(R.id.titleAndSubtitleSubtitleTextView)
    val cornerTextView = view.findViewById<TextView>(R.id.titleAndSubtitleCornerTextView)
    val cornerImageView = view.findViewById<ImageView>(R.id.titleAndSubtitleCornerImageView)
}
