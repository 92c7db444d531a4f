/*
 * Holds the single title text view of a first-style title-only row, looked up once by id.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.TextView

import com.brinovan.accurad.raphael.R

class TitleOnlyFirstStyleItemViewHolder (view: View) : CollectionItemViewHolder(view){
    val titleTextView: TextView = view.findViewById(R.id.titleOnlyFirstStyleCellTitleTextView)
}
