/*
 * View holder for separator rows; it keeps the strip view found by id so binding doesn't search
 * the view tree again.
 */
package com.brinovan.accurad.raphael.events

import android.view.View
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.shared.CollectionItemViewHolder

class AlarmListSectionSeparatorItemViewHolder(view: View): CollectionItemViewHolder(view) {
    val stripView: View = view.findViewById(R.id.alarmListSectionSeparatorStripView)
}
