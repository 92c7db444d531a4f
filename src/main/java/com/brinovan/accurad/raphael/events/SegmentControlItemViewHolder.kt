/*
 * Caches the title text view of a segment control cell, found once when the holder is created.
 */
package com.brinovan.accurad.raphael.events

import android.view.View
import android.widget.TextView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder

internal class SegmentControlItemViewHolder(view: View): CollectionItemViewHolder(view) {
    val titleTextView: TextView = view.findViewById(R.id.segmentControllCellTitleTextView)
}
