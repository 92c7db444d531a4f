/*
 * Holds a reachback selector row's title text and checkbox, which are looked up once from the row
 * view when the holder is created.
 */
package com.brinovan.accurad.raphael.reachback

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.brinovan.accurad.raphael.R

internal class ReachbackSelectorFirstStyleItemViewHolder(view: View) : ReachbackSelectorItemViewHolder(view) {
    val titleTextView: TextView = view.findViewById(R.id.reachbackSelectorFirstStyleCellTitleTextView)
    val firstCheckBox: CheckBox = view.findViewById(R.id.reachbackSelectorFirstStyleCellFirstCheckBox)
}
