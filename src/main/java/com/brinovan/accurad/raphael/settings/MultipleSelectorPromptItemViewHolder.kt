/*
 * Holds the title text, check image and top strip views of one multiple-selector prompt cell,
 * looked up once by id on the given view so binding code can reuse them without further lookups.
 */
package com.brinovan.accurad.raphael.settings

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder

/**
 * This class represents the ViewHolder contract for MultipleSelectorItem
 */
class MultipleSelectorPromptItemViewHolder(view: View) : CollectionItemViewHolder(view) {
    val titleTextView: TextView = view.findViewById(R.id.multipleSelectorPromptCellTitleTextView)
    val checkView: ImageView = view.findViewById(R.id.multipleSelectorPromptCellCheckView)
    val topStripView: View = view.findViewById(R.id.multipleSelectorPromptCellTopStripView)
}
