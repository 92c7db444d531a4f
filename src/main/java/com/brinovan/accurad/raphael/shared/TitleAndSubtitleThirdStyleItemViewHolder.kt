/*
 * Holds the title and subtitle text views of a third-style row, found once by id when the holder
 * is built.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.TextView

import com.brinovan.accurad.raphael.R

class TitleAndSubtitleThirdStyleItemViewHolder (view: View) : CollectionItemViewHolder(view){
    val titleTextView: TextView = view.findViewById(R.id.titleAndSubtitlThirdStyleTitleTextView)
    val subtitleTextView: TextView = view.findViewById(R.id.titleAndSubtitlThirdStyleSubtitleTextView)
}
