/*
 * Holds the title and subtitle text views of a second-style item row, looked up once by id when
 * the holder is created.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.TextView

import com.brinovan.accurad.raphael.R

class TitleAndSubtitleSecondStyleItemViewHolder (view: View) : CollectionItemViewHolder(view){
    val titleTextView: TextView = view.findViewById(R.id.titleAndSubtitleSecondStyleCellTitleTextView)
    val subtitleTextView: TextView = view.findViewById(R.id.titleAndSubtitleSecondStyleCellSubtitleTextView)
}
