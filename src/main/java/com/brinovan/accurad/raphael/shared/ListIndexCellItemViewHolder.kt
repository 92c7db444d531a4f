/*
 * Holds the title text view of a list index cell, looked up once when the holder is created.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.TextView
import com.brinovan.accurad.raphael.R

internal class ListIndexCellItemViewHolder(
    view: View
) : CollectionItemViewHolder(view) {

    val titleTextView = view.findViewById<TextView>(R.id.listIndexCellTitleTextView)
}
