/*
 * Holds a row's title text view and its progress bar, both looked up once by id at construction.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.brinovan.accurad.raphael.R

class TitleWithLoaderFirstStyleViewHolder (view: View) : CollectionItemViewHolder(view){
    val titleTextView: TextView = view.findViewById(R.id.titleAndSubtitleTitleTextView)
    val loaderView: ProgressBar = view.findViewById(R.id.loaderView)
}
