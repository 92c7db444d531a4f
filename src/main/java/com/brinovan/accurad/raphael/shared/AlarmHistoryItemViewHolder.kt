/*
 * Holds the views of one full alarm-history cell, found by id once when the holder is made. Next
 * to the dose holder's fields it adds the minimum, maximum and mean dose-rate texts.
 */
package com.brinovan.accurad.raphael.shared

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brinovan.accurad.raphael.R

class AlarmHistoryItemViewHolder(view: View): CollectionItemViewHolder(view) {
    /**
     * If the layout lacks any of these ids, the null reaches a non-null property and making the
     * holder throws.
     */
    val iconImageView: ImageView = view.findViewById(R.id.alarmHistoryCellIconImageView)
    val typeTextView: TextView = view.findViewById(R.id.alarmHistoryCellTypeTextView)
    val startTextView: TextView = view.findViewById(R.id.alarmHistoryCellStartTextView)
    val durationTextView: TextView = view.findViewById(R.id.alarmHistoryCellDurationTextView)
    val minDoseRateTextView: TextView = view.findViewById(R.id.alarmHistoryCellMinDoseRateTextView)
    val maxDoseRateTextView: TextView = view.findViewById(R.id.alarmHistoryCellMaxDoseRateTextView)
    val meanDoseRateTextView: TextView = view.findViewById(R.id.alarmHistoryCellMeanDoseRateTextView)
    val doseTextView: TextView = view.findViewById(R.id.alarmHistoryCellDoseTextView)
    val cardContentView: View = view.findViewById(R.id.alarmHistoryCellCardContentView)
}
