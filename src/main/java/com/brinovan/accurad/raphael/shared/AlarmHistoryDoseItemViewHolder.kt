/*
 * Holds the views of one dose cell in the alarm history, found by id once when the holder is made.
 * The bind function can then fill the cell with no further lookups.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brinovan.accurad.raphael.R

class AlarmHistoryDoseItemViewHolder(view: View): CollectionItemViewHolder(view) {
    /**
     * If the layout lacks this id, the null reaches a non-null property, so making the holder
     * throws.
     */
    val iconImageView: ImageView = view.findViewById(R.id.alarmHistoryDoseCellIconImageView)
    val typeTextView: TextView = view.findViewById(R.id.alarmHistoryDoseCellTypeTextView)
    val startTextView: TextView = view.findViewById(R.id.alarmHistoryDoseCellStartTextView)
    val durationTextView: TextView = view.findViewById(R.id.alarmHistoryDoseCellDurationTextView)
    val doseTextView: TextView = view.findViewById(R.id.alarmHistoryDoseCellDoseTextView)
    val cardContentView: View = view.findViewById(R.id.alarmHistoryDoseCellCardContentView)
}
