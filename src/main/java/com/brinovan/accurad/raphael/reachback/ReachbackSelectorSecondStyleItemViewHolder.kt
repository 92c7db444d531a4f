/*
 * Holds one reachback selector cell's title and two check boxes, found once by id when the holder
 * is built, so binding code can reuse them without looking them up again.
 */
package com.brinovan.accurad.raphael.reachback

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.brinovan.accurad.raphael.R

/**
 * The layout inflated for this holder must contain all three ids used below.
 */
internal class ReachbackSelectorSecondStyleItemViewHolder(view: View) : ReachbackSelectorItemViewHolder(view) {
    val titleTextView: TextView = view.findViewById(R.id.reachbackSelectorSecondStyleCellTitleTextView)
    val firstCheckBox: CheckBox = view.findViewById(R.id.reachbackSelectorSecondStyleCellFirstCheckBox)
    val secondCheckBox: CheckBox = view.findViewById(R.id.reachbackSelectorSecondStyleCellSecondCheckBox)
}
